/*
 * Wraps the JSON roomHistory array as a list of RoomHistory entries, which is empty by default.
 */
package com.velsalor.messages.data.models.roomhistory

import com.google.gson.annotations.SerializedName

data class RoomHistoryContainer(
    @SerializedName("roomHistory")
    var roomHistory: List<RoomHistory> = emptyList()
)
