/*
 * Retrofit endpoint that GETs the signed-in user from chat/user, authorized by the given header
 * value.
 */
package com.velsalor.messages.data.network.services

import com.velsalor.messages.data.models.user.User
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

interface UserService {

    @GET("chat/user")
    fun getUser(@Header("Authorization") token: String): Call<User>

}
