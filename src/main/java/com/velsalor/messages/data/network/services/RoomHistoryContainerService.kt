/*
 * Retrofit endpoints that GET chat/messages with an Authorization header, reading the reply either
 * as a RoomHistoryContainer or as raw JSON.
 */
package com.velsalor.messages.data.network.services

import com.google.gson.JsonObject
import com.velsalor.messages.data.models.roomhistory.RoomHistoryContainer
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface RoomHistoryContainerService {
    @GET("chat/messages")
    fun getRoomHistoryContainer(
        @Header("Authorization") token: String
    ): Call<RoomHistoryContainer>

    /**
     * This is the same request as getRoomHistoryContainer; only the reply type differs, so the
     * caller reads the body as an untyped JsonObject.
     */
    @GET("chat/messages")
    fun refreshToken(
        @Header("Authorization") token: String
    ): Call<JsonObject>
}
