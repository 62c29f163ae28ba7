/*
 * Holds a connection's profile, presence and rooms; toggling the var isSelected changes its
 * generated equality and hash.
 */
package com.velsalor.messages.data.models.user

data class Connection(
    val enabled: Boolean?,
    val imageUrl: String?,
    val involvedRooms: List<InvolvedRoom?> = emptyList(),
    val lastSeenAt: String?,
    val name: String?,
    val referenceId: String,
    var isSelected: Boolean,
    val online: Boolean
)
