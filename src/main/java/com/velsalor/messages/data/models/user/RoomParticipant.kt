/*
 * Mirrors Connection's fields, swapping the selection flag for a mutable, nullable involvedRoomId;
 * its rooms list holds no nulls.
 */
package com.velsalor.messages.data.models.user

data class RoomParticipant(
    val enabled: Boolean?,
    val imageUrl: String?,
    val involvedRooms: List<InvolvedRoom> = emptyList(),
    val lastSeenAt: String?,
    val name: String?,
    val referenceId: String,
    var involvedRoomId: Int?,
    val online: Boolean
)
