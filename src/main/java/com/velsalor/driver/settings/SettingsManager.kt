/*
 * Stores driver app settings from a SettingsResponse in two SharedPreferences files and reads some
 * of them back with fixed defaults. The typed save and get pairs work on the file named by
 * R.string.Velsalor_Drive. saveAllSettings writes most fields through one editor on the "MyPrefs"
 * file and passes the remaining companySettings flags to a fresh SettingsManager, whose setters
 * each apply on their own. Many fields missing from the response leave earlier stored values
 * untouched, so a partial response updates only what it carries. Getters never fail on a missing
 * key; they fall back to their defaults.
 */
package com.velsalor.driver.settings

import android.content.Context
import com.velsalor.driver.BuildConfig
import com.velsalor.driver.R
import com.velsalor.driver.YDelegate
import com.velsalor.driver.delivery.fuselocation.Constant
import com.velsalor.driver.model.SettingsResponse
import com.velsalor.driver.util.FunctionsNew

class SettingsManager(context: Context) {

    /**
     * Keys under which the typed setters and getters store values in prefs; renaming one leaves
     * values saved under the old name unread.
     */
    companion object {
        const val SHOW_DRIVER_PAYMENT = "showDriverPayment"
        const val SHOW_ROUTE_OPTIMIZATION = "show_route_optimization"
        const val ENFORCE_PICKUP_ITEMS_CHECK = "enforcedPickupItemsCheck"
        const val SHOW_ORDER_PRICING = "showOrderPricing"
        const val FAILED_DELIVERY_ENABLED = "failedDeliveryEnabled"
        const val GEO_FENCING_LEVEL = "geoFencingLevel"
        const val ARRIVED_DROP_OFF_ENABLED = "arrivedDropOffEnabled"

        /**
         * Geofencing level strings. Only OFF is used here, as the default of getGeoFencingLevel,
         * and saveGeoFencingLevel stores any string without checking it against these.
         */
        const val OFF = "OFF"
        const val ALERT_DRIVER = "ALERT_DRIVER"
        const val PREVENT_OPERATION = "PREVENT_OPERATION"
    }

    /**
     * Backing file for the typed setters and getters. It is separate from the "MyPrefs" file that
     * saveAllSettings writes, so keys in one cannot be read through the other.
     */
    private var prefs = context.getSharedPreferences(
        context.getString(R.string.Velsalor_Drive), Context.MODE_PRIVATE)

    /**
     * Each setter writes through apply, which updates the in-memory store at once and writes to
     * disk in the background, so a getter called right after already sees the new value.
     */
    fun saveShowDriverPayment(value: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(SHOW_DRIVER_PAYMENT, value)
        editor.apply()
    }

    fun saveShowRouteOptimization(value: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(SHOW_ROUTE_OPTIMIZATION, value)
        editor.apply()
    }

    /**
     * Returns false when the key was never saved, as every Boolean getter here does except
     * getShowOrderPricing.
     */
    fun getShowDriverPayment(): Boolean {
        return prefs.getBoolean(SHOW_DRIVER_PAYMENT, false)
    }

    fun getShowRouteOptimization(): Boolean {
        return prefs.getBoolean(SHOW_ROUTE_OPTIMIZATION, false)
    }

    fun saveEnforcedPickupItemsCheck(value: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(ENFORCE_PICKUP_ITEMS_CHECK, value)
        editor.apply()
    }

    fun getEnforcedPickupItemsCheck(): Boolean {
        return prefs.getBoolean(ENFORCE_PICKUP_ITEMS_CHECK, false)
    }

    fun saveShowOrderPricing(value: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(SHOW_ORDER_PRICING, value)
        editor.apply()
    }

    fun getShowOrderPricing(): Boolean {
        // Pricing is shown by default, so only an explicit false from the server hides it.
        return prefs.getBoolean(SHOW_ORDER_PRICING, true)
    }

    /**
     * This is private, yet saveAllSettings can call it on another instance because Kotlin privacy
     * applies per class.
     */
    private fun saveFailDeliveryEnabled(failDeliveryEnabled: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(FAILED_DELIVERY_ENABLED, failDeliveryEnabled)
        editor.apply()
    }

    fun getFailDeliveryEnabled(): Boolean {
        return prefs.getBoolean(FAILED_DELIVERY_ENABLED, false)
    }

    fun saveGeoFencingLevel(geoFencingLevel: String) {
        val editor = prefs.edit()
        editor.putString(GEO_FENCING_LEVEL, geoFencingLevel)
        editor.apply()
    }

    fun getGeoFencingLevel(): String {
        // getString is nullable on the Kotlin side, so the elvis guarantees a non-null level, OFF
        // when nothing was stored.
        return prefs.getString(GEO_FENCING_LEVEL, OFF) ?: OFF
    }


    fun saveArrivedDropOffEnabled(arrivedDropOffEnabled: Boolean) {
        val editor = prefs.edit()
        editor.putBoolean(ARRIVED_DROP_OFF_ENABLED, arrivedDropOffEnabled)
        editor.apply()
    }

    fun getArrivedDropOffEnabled(): Boolean {
        return prefs.getBoolean(ARRIVED_DROP_OFF_ENABLED, false)
    }

    /**
     * Copies one SettingsResponse into the "MyPrefs" file through a single editor applied only at
     * the end. It also forwards companySettings flags to the typed setters, which write to their
     * own file immediately.
     */
    fun saveAllSettings(context: Context, settingsResponse: SettingsResponse) {
        // Any exception skips the final apply, so "MyPrefs" edits queued before it are dropped,
        // while setter calls and the profile path already written stay saved.
        try {
            val settings = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
            val editor = settings.edit()
            // putString returns the editor, never null, so the fallback runs only when companyInfo
            // or its name is null, storing an empty name instead of keeping the old one.
            settingsResponse.companyInfo?.name?.run {
                editor.putString("company_name", this)
            } ?: run {
                editor.putString("company_name", "")
            }
            // Holds the plan for the STARTER checks below; when no plan is sent it stays empty and
            // account_plan keeps its earlier stored value.
            var accPlan = ""
            settingsResponse.companyInfo?.apply {
                if (accountPlan != null) {
                    editor.putString("account_plan", accountPlan)
                    accPlan = accountPlan;
                }
            }
            // Branding colors and the logo are stored only for the build whose application id
            // matches "com.my.driver" in any letter case.
            if (BuildConfig.APPLICATION_ID.equals("com.my.driver", ignoreCase = true)) {
                if (settingsResponse.companySettings?.brandedPremiumInfo?.primaryColor != null) {
                    val primaryColor = settingsResponse.companySettings?.brandedPremiumInfo?.primaryColor!!
                    val darkColor: String = YDelegate.darkenColor(primaryColor)
                    editor.putString("primary_color", darkColor)
                    // Also set on the shared Constant field, so in-memory readers get the darkened
                    // value at once, while the stored copy waits for the apply at the end.
                    Constant.PRIMARY_COLOR_VALUE = darkColor
                }
                if (settingsResponse.companySettings?.brandedPremiumInfo?.secondaryColor != null) {
                    val secondaryColor = settingsResponse.companySettings?.brandedPremiumInfo?.secondaryColor!!
                    val darkColor: String = YDelegate.darkenColor(secondaryColor)
                    editor.putString("secondary_color", darkColor)
                    Constant.SECONDARY_COLOR_VALUE = darkColor
                }
                if (settingsResponse.companySettings?.brandedPremiumInfo?.logo != null) {
                    editor.putString("logo", settingsResponse.companySettings?.brandedPremiumInfo?.logo)
                }
            }
            // show_cash_tips and the other optional flags below are written only when present, so
            // a null keeps the previous value.
            if (settingsResponse.companySettings?.showCashTips != null) {
                editor.putBoolean("show_cash_tips", settingsResponse.companySettings?.showCashTips!!)
            }
            // Maps true to "Mile" and false to "Km"; a null leaves distance_unit as it was.
            if (settingsResponse.companySettings?.inMiles != null) {
                if (settingsResponse.companySettings?.inMiles!!) {
                    editor.putString("distance_unit", "Mile")
                } else {
                    editor.putString("distance_unit", "Km")
                }
            }
            if (settingsResponse.companySettings?.showDeliveryFee != null)  {
                editor.putBoolean("show_delivery_fee", settingsResponse.companySettings?.showDeliveryFee!!)
            }
            if (settingsResponse.companySettings?.showTotalAmount != null) {
                editor.putBoolean("show_total_amount", settingsResponse.companySettings?.showTotalAmount!!)
            }

            if (settingsResponse.companySettings?.showDriverEarning != null) {
                editor.putBoolean("show_driver_earning", settingsResponse.companySettings?.showDriverEarning!!)
            }

            // The profile path goes through FunctionsNew.setPrefData instead of this editor, so
            // the apply at the end does not hold it back.
            settingsResponse.carrierInfo?.imagePath?.run {
                FunctionsNew.setPrefData("user_profile_path", this, context)
            }
            settingsResponse.carrierInfo?.thumbImagePath?.run {
                editor.putString("thumb_pic", this)
            }

            if (settingsResponse.companySettings?.routing != null) {
                editor.putBoolean("routing", settingsResponse.companySettings?.routing!!)
            }

            // Inside run the bare names refer to companySettings fields. Nothing in this block
            // runs when companySettings is null, so the proof, pod, signature, id scan and auto
            // accept keys keep their old values.
            settingsResponse.companySettings?.run {
                // The backend proof flag is on if POD or signature is enabled, or if ID scan is
                // required on the "com.my.driver" build.
                if (podEnabled != null && podEnabled
                    || signatureEnabled != null && signatureEnabled
                    || BuildConfig.APPLICATION_ID.equals("com.my.driver", ignoreCase = true) && idScanRequired != null && idScanRequired
                ) {
                    editor.putString("switch_delivery_proof_backend", "1")
                    editor.putString("switch_delivery_proof", "1")
                } else {
                    editor.putString("switch_delivery_proof_backend", "0")
                    // When the backend does not require proof, an earlier "1" for
                    // switch_delivery_proof is kept: a stored "1" stays "1", while a stored "0" or
                    // a missing key becomes "0".
                    if (settings.getString("switch_delivery_proof", "") != "1") {
                        editor.putString("switch_delivery_proof", "0")
                    } else {
                        editor.putString("switch_delivery_proof", "1")
                    }
                }
                // POD is enabled only when the server enables it and the plan is not
                // Constant.STARTER; for example, podEnabled true with plan STARTER stores false.
                // Signature below follows the same rule.
                if (podEnabled != null && podEnabled && accPlan != Constant.STARTER
                ) {
                    editor.putBoolean("pod_enabled", true)
                } else {
                    editor.putBoolean("pod_enabled", false)
                }
                if (signatureEnabled != null && signatureEnabled && accPlan != Constant.STARTER
                ) {
                    editor.putBoolean("signature_enabled", true)
                } else {
                    editor.putBoolean("signature_enabled", false)
                }
                // Unlike POD and signature, id_scan_required ignores both the plan and the build
                // id.
                if (idScanRequired != null && idScanRequired
                ) {
                    editor.putBoolean("id_scan_required", true)
                } else {
                    editor.putBoolean("id_scan_required", false)
                }
                // Auto accept is stored as the string "1" or "0", and null counts as "0".
                if (autoAccept != null && autoAccept) {
                    editor.putString("auto_accept_status", "1")
                } else {
                    editor.putString("auto_accept_status", "0")
                }

                // This second instance writes to the R.string.Velsalor_Drive file. Each setter
                // applies at once, separately from the editor above, and a null flag leaves that
                // file's value unchanged.
                val settingsManager = SettingsManager(context)
                showDriverPayment?.let{
                    settingsManager.saveShowDriverPayment(it)
                }
                showRouteOptimization?.let {
                    settingsManager.saveShowRouteOptimization(it)
                }
                enforcedPickupItemsCheck?.let {
                    settingsManager.saveEnforcedPickupItemsCheck(it)
                }
                showOrderPricing?.let {
                    settingsManager.saveShowOrderPricing(it)
                }
                failDeliveryEnabled?.let {
                    settingsManager.saveFailDeliveryEnabled(it)
                }
                geofencingLevel?.let {
                    settingsManager.saveGeoFencingLevel(it)
                }
                arrivedDropOffEnabled?.let {
                    settingsManager.saveArrivedDropOffEnabled(it)
                }
            }
            // Also without companySettings, so the company name and thumb_pic queued above are
            // written.
            editor.apply()
        } catch (_: Exception) {}
    }

}
