/*
 * Loads the room history list from the server in the background and publishes it through LiveData.
 * refreshRoomHistoryContainer reads the stored user token and enqueues the request. On a 2xx
 * response with a body, it writes each room history into ChatDelegate's map by room id, asks
 * ChatDelegate to update new messages, sets the LiveData and then notifies the optional listener.
 * A network failure, a non-2xx status or an empty body reaches only the listener's failure
 * callback, and the LiveData keeps its previous value.
 */
package com.velsalor.messages.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.models.roomhistory.RoomHistoryContainer
import com.velsalor.messages.data.network.ChatMessageNetwork
import com.velsalor.messages.utils.SessionManager
import com.velsalor.messages.utils.logError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class RoomHistoryContainerRepository {

    /**
     * roomHistoryContainer returns this same mutable instance, so outside code can also set its
     * value.
     */
    private val rootContainer = MutableLiveData<RoomHistoryContainer>()
    val roomHistoryContainer get() = rootContainer

    interface OnRoomHistoryContainerRepositoryListener {
        fun onRoomHistoryContainerRepositorySuccess()
        fun onRoomHistoryContainerRepositoryFailure()
    }

    fun refreshRoomHistoryContainer(
        application: Application,
        onRoomHistoryContainerRepositoryListener: OnRoomHistoryContainerRepositoryListener?
    ) {
        // The token is read from preferences on every call and sent as a Bearer header.
        val token =
            "Bearer ".plus(SessionManager().getPrefData("user_token", application))
        try {
            ChatMessageNetwork.roomHistoryContainerService.getRoomHistoryContainer(
                token
            )
                .enqueue(object : Callback<RoomHistoryContainer> {
                    override fun onResponse(
                        call: Call<RoomHistoryContainer>,
                        response: Response<RoomHistoryContainer>
                    ) {
                        // A non-2xx status or a null body counts as a failure.
                        if (response.isSuccessful) {
                            response.body()?.let {
                                // A room id seen again replaces its earlier entry in the shared
                                // map; rooms absent from this response keep their old entries.
                                it.roomHistory.forEach { roomHistory ->
                                    ChatDelegate.roomHistoryByRoomId[roomHistory.roomId] =
                                        roomHistory
                                }
                                ChatDelegate.updateNewMessage()
                                // Setting value needs the main thread, and Retrofit on Android
                                // delivers enqueue callbacks there.
                                rootContainer.value = it
                                onRoomHistoryContainerRepositoryListener?.onRoomHistoryContainerRepositorySuccess()
                            } ?: onRoomHistoryContainerRepositoryListener?.onRoomHistoryContainerRepositoryFailure()
                        } else {
                            onRoomHistoryContainerRepositoryListener?.onRoomHistoryContainerRepositoryFailure()
                        }
                    }

                    override fun onFailure(
                        call: Call<RoomHistoryContainer>,
                        t: Throwable
                    ) {
                        t.localizedMessage.logError()
                        onRoomHistoryContainerRepositoryListener?.onRoomHistoryContainerRepositoryFailure()
                    }
                })
        } catch (ex: HttpException) {
            // Only the synchronous enqueue call is guarded here; request errors arrive through
            // onFailure instead.
            ex.localizedMessage.logError()
        }
    }

}
