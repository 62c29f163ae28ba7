package com.velsalor.messages.data.network.services

import com.google.gson.JsonObject
import okhttp3.MultipartBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part

interface ImageUploadService {
    /**
     * The picture goes up as the multipart part "file". The answer carries its address in
     * "imageUri", which is then sent as the IMAGE message.
     */
    @Multipart
    @POST("chat/image")
    fun uploadImage(
        @Header("Authorization") token: String,
        @Part file: MultipartBody.Part
    ): Call<JsonObject>
}
