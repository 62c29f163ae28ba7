/*
 * Declares the Retrofit endpoint and base URL used to fetch driver app settings as a
 * SettingsResponse.
 */
package com.velsalor.driver.service

import com.velsalor.driver.model.SettingsResponse
import retrofit2.Call
import retrofit2.http.GET

const val SETTING_BASE_URL = "https://api.driverapp.example/"

interface SettingService {
    @GET("driver-app/settings")
    fun getSettings(): Call<SettingsResponse>
}
