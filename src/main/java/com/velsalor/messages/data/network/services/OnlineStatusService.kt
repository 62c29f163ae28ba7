/*
 * Retrofit endpoint that PUTs a JSON body with an Authorization header to change the user's online
 * status and returns the JSON reply.
 */
package com.velsalor.messages.data.network.services

import com.google.gson.JsonObject
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT

interface OnlineStatusService {
    @PUT("/chat/user/status")
    fun changeOnlineStatus(
        @Header("Authorization") token: String,
        @Body jsonBody: JsonObject
    ): Call<JsonObject>
}
