/*
 * Keeps one base address and four network service instances in a process-wide singleton that
 * callers share.
 */
package com.velsalor.messages.data.network

import com.velsalor.messages.data.network.services.ImageUploadService
import com.velsalor.messages.data.network.services.OnlineStatusService
import com.velsalor.messages.data.network.services.RoomHistoryContainerService
import com.velsalor.messages.data.network.services.UserService

object ChatMessageNetwork {
    const val CHAT_BASE_URL = "https://realtime.example/"

    /**
     * Each lateinit service must be assigned before its first read; reading one that is still
     * unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var userService: UserService

    lateinit var roomHistoryContainerService: RoomHistoryContainerService

    lateinit var onlineStatusService: OnlineStatusService

    lateinit var imageUploadService: ImageUploadService
}
