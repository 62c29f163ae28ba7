/*
 * Holds one room's JSON record: a required roomId, an optional name, and its messages, which are
 * empty by default.
 */
package com.velsalor.messages.data.models.roomhistory

import com.google.gson.annotations.SerializedName

data class RoomHistory(
    @SerializedName("roomId")
    var roomId: String,
    @SerializedName("roomName")
    var roomName: String? = null,
    @SerializedName("chatMessages")
    var chatMessages: List<ChatMessage> = emptyList()
)
