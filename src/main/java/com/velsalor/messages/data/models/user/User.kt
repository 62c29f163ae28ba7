/*
 * Holds a user's profile with connections and rooms; driverChatEnabled defaults to true when
 * omitted and commonRoomId may be null.
 */
package com.velsalor.messages.data.models.user

data class User(
    val connections: List<Connection> = emptyList(),
    val enabled: Boolean?,
    val imageUrl: String?,
    val involvedRooms: List<InvolvedRoom> = emptyList(),
    val lastSeenAt: String?,
    val name: String?,
    val commonRoomId: Int?,
    val driverChatEnabled: Boolean = true,
    val referenceId: String)
