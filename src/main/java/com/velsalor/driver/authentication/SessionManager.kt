/*
 * Stores login tokens, driver details and offline delivery payloads as strings in one private
 * SharedPreferences file named by a string resource. The two tokens are also cached in companion
 * fields shared by every instance. A save updates the cache and the file together, a fetch reads
 * the file only while the cache is null, and clearTokens resets both. Offline payloads and driver
 * details are not cached and are read from the file on each fetch.
 */
package com.velsalor.driver.authentication

import android.content.Context
import android.content.SharedPreferences

import com.velsalor.driver.R

class SessionManager(private val context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(context.getString(R.string.Velsalor_Drive), Context.MODE_PRIVATE)

    companion object {
        const val ACCESS_TOKEN = "access_token"
        const val REFRESH_TOKEN = "refresh_token"
        const val DELIVER_DATA = "delivery_data"
        const val OFFLINE_CHANGED_DELIVERY_DATA = "offline_changed_delivery_data"
        const val OFFLINE_FILED_DELIVERIES = "offline_failed_deliveries"
        const val OFFLINE_PODS = "offline_pods"
        const val OFFLINE_CASH_TIPS = "offline_cash_tips"
        const val DRIVER_ID = "driver_id"
        const val COMPANY_ID = "company_id"
        const val DRIVER_NAME = "driver_name"
        // This is a process-wide cache, so a token saved through one instance is returned by every
        // other instance without reading the file.
        var accessToken: String? = null
        var refreshToken: String? = null
    }

    fun saveAccessToken(token: String) {
        // apply writes asynchronously, so the cache is set first to make the token readable at
        // once.
        accessToken = token
        val editor = prefs.edit()
        editor.putString(ACCESS_TOKEN, token)
        editor.apply()
        // The access token is also written under "user_token" into
        // com.velsalor.messages.utils.SessionManager, so both stores hold the same token.
        val chatSession = com.velsalor.messages.utils.SessionManager()
        chatSession.setPrefData("user_token", token, context)
    }

    fun fetchAccessToken(): String? {
        // If the key is missing on the first read, the cache becomes an empty string rather than
        // null, and later calls return that empty string without checking the file again.
        if (accessToken == null) {
            accessToken = prefs.getString(ACCESS_TOKEN, "")
        }
        return accessToken
    }

    fun saveRefreshToken(token: String) {
        refreshToken = token
        val editor = prefs.edit()
        editor.putString(REFRESH_TOKEN, token)
        editor.apply()
    }

    fun fetchRefreshToken(): String? {
        if (refreshToken == null) {
            refreshToken = prefs.getString(REFRESH_TOKEN, "")
        }
        return refreshToken
    }

    fun saveDeliveryData(data: String) {
        val editor = prefs.edit()
        editor.putString(DELIVER_DATA, data)
        editor.apply()
    }

    /**
     * Returns null when nothing has been saved. Each offline payload is an opaque string, and a
     * save replaces the previous value whole.
     */
    fun fetchDeliveryData(): String? {
        return prefs.getString(DELIVER_DATA, null)
    }

    fun saveChangedDeliveryData(data: String) {
        val editor = prefs.edit()
        editor.putString(OFFLINE_CHANGED_DELIVERY_DATA, data)
        editor.apply()
    }

    fun fetchChangedDeliveryData(): String? {
        return prefs.getString(OFFLINE_CHANGED_DELIVERY_DATA, null)
    }

    fun saveUnSyncedPodData(data: String) {
        val editor = prefs.edit()
        editor.putString(OFFLINE_PODS, data)
        editor.apply()
    }

    fun fetchUnSyncedPodData(): String? {
        return prefs.getString(OFFLINE_PODS, null)
    }

    fun saveOfflineCashTips(data: String) {
        val editor = prefs.edit()
        editor.putString(OFFLINE_CASH_TIPS, data)
        editor.apply()
    }

    fun fetchOfflineCashTipsData(): String? {
        return prefs.getString(OFFLINE_CASH_TIPS, null)
    }

    fun saveOfflineFailedDeliveries(data: String) {
        val editor = prefs.edit()
        editor.putString(OFFLINE_FILED_DELIVERIES, data)
        editor.apply()
    }

    fun fetchOfflineFailedDeliveryData(): String? {
        return prefs.getString(OFFLINE_FILED_DELIVERIES, null)
    }

    /**
     * Nulling the cache makes the next fetch read the file again, and after these removals that
     * read yields an empty string.
     */
    fun clearTokens() {
        accessToken = null
        refreshToken = null
        prefs.edit().remove(ACCESS_TOKEN).apply()
        prefs.edit().remove(REFRESH_TOKEN).apply()
    }

    fun saveDriverId(driverId: String) {
        val editor = prefs.edit()
        editor.putString(DRIVER_ID, driverId)
        editor.apply()
    }

    /**
     * An absent ID comes back as an empty string, never null.
     */
    fun fetchDriverId(): String {
        return prefs.getString(DRIVER_ID, "") ?: ""
    }

    fun saveCompanyId(companyId: String) {
        val editor = prefs.edit()
        editor.putString(COMPANY_ID, companyId)
        editor.apply()
    }

    fun fetchCompanyId(): String {
        return prefs.getString(COMPANY_ID, "") ?: ""
    }

    fun saveDriverName(driverName: String) {
        val editor = prefs.edit()
        editor.putString(DRIVER_NAME, driverName)
        editor.apply()
    }

    fun fetchDriverName(): String {
        return prefs.getString(DRIVER_NAME, "") ?: ""
    }
}
