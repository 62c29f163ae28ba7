/*
 * Keeps one STOMP-over-WebSocket connection to the chat server and routes its traffic to screen
 * listeners and to the shared room-history map in ChatDelegate. connect builds the client from the
 * stored user token, tracks its lifecycle in the connecting, error and closed flags, and
 * subscribes to four topics: send confirmations, incoming messages, room creation and seen
 * acknowledgements. sendNewMessage hands a local copy of each sent message to its caller and to
 * the map, and the later confirmation replaces that copy by tracking id. The setters fill the
 * listener slots, and disconnect or clearNewMessageListener empties them.
 */
package com.velsalor.messages.data.network.chatserver

import android.annotation.SuppressLint
import android.app.Application
import android.util.Log
import com.google.gson.Gson
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.models.ChatConfirm
import com.velsalor.messages.data.models.roomhistory.ChatMessage
import com.velsalor.messages.data.models.roomhistory.RoomHistory
import com.velsalor.messages.repository.RoomHistoryContainerRepository
import com.velsalor.messages.repository.UserRepository
import com.velsalor.messages.utils.SessionManager
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.json.JSONObject
import ua.naiksoftware.stomp.Stomp
import ua.naiksoftware.stomp.StompClient
import ua.naiksoftware.stomp.dto.LifecycleEvent

object WSConnectionManager {
    /**
     * Stops a second client from being built while one is opening; connect sets it and every
     * lifecycle event clears it.
     */
    private var isConnecting = false
    /**
     * Set by an ERROR event or by disConnectForError, cleared on OPENED, and writable by callers
     * through setConnectionError.
     */
    private var connectionError = false
    /**
     * Set by a CLOSED event or by disConnectForError, cleared on OPENED, and writable by callers
     * through setConnectionClose.
     */
    private var connectionClose = false
    private var mStompClient: StompClient? = null
    private val roomHistoryContainerRepository = RoomHistoryContainerRepository()
    private val userRepository = UserRepository()
    /**
     * There are main and room slots so that two screens can listen at the same time, and every
     * event goes to both slots.
     */
    private var newMessageListenerForMain: NewMessageListener? = null
    private var newMessageListenerForRoom: NewMessageListener? = null

    private var messageSeenConfirmationMain: MessageSeenConfirmation? = null
    private var messageSeenConfirmationRoom: MessageSeenConfirmation? = null
    private var messageSentListenerForMain: MessageSentListener? = null
    private var messageSentListenerForRoom: MessageSentListener? = null
    private var tokenInvalidListener: TokenInvalidListener? = null
    private var newRoomCreatedListener: NewRoomCreatedListener? = null

    /**
     * Returns at once if the current client is connected or still opening, so calling it
     * repeatedly does not stack clients or subscriptions.
     */
    fun connect(application: Application) {
        if (mStompClient?.isConnected == true) {
            return
        }
        if (isConnecting) {
            return
        }
        isConnecting = true
        val sessionManager = SessionManager()
        // The token is appended unencoded to the query string that ends WS_BASE_URL.
        val token = sessionManager.getPrefData("user_token", application)
        mStompClient = Stomp.over(
            Stomp.ConnectionProvider.OKHTTP,
            "$WS_BASE_URL$token"
        )
        // Captured so the lifecycle handler can tell events of this client from those of a client
        // that replaced it.
        val client = mStompClient

        mStompClient?.lifecycle()
            ?.doOnError {

            }
            ?.subscribe {
                // A client that a newer one has replaced (reconnect()) leaves the newer one's
                // state alone when its late events arrive.
                if (mStompClient != null && mStompClient !== client) return@subscribe
                when (it.type) {
                    LifecycleEvent.Type.OPENED -> {
                        connectionError = false
                        connectionClose = false
                        // After each open, including a reconnect, the user is refreshed, and only
                        // if that succeeds are all rooms refreshed to pick up their last messages.
                        userRepository.refreshUser(application, object : UserRepository.OnUserRepositoryListener {
                            override fun onUserRepositorySuccess() {
                                // call for update all rooms last message
                                roomHistoryContainerRepository.refreshRoomHistoryContainer(application, null)
                            }
                            override fun onUserRepositoryFailure() {

                            }
                        })
                        isConnecting = false
                    }
                    LifecycleEvent.Type.ERROR -> {
                        connectionError = true
                        // Dropping the reference makes isConnected false and lets the next connect
                        // build a new client.
                        mStompClient = null
                        isConnecting = false
                    }
                    LifecycleEvent.Type.CLOSED -> {
                        connectionClose = true
                        mStompClient = null
                        isConnecting = false
                    }

                    else -> {
                        isConnecting = false
                    }
                }
            }
        // Heartbeat interval of 30000 ms, set before connect() so it applies to this connection.
        mStompClient?.withClientHeartbeat(30000)
        mStompClient?.connect()
        // Topics are subscribed on the new client right after connect() is called, without waiting
        // for OPENED, and any exception here is swallowed.
        try {
            subscribeToChatSentConfirm()
            subscribeToIncomingMsg()
            subscribeToNewRoomCreation()
            subscribeToChatSeen()
        } catch (ex: Exception) {
        }
    }

    fun setConnectionError(error: Boolean) {
        connectionError = error
    }

    fun getConnectionError() : Boolean {
        return connectionError
    }

    fun getConnectionClose() : Boolean {
        return connectionClose
    }

    fun setConnectionClose(close: Boolean) {
        connectionClose = close
    }

    fun isConnected(): Boolean {
        return mStompClient?.isConnected == true
    }

    /**
     * Tears down only a connected client; a client that is still opening is kept, and connect then
     * returns early because isConnecting is still set.
     */
    fun reconnect(application: Application) {
        if (mStompClient?.isConnected == true) {
            mStompClient?.disconnect()
            mStompClient = null
        }
        connect(application)
    }

    private fun subscribeToChatSeen() {
        // Unlike the confirm topic, this is not moved to the main thread, so listeners run on
        // whatever thread delivers the frame; parse errors are only printed.
        mStompClient?.topic(WS_TOPIC_SEEN)
            ?.subscribe({ message ->
                Log.d(TAG, "From chat confirm : ${message.payload}")
                try {
                    val chatMessage: ChatMessage = Gson().fromJson(
                        message.payload,
                        ChatMessage::class.java
                    )
                    // Acknowledgements whose messageId is null are dropped silently.
                    if (chatMessage.messageId != null) {
                        messageSeenConfirmationMain?.onMessageSeenConfirmed(chatMessage)
                        messageSeenConfirmationRoom?.onMessageSeenConfirmed(chatMessage)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { error ->
                Log.e(TAG, "Error in subscribe to chat confirm", error)
            })

    }

    /**
     * Subscribe to chat confirmation:
     * Once you send the message to socket it is suppose to give confirm.
     * It is handled on the main thread, after the local copy that sendNewMessage hands on there.
     * */
    private fun subscribeToChatSentConfirm() {
        mStompClient?.topic(WS_CHAT_TOPIC)
            ?.observeOn(AndroidSchedulers.mainThread())
            ?.subscribe({ message ->
                Log.d(TAG, "From chat confirm : ${message.payload}")
                try {
                    val chatConfirmMsg: ChatConfirm = Gson().fromJson(
                        message.payload,
                        ChatConfirm::class.java
                    )

                    // Only this exact error text triggers the invalid-token path. Any other
                    // confirm with received false tells the listeners that the send failed.
                    if (!chatConfirmMsg.received && "token is invalid" == chatConfirmMsg.errorMessage) {
                        // On an invalid token both send listeners are told the send failed, and
                        // then the connection is torn down with both error flags set, while
                        // listeners and cached data are kept.
                        tokenInvalidListener?.onTokenInvalid()
                        messageSentListenerForRoom?.onMessageSentFailed()
                        messageSentListenerForMain?.onMessageSentFailed()
                        disConnectForError()
                    } else if (!chatConfirmMsg.received) {
                        messageSentListenerForRoom?.onMessageSentFailed()
                        messageSentListenerForMain?.onMessageSentFailed()
                    } else {
                        // Carry the tracking id over to the confirmed message
                        if (!chatConfirmMsg.msgTrackingId.isNullOrEmpty()) {
                            chatConfirmMsg.message?.msgTrackingId =
                                chatConfirmMsg.msgTrackingId
                        }
                        messageSentListenerForRoom?.onNewMessageSent(chatConfirmMsg.message!!)
                        messageSentListenerForMain?.onNewMessageSent(chatConfirmMsg.message!!)
                        // Replaces the local copy that sendNewMessage put in the room map, which
                        // is matched by tracking id.
                        addSingleConfirmMsg(chatConfirmMsg.message!!)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }, { error ->
                Log.e(TAG, "Error in subscribe to chat confirm", error)
            })
    }

    //region subscribe to new room creation
    @SuppressLint("CheckResult")
    private fun subscribeToNewRoomCreation() {
        mStompClient?.topic(WS_ROOM_CREATE_TOPIC)
            ?.subscribe({ message ->
                Log.d(TAG, "From new room created : ${message.payload}")
                val newRoomHistory: RoomHistory = Gson().fromJson(
                    message.payload,
                    RoomHistory::class.java
                )
                // Goes only to the listener stored by the latest createNewRoom call.
                newRoomCreatedListener?.onNewRoomCreated(newRoomHistory)
            }, { error ->
                Log.e(TAG, "Error in subscribe to room creation", error)
            })
    }
    //endregion

    @SuppressLint("CheckResult")
    private fun subscribeToIncomingMsg() {
        mStompClient?.topic(WS_INCOMING_TOPIC)
            ?.subscribe({ message ->
                Log.d(TAG, message.payload)
                val chatMessage: ChatMessage = Gson().fromJson(
                    message.payload,
                    ChatMessage::class.java
                )
                // The map is updated before the listeners run, so they already see the message in
                // its room.
                addMessageToGlobalMap(chatMessage)
                newMessageListenerForMain?.onNewMessageReceived(chatMessage)
                newMessageListenerForRoom?.onNewMessageReceived(chatMessage)
            }, { error ->
                Log.e(TAG, "Error in subscribe to incoming message", error)
            })
    }

    fun makeMessageSeen(messageId: Int) {
        // The id fills the placeholder, so 42 gives "/ws/chat/ack/seen/42"; no body is sent.
        mStompClient?.send(WS_MESSAGE_SEEN.replace("{messageId}", messageId.toString()))?.subscribe({
            Log.d(TAG, "Message seen request sent")
        }, { error ->
            Log.e(TAG, "Error in message seen request", error)
        })
    }

    /**
     * jObject must hold the string keys message, roomId and msgTrackingId; a missing key makes
     * getString throw inside the success callback, after the frame has already gone.
     */
    fun sendNewMessage(jObject: JSONObject, messageSentListener: MessageSentListener) {
        val sentComplete: Completable? =
            mStompClient?.send(WS_SENDING_URL, jObject.toString())
        sentComplete?.subscribe({
            Log.d(TAG, "New message request sent")
            // The local copy has a null messageId, so the duplicate check never rejects it, and it
            // carries the tracking id that the confirmation later uses to replace it.
            val sentMessage = ChatMessage(
                jObject.getString("message"),
                jObject.getString("roomId"),
                ChatDelegate.getMyReferenceId(),
                (System.currentTimeMillis() / 1000).toInt(),
                null,
                false,
                false,
                jObject.getString("msgTrackingId")
            )
            messageSentListener.onNewMessageSent(sentMessage)
            addMessageToGlobalMap(sentMessage)
        }) { error ->
            Log.e(TAG, "Error in new message sent", error)
            messageSentListener.onMessageSentFailed()
        } ?: messageSentListener.onMessageSentFailed()
    }
    /**
     * Replaces any earlier room-creation listener, and the new room arrives later on the
     * room-created topic.
     */
    fun createNewRoom(referenceId: String, newRoomCreatedListener: NewRoomCreatedListener) {
        this.newRoomCreatedListener = newRoomCreatedListener
        // referenceId goes into the destination path unescaped, and no body is sent.
        mStompClient?.send("/ws/chat/create/$referenceId")?.subscribe({
            Log.d(TAG, "New room creation message sent")
        }, { error ->
            Log.e(TAG, "Error in new room creation", error)
        })
    }

    /**
     * Add a single msg to the global map of msg
     */
    private fun addSingleConfirmMsg(confirmMsg: ChatMessage) {
        var indexToSet = -1
        val roomHistory: RoomHistory? =
            ChatDelegate.getRoomHistoryByRoomId()[confirmMsg.roomId]
        if (roomHistory != null && roomHistory.chatMessages != null) {
            val chatMessages = roomHistory.chatMessages
            // Get the index of the confirmMsg...
            val index: Int
            if (confirmMsg.msgTrackingId != null) {
                if (chatMessages != null) {
                    index = indexOfByMsgTrackingId(chatMessages, confirmMsg.msgTrackingId)
                    if (index >= 0) {
                        indexToSet = index
                    }
                }
            }
            // If index found set the message in the ChatDelegate roomHistoryByRoomId map
            // List will not have array index out of bound error
            if (indexToSet >= 0) {
                (chatMessages as ArrayList<ChatMessage>).set(indexToSet, confirmMsg)
            }
        }
    }

    /**
     * Linear scan that returns the first match or -1.
     */
    private fun indexOfByMsgTrackingId(
        chatMessages: List<ChatMessage>,
        msgTrackingId: String?
    ): Int {
        for (i in chatMessages.indices) {
            val chatMessage = chatMessages[i]
            if (chatMessage.msgTrackingId == msgTrackingId) {
                return i
            }
        }
        return -1
    }

    /**
     * Add a newly received message to the global map.
     * for update the room, list and get the latest message in the room list.
     * */
    private fun addMessageToGlobalMap(receivedMessage: ChatMessage) {
        try {
            val roomHistory: RoomHistory? =
                ChatDelegate.getRoomHistoryByRoomId()[receivedMessage.roomId]
            if (roomHistory != null && roomHistory.chatMessages != null) {
                // Duplicates are only checked against the last message in the room. A message
                // without a messageId (a local copy not yet confirmed) is never a duplicate.
                if (!isMessageAlreadyAdded(roomHistory, receivedMessage)) {
                    val chatMessages = roomHistory.chatMessages
                    (chatMessages as ArrayList<ChatMessage>).add(receivedMessage)
                }
            }
            ChatDelegate.updateNewMessage()
        } catch (ex: Exception) {
        }
    }

    /**
     * Check msg already added to the list or not.
     * */
    private fun isMessageAlreadyAdded(
        roomHistory: RoomHistory,
        receivedMessage: ChatMessage
    ): Boolean {
        // Compares only with the last message: if it has id 10, an incoming 10 counts as a
        // duplicate, but an incoming 9 is added even if 9 appears earlier.
        return if (roomHistory.chatMessages.isEmpty()) {
            false
        } else {
            val latestMessageInRoom =
                roomHistory.chatMessages[roomHistory.chatMessages.size - 1]
            if (receivedMessage.messageId != null && receivedMessage.messageId == latestMessageInRoom.messageId) {
                true
            } else {
                false
            }
        }
    }

    /**
     * Closes the connection and clears the cached chat data and all listeners.
     * */
    fun disconnect() {
        mStompClient?.disconnect()
        mStompClient = null
        // Unlike disConnectForError, this also wipes the cached chat data and every listener, and
        // it leaves the error and closed flags unchanged.
        ChatDelegate.clear()
        clearNewMessageListener()
    }

    /**
     * Called when the server reports the user token as invalid.
     * Closes the connection and marks it as errored and closed.
     * */
    private fun disConnectForError() {
        mStompClient?.disconnect()
        mStompClient = null
        connectionError = true
        connectionClose = true
    }

    interface NewMessageListener {
        fun onNewMessageReceived(chatMessage: ChatMessage)
    }

    interface MessageSeenConfirmation {
        fun onMessageSeenConfirmed(chatMessage: ChatMessage)
    }

    interface MessageSentListener {
        fun onNewMessageSent(message: ChatMessage)
        fun onMessageSentFailed()
    }

    interface NewRoomCreatedListener {
        fun onNewRoomCreated(roomHistory: RoomHistory)
    }

    //for notifying about any user token invalid case
    interface TokenInvalidListener {
        fun onTokenInvalid()
    }

    /**
     * Clears all eight listener slots, including the sent, seen, room-created and token slots.
     */
    fun clearNewMessageListener() {
        newMessageListenerForMain = null
        newMessageListenerForRoom = null
        messageSentListenerForMain = null
        messageSentListenerForRoom = null
        messageSeenConfirmationMain = null
        messageSeenConfirmationRoom = null
        newRoomCreatedListener = null
        tokenInvalidListener = null
    }

    /**
     * Each setter below replaces its single slot, so an earlier listener stops getting events.
     */
    fun setMessageSentListenerForRoom(messageSentListener: MessageSentListener) {
        messageSentListenerForRoom = messageSentListener
    }

    fun setNewMessageCallBackMain(newMessageListener: NewMessageListener) {
        newMessageListenerForMain = newMessageListener
    }

    fun setNewMessageCallBackRoom(newMessageListener: NewMessageListener) {
        newMessageListenerForRoom = newMessageListener
    }

    fun setTokenInvalidListener(tokenInvalidListener: TokenInvalidListener) {
        this.tokenInvalidListener = tokenInvalidListener
    }

    fun setMessageSeenConfirmationRoom(messageSeenConfirmation: MessageSeenConfirmation) {
        this.messageSeenConfirmationRoom = messageSeenConfirmation
    }

    fun setMessageSeenConfirmationMain(outgoingMessageSeenConfirmation: MessageSeenConfirmation) {
        this.messageSeenConfirmationMain = outgoingMessageSeenConfirmation
    }

    fun setMessageSentListenerMain(outgoingMessageSentListener: MessageSentListener) {
        this.messageSentListenerForMain = outgoingMessageSentListener
    }
}
