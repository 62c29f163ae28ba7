/*
 * Declares top-level string constants naming the room name and room history keys.
 */
package com.velsalor.messages.views.activities

const val ROOM_NAME = "room_name"
const val ROOM_HISTORY = "room_history"
