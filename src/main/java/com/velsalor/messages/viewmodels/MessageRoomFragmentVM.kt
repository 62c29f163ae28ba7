/*
 * Backs MessageRoomFragment with two network jobs. refreshRoomHistoryContainer hands the reload to
 * RoomHistoryContainerRepository and sets isNetworkRequestDone to true whether it succeeds or
 * fails, so an observer learns only that the request has ended. uploadImage reads the picked
 * picture whole and posts it through ChatMessageNetwork.imageUploadService with the stored user
 * token. Each call answers through a LiveData of its own.
 */
package com.velsalor.messages.viewmodels

import android.app.Application
import android.net.Uri

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.google.gson.JsonObject
import com.velsalor.messages.data.network.ChatMessageNetwork
import com.velsalor.messages.repository.RoomHistoryContainerRepository
import com.velsalor.messages.utils.SessionManager
import com.velsalor.messages.utils.logError

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Reloads the room histories and uploads pictures for MessageRoomFragment.
 */
class MessageRoomFragmentVM(application: Application) : AndroidViewModel(application) {
    /**
     * Starts false and is only ever set to true here, so it marks that the first reload has ended.
     */
    private val _isNetworkRequestDone = MutableLiveData(false)
    val isNetworkRequestDone: LiveData<Boolean>
        get() = _isNetworkRequestDone

    private val roomHistoryContainerRepository = RoomHistoryContainerRepository()

    fun refreshRoomHistoryContainer() {
        roomHistoryContainerRepository.refreshRoomHistoryContainer(getApplication(), object :
            RoomHistoryContainerRepository.OnRoomHistoryContainerRepositoryListener {
            override fun onRoomHistoryContainerRepositorySuccess() {
                _isNetworkRequestDone.value = true
            }

            override fun onRoomHistoryContainerRepositoryFailure() {
                _isNetworkRequestDone.value = true
            }
        })
    }

    /**
     * Answers the upload's JSON text (with "imageUri"), or null when the picture could not be read
     * or the upload failed.
     */
    fun uploadImage(imageUri: Uri): LiveData<String?> {
        val result = MutableLiveData<String?>()
        try {
            val resolver = getApplication<Application>().contentResolver
            // The whole picture is read into memory before the upload. A null stream fails the !!
            // and lands in the catch, as does any read error.
            val bytes = resolver.openInputStream(imageUri)!!.use { it.readBytes() }
            // When the resolver knows no type, the part goes up as image/jpeg.
            val body = bytes.toRequestBody((resolver.getType(imageUri) ?: "image/jpeg").toMediaTypeOrNull())
            val part = MultipartBody.Part.createFormData("file", imageUri.lastPathSegment ?: "image.jpg", body)
            // The token is read from the user_token preference at each upload.
            val token = "Bearer ".plus(SessionManager().getPrefData("user_token", getApplication()))
            ChatMessageNetwork.imageUploadService.uploadImage(token, part)
                .enqueue(object : Callback<JsonObject> {
                    override fun onResponse(call: Call<JsonObject>, response: Response<JsonObject>) {
                        // Any HTTP answer lands here: an error status gives a null body and so
                        // null, and a success gives the whole JSON text, not just imageUri.
                        result.value = response.body()?.toString()
                    }

                    override fun onFailure(call: Call<JsonObject>, t: Throwable) {
                        t.localizedMessage.logError()
                        result.value = null
                    }
                })
        } catch (e: Exception) {
            e.localizedMessage.logError()
            // setValue runs on the calling thread, so uploadImage must be called on the main
            // thread. The caller then sees null at once.
            result.value = null
        }
        return result
    }
}
