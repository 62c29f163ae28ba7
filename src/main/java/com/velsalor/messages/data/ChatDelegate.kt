package com.velsalor.messages.data

import androidx.lifecycle.MutableLiveData
import com.velsalor.messages.data.models.roomhistory.RoomHistory
import com.velsalor.messages.data.models.user.Connection
import com.velsalor.messages.data.models.user.RoomParticipant

/**
 * The chat state shared by the whole module for the process: filled from the user and room
 * history responses and the socket, emptied by clear() on disconnect.
 */
class ChatDelegate {
    companion object {
        var CHAT_ENABLED = false
        var DRIVER_TO_DRIVER_CHAT_DISABLED = false
        @JvmField
        var myReferenceId: String = ""
        // Whole-number text: UserRepository parses it with toInt().
        var commonRoomId: String = "0"
        var currentApp: String = ""
            private set

        @JvmField
        val roomHistoryByRoomId = HashMap<String, RoomHistory>()
        val connectionMap = HashMap<String, Connection>()
        val roomParticipantByRoomId = HashMap<String, RoomParticipant>()
        val roomParticipantByReferenceId = HashMap<String, RoomParticipant>()
        val referenceIdsByRoomId = HashMap<String, List<String>>()
        val newMessageCountLiveData = MutableLiveData(0)

        /**
         * A new list on each read: the rooms that have messages, the common room first, then the
         * latest message first.
         */
        val roomHistories: MutableList<RoomHistory>
            get() = ArrayList(roomHistoryByRoomId.values.filter { !it.chatMessages.isNullOrEmpty() }
                .sortedWith(compareBy<RoomHistory> { it.roomId != commonRoomId }
                    .thenByDescending { it.chatMessages.last().sendAt ?: 0 }))

        fun setCurrentApp(app: String) {
            currentApp = app
        }

        fun getMyReferenceId(): String = myReferenceId

        fun getRoomHistoryByRoomId(): HashMap<String, RoomHistory> = roomHistoryByRoomId

        /**
         * Counts the rooms whose last message came from someone else and is not seen yet. Posted,
         * as the socket calls this off the main thread.
         */
        fun updateNewMessage() {
            newMessageCountLiveData.postValue(roomHistoryByRoomId.values.count { room ->
                room.chatMessages?.lastOrNull()?.let { !it.seen && it.senderReferenceId != myReferenceId } == true
            })
        }

        fun clear() {
            myReferenceId = ""
            commonRoomId = "0"
            DRIVER_TO_DRIVER_CHAT_DISABLED = false
            roomHistoryByRoomId.clear()
            connectionMap.clear()
            roomParticipantByRoomId.clear()
            roomParticipantByReferenceId.clear()
            referenceIdsByRoomId.clear()
            newMessageCountLiveData.postValue(0)
        }
    }
}
