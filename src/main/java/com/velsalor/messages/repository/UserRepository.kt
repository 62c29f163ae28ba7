/*
 * Fetches the signed-in user and spreads its data into ChatDelegate's shared state. refreshUser
 * sends the stored token as a Bearer header. On a 2xx response with a body, it publishes the user
 * through LiveData and records the user's own reference id, the driver chat flag and the common
 * room id. It then indexes connections by reference id and, for each room other than the common
 * one, records the other participants and the full participant list. The common room id must be
 * stored before the room loop, because each room is compared against it as an integer.
 */
package com.velsalor.messages.repository

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.models.user.User
import com.velsalor.messages.data.network.ChatMessageNetwork
import com.velsalor.messages.utils.SessionManager
import com.velsalor.messages.utils.logError
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

class UserRepository {

    private val rootUser = MutableLiveData<User>()
    val user get() = rootUser

    interface OnUserRepositoryListener {
        fun onUserRepositorySuccess()
        fun onUserRepositoryFailure()
    }

    fun refreshUser(
        application: Application,
        listener: OnUserRepositoryListener?
    ) {
        try {
            val token =
                "Bearer ".plus(SessionManager().getPrefData("user_token", application))

            ChatMessageNetwork.userService
                .getUser(token)
                .enqueue(object : Callback<User> {

                    override fun onResponse(
                        call: Call<User>,
                        response: Response<User>
                    ) {
                        if (response.isSuccessful) {
                            response.body()?.let {
                                rootUser.value = it
                                ChatDelegate.myReferenceId = it.referenceId
                                // The flag is the inverse of driverChatEnabled, so true means
                                // driver-to-driver chat is off.
                                ChatDelegate.DRIVER_TO_DRIVER_CHAT_DISABLED = !(it.driverChatEnabled)
                                // The id is stored as a string; a null commonRoomId leaves the
                                // earlier value in place.
                                it.commonRoomId?.let { commonRoomId ->
                                    ChatDelegate.commonRoomId = commonRoomId.toString()
                                }
                                it.connections.forEach {
                                        connection ->
                                    ChatDelegate.connectionMap[connection.referenceId] = connection
                                }
                                it.involvedRooms.forEach {
                                    // toInt throws if the stored commonRoomId is not a decimal
                                    // integer, and this callback has no try around it.
                                    if (it.roomId != ChatDelegate.commonRoomId.toInt()) {
                                        // The list collects every participant, the user included;
                                        // for example, room 7 with A (self) and B stores [A, B]
                                        // under "7".
                                        val referenceIds = mutableListOf<String>()
                                        it.roomParticipants.forEach {
                                                roomParticipant ->
                                            referenceIds.add(roomParticipant.referenceId)
                                            // Only other participants are indexed, and when a room
                                            // has several of them, the last one processed wins the
                                            // by-room entry.
                                            if (roomParticipant.referenceId != ChatDelegate.myReferenceId) {
                                                roomParticipant.involvedRoomId = it.roomId
                                                ChatDelegate.roomParticipantByRoomId[it.roomId.toString()] =
                                                    roomParticipant
                                                ChatDelegate.roomParticipantByReferenceId[roomParticipant.referenceId] =
                                                    roomParticipant
                                            }
                                        }
                                        // Each room's list replaces any list stored earlier for
                                        // the same room id.
                                        ChatDelegate.referenceIdsByRoomId[it.roomId.toString()] =
                                            referenceIds
                                    }
                                }
                                listener?.onUserRepositorySuccess()
                            }
                        } else {
                            listener?.onUserRepositoryFailure()
                        }
                    }

                    override fun onFailure(
                        call: Call<User>,
                        t: Throwable
                    ) {
                        t.localizedMessage.logError()
                        listener?.onUserRepositoryFailure()
                    }
                })
        } catch (ex: HttpException) {
            ex.localizedMessage.logError()
            listener?.onUserRepositoryFailure()
        }
    }

}
