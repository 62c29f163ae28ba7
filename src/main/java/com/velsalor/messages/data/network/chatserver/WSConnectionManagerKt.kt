/*
 * Holds the chat server's socket address, its send and acknowledgement destinations, its per-user
 * topics and the log tag.
 */
@file:JvmName("WSConnectionManagerKt")

package com.velsalor.messages.data.network.chatserver

import com.velsalor.messages.data.network.backendUrl

/**
 * A getter, so backendUrl runs on every read, and connect appends the token after "token=".
 */
val WS_BASE_URL: String get() = backendUrl("wss://realtime.chat-service.example/ws/chat-messages/websocket?token=")
const val WS_SENDING_URL: String = "/ws/chat/send"
const val WS_MESSAGE_SEEN = "/ws/chat/ack/seen/{messageId}"
const val WS_ROOM_CREATE_TOPIC = "/user/topic/room-created"
const val WS_INCOMING_TOPIC = "/user/topic/chat-messages"
const val WS_CHAT_TOPIC = "/user/topic/chat-confirm"
const val WS_TOPIC_SEEN = "/user/topic/ack-messages"

const val TAG = "MyChat"
