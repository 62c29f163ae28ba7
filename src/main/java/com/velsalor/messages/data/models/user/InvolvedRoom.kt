/*
 * Describes one room by id, optional name and participants, which default to empty.
 */
package com.velsalor.messages.data.models.user

data class InvolvedRoom(
    val roomId: Int,
    val roomName: String?,
    val roomParticipants: List<RoomParticipant> = emptyList())
