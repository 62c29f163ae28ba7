/*
 * Gson maps each JSON key named in @SerializedName to a mutable ChatMessage property. Every
 * property is nullable or has a default, so delivered and seen stay false when their keys are
 * missing. tempImageId has no annotation, so its JSON key is its own property name.
 */
package com.velsalor.messages.data.models.roomhistory

import com.google.gson.annotations.SerializedName

/**
 * These are the two named values for messageType. The field is a plain String, so nothing here
 * limits it to these values.
 */
const val TYPE_IMAGE = "IMAGE"
const val TYPE_TEXT = "TEXT"

data class ChatMessage(
    @SerializedName("message")
    var message: String? = null,
    @SerializedName("roomId")
    var roomId: String? = null,
    @SerializedName("senderReferenceId")
    var senderReferenceId: String? = null,
    @SerializedName("sendAt")
    var sendAt: Int? = null,
    @SerializedName("messageId")
    var messageId: Int? = null,
    @SerializedName("delivered")
    var delivered: Boolean = false,
    @SerializedName("seen")
    var seen: Boolean = false,
    @SerializedName("msgTrackingId")
    var msgTrackingId: String? = null,
    @SerializedName("messageType")
    var messageType: String? = null,
    var tempImageId: String? = ""
)
