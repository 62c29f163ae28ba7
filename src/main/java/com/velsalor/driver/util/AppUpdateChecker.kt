/*
 * Reads an update policy from Firebase Remote Config and may show a prompt that opens the store
 * listing. checkForUpdate fetches on demand, and the listener added at construction refetches
 * whenever the backend pushes a change. Both paths end in onJsonReceived, which picks a forced or
 * an optional prompt. The optional prompt is limited to once a week by a timestamp stored in
 * SharedPreferences.
 */
package com.velsalor.driver.util

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.ConfigUpdate
import com.google.firebase.remoteconfig.ConfigUpdateListener
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigException
import com.velsalor.driver.R
import org.json.JSONObject

/**
 * Used as both the SharedPreferences file name and the key inside it, because getPrefData and
 * setPrefData pass the same string for both.
 */
const val LAST_SHOWN = "last_shown_0011"

class AppUpdateChecker(private val context: Context) {
    val mFirebaseRemoteConfig: FirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()

    init{
        // Each instance adds its own listener in init. The prompt logic runs only when the
        // fetch-and-activate task succeeds.
        mFirebaseRemoteConfig.addOnConfigUpdateListener(object : ConfigUpdateListener {
            override fun onUpdate(configUpdate: ConfigUpdate) {
                mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener {
                    if (it.isSuccessful) {
                        onJsonReceived()
                    }
                }
            }
            override fun onError(error: FirebaseRemoteConfigException) {

            }
        })
    }

    fun checkForUpdate() {
        mFirebaseRemoteConfig.fetchAndActivate()
            .addOnCompleteListener { task: Task<Boolean> ->
                if (task.isSuccessful) {
                    onJsonReceived()
                }
            }
    }


    /**
     * Expects "android" to hold JSON with an object "velsalor_drive" carrying int "version" and
     * booleans "skip_update" and "force_update". A missing key or bad JSON throws, and the catch
     * shows nothing.
     */
    private fun onJsonReceived() {
        try {
            val androidConfig = mFirebaseRemoteConfig.getString("android")
            val velsalor_driver_data: JSONObject = JSONObject(androidConfig).getJSONObject("velsalor_drive")

            val version = velsalor_driver_data.getInt("version")
            val skipUpdate = velsalor_driver_data.getBoolean("skip_update")
            val forceUpdate = velsalor_driver_data.getBoolean("force_update")

            // Force wins over skip. With force_update true, the prompt shows whatever skip_update
            // holds or when it was last shown. With both false, nothing is shown.
            if(forceUpdate) {
                showAppUpdateDialog(context, version, true)
            }else if(skipUpdate && !isShownThisWeek()){
                showAppUpdateDialog(context, version, false)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true only when a time was saved less than seven days ago. For example, three days
     * ago gives true and eight days ago gives false. A missing entry reads as 0, which counts as
     * never shown.
     */
    private fun isShownThisWeek(): Boolean {
        val lastShownTime = getPrefData(LAST_SHOWN, context)
        if(lastShownTime==0L) return false
        // one week in milliseconds
        return (lastShownTime > System.currentTimeMillis() - 7 * 24 * 60 * 60 * 1000)
    }

    private fun showAppUpdateDialog(context: Context,version: Int,isForce: Boolean){
        // At or below this threshold, no prompt shows in either mode and no timestamp is recorded.
        if(version > 1410) {
            createAppUpdateDialog(context , isForce)
        }
    }

    private fun createAppUpdateDialog(context: Context, isForce: Boolean) {
        // The forced prompt has no second button and cannot be cancelled, so the only way out is
        // the store link.
        if (isForce) {
            showCustomDialog(context, context.getString(R.string.Update_Now), null, context.getString(R.string.A_new_version_available_Please_update_to_latest_version)
                , { goToPlayStore(context) }, null
            )
        } else {
            // The time is saved when the prompt appears, not on a tap, so choosing Later still
            // suppresses the prompt for a week.
            updateShown()
            showCustomDialog(context, context.getString(R.string.Update_Now), context.getString(R.string.Later), context.getString(R.string.A_new_version_available_Please_update_to_latest_version)
                , {goToPlayStore(context)}, null
            )
        }
    }

    private fun updateShown() {
        setPrefData(LAST_SHOWN,System.currentTimeMillis(), context)
    }

    private fun goToPlayStore(instance: Context) {
        val appPackageName = instance.packageName
        // The market: scheme opens an installed store app. If none handles it, the browser URL is
        // tried instead.
        try {
            instance.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("market://details?id=$appPackageName")
                )
            )
        } catch (anfe: ActivityNotFoundException) {
            instance.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackageName")
                )
            )
        }
    }

    fun getPrefData(prefName: String, context: Context): Long {
        val prefs: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        return prefs.getLong(prefName,0)
    }

    fun setPrefData(prefName: String, data: Long, context: Context) {
        val prefs: SharedPreferences = context.getSharedPreferences(prefName, Context.MODE_PRIVATE)
        prefs.apply {
            edit().putLong(prefName,data).apply()
        }
    }
}
