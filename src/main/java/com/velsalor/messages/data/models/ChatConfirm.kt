/*
 * Holds a chat message together with its received flag, its tracking id and an untyped error
 * value.
 */
package com.velsalor.messages.data.models

import com.velsalor.messages.data.models.roomhistory.ChatMessage

data class ChatConfirm(
    val errorMessage: Any,
    val message: ChatMessage,
    val received: Boolean,
    val msgTrackingId: String?
)
