/*
 * Runs one chat room screen: it loads the room from the launching intent or from ChatDelegate,
 * lists its messages in a RecyclerView through MessageBoxAdapter, and sends text or image messages
 * through WSConnectionManager. onCreate registers the incoming-message listener, reads the intent
 * and builds the adapter. onViewCreated then posts the wiring of input, title, list and seen
 * confirmations to the main looper. Incoming messages, send confirmations and image uploads all
 * reach the adapter on the main thread, and the adapter is handed the room's chatMessages list.
 * The companion fields isShowing and currentRoomId hold, outside any instance, whether a view is
 * shown and which room it belongs to.
 */
package com.velsalor.messages.views.fragment

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.github.dhaval2404.imagepicker.ImagePicker
import com.google.gson.Gson
import com.velsalor.messages.R
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.models.roomhistory.ChatMessage
import com.velsalor.messages.data.models.roomhistory.RoomHistory
import com.velsalor.messages.data.models.roomhistory.TYPE_IMAGE
import com.velsalor.messages.data.models.roomhistory.TYPE_TEXT
import com.velsalor.messages.data.network.chatserver.WSConnectionManager
import com.velsalor.messages.databinding.FragmentMessageRoomBinding
import com.velsalor.messages.utils.ChatUtil
import com.velsalor.messages.utils.MY_TAG
import com.velsalor.messages.utils.WrapContentLinearLayoutManager
import com.velsalor.messages.utils.setTitle
import com.velsalor.messages.viewmodels.MessageRoomFragmentVM
import com.velsalor.messages.views.activities.ROOM_HISTORY
import com.velsalor.messages.views.activities.ROOM_NAME
import com.velsalor.messages.views.adapters.MessageBoxAdapter
import java.util.UUID
import org.json.JSONException
import org.json.JSONObject

class MessageRoomFragment : Fragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; the getter stays nullable so posted
     * work and socket callbacks can check it.
     */
    private var _binding: FragmentMessageRoomBinding? = null
    private val binding get() = _binding
    /**
     * Set from intent JSON or ChatDelegate in setupData, or later from ChatDelegate.roomHistories
     * in checkPreSelectedDriverId.
     */
    private var roomHistory: RoomHistory? = null
    private var roomName: String? = null
    /**
     * Read from the intent in setupData and cleared in checkPreSelectedDriverId, so its branch
     * runs once per value.
     */
    private var preSelectedDriverId: String? = null
    private lateinit var messageBoxAdapter: MessageBoxAdapter
    private lateinit var layoutManager: WrapContentLinearLayoutManager
    /**
     * Cached by getNewMessageSentListener so repeated setup registers the same instance.
     */
    private var listener: WSConnectionManager.MessageSentListener? = null
    lateinit var viewModel: MessageRoomFragmentVM



    /**
     * Registered in onCreate, before roomHistory is loaded; a null roomHistory throws on the !!
     * and the exception is only printed.
     */
    private val newMessageListener = object : WSConnectionManager.NewMessageListener {
        override fun onNewMessageReceived(chatMessage: ChatMessage) {
            activity?.runOnUiThread {
                try {
                    // Skips messages for other rooms and an echo of the last message, for example
                    // an incoming id "m5" when the list already ends with "m5".
                    if (chatMessage.roomId == roomHistory!!.roomId && !isMessageAlreadyAdded(roomHistory!!, chatMessage)) {
                        messageBoxAdapter.addNewItem(chatMessage,binding?.rvMessage)

                    }
                    // Runs even for a skipped duplicate, since any message for this room means the
                    // room is not empty.
                    if (chatMessage.roomId == roomHistory!!.roomId) binding?.tvEmpty?.isGone = true

                }catch (ex: Exception) {
                    ex.printStackTrace()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Order matters: setupData fills roomHistory, and setupAdapter builds the adapter from it,
        // so the adapter exists only when roomHistory is non-null (else once it has loaded).
        viewModel = ViewModelProvider(this)[MessageRoomFragmentVM::class.java]
        // Registered first so messages arriving while the data loads are not lost; they are
        // dropped by the catch until roomHistory is set.
        setupNewMessageListener()
        setupData()
        setupAdapter()
    }
    /**
     * Closing the preview gives the text field back; enableDisableSendButton("") then finds the
     * preview gone and an empty text, so the button goes inactive.
     */
    private fun setupImagePreview(){
        binding?.ivCloseImagePreview?.setOnClickListener {
            binding?.clImagePreview?.isGone = true
            binding?.ivImagePreview?.setImageDrawable(null)
            binding?.etInputMessage?.isEnabled = true
            binding?.etInputMessage?.isGone = false
            enableDisableSendButton("")
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflated without a parent; the fragment host attaches the returned root.
        _binding = FragmentMessageRoomBinding.inflate(inflater)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Stays true until onDestroyView sets it back to false.
        isShowing = true
        checkPreSelectedDriverId()
        checkVisibility()
        // Posted so the listeners, adapter and title are attached after the current layout pass.
        Handler(Looper.getMainLooper()).post {
            setupMessagingUIs()
        }

        // Runs after the post above; if the view was destroyed in between, binding is null and the
        // hosting activity is closed.
        Handler(Looper.getMainLooper()).post {
            if (binding == null) {
                activity?.finish()
            }
        }
        setupImagePreview()

    }

    /**
     * With a pre-selected id, the room may not be cached yet. In that case the matching history is
     * taken from ChatDelegate.roomHistories once the view model reports its network request done,
     * and refreshRoomHistoryContainer is called either way.
     */
    private fun checkPreSelectedDriverId() {
        preSelectedDriverId?.let {
            binding?.tvEmpty?.isGone = true
            preSelectedDriverId = null
            if (ChatDelegate.roomHistoryByRoomId.isEmpty()) {
                viewModel.isNetworkRequestDone.observe(viewLifecycleOwner) {
                    ChatDelegate.roomHistories.forEach { history ->
                        if (history.roomId == currentRoomId) {
                            try {
                                roomHistory = history
                                // A loaded room either replaces the adapter's items or, if
                                // setupAdapter had no room in onCreate, builds the adapter and
                                // attaches it now.
                                if (::messageBoxAdapter.isInitialized) {
                                    messageBoxAdapter.clearAll(roomHistory!!.chatMessages,binding?.rvMessage)
                                } else {
                                    // Opened without a room history: the adapter is built now.
                                    setupAdapter()
                                    setupMessageRoomRV()
                                }
                                // Posted so the empty label appears after the list has been
                                // filled.
                                Handler(Looper.getMainLooper()).post {
                                    if (history.chatMessages.isEmpty())
                                        binding?.tvEmpty?.isGone = false
                                }
                            } catch (ex: Exception) {
                                // ignored
                            }
                        }
                    }
                }
            }


            viewModel.refreshRoomHistoryContainer()

        } ?: run {
            // Without a pre-selected id, only an empty room other than the common room shows the
            // empty label.
            if (currentRoomId != ChatDelegate.commonRoomId && roomHistory?.chatMessages?.isEmpty() == true) {
                binding?.tvEmpty?.isGone = false
            }
        }

    }

    /**
     * An empty common room shows the broadcast image; any other empty room shows the empty label.
     */
    private fun checkVisibility() {
        roomHistory?.let {
            if (it.chatMessages.isEmpty() && it.roomId == ChatDelegate.commonRoomId)
                binding?.ivSendBroadcastImg?.isGone = false
            if (it.chatMessages.isEmpty() && it.roomId != ChatDelegate.commonRoomId)
                binding?.tvEmpty?.isGone = false
        }
    }

    private fun setupNewMessageListener() {
        WSConnectionManager.setNewMessageCallBackRoom(newMessageListener)
    }

    /**
     * Compares against the last stored message only: with messages [m1, m2], m2 counts as added
     * but m1 does not.
     */
    private fun isMessageAlreadyAdded(roomHistory: RoomHistory, chatMessage: ChatMessage): Boolean {
        if (roomHistory.chatMessages.isEmpty()) {
            return false
        }
        val lastRoomMessage = roomHistory.chatMessages[roomHistory.chatMessages.size - 1]
        return (chatMessage.messageId == lastRoomMessage.messageId)
    }

    private fun setupLayoutManager() {
        layoutManager = WrapContentLinearLayoutManager(context)
        // Anchors items at the bottom so the newest message is visible first.
        layoutManager.stackFromEnd = true
    }

    /**
     * The adapter and layout manager are created together and only for a known room, which
     * setupMessageRoomRV relies on before using both lateinit fields.
     */
    private fun setupAdapter() {
        roomHistory?.let {
            messageBoxAdapter = MessageBoxAdapter(ChatDelegate.myReferenceId, requireContext(), it.chatMessages)
            setupLayoutManager()
        }

    }

    /**
     * The "common_room" flag takes the cached common room, or an empty one with a blank name, and
     * uses the broadcast string as title. Otherwise the room comes from ROOM_HISTORY JSON parsed
     * with Gson. currentRoomId falls back to the common room id when no room was found.
     */
    private fun setupData() {
        activity?.let {
            if (it.intent.getBooleanExtra("common_room", false)) {
                roomHistory = ChatDelegate.roomHistoryByRoomId[ChatDelegate.commonRoomId] ?: run { RoomHistory(ChatDelegate.commonRoomId, "", ArrayList()) }
                this.roomName = getString(R.string.send_broadcast)
            } else {
                val roomHistoryFromIntent = it.intent.getStringExtra(ROOM_HISTORY)
                if (roomHistoryFromIntent != null) {
                    roomHistory = Gson().fromJson(roomHistoryFromIntent, RoomHistory::class.java)
                }
                val roomNameFromIntent = it.intent.getStringExtra(ROOM_NAME)
                if (roomNameFromIntent != null) {
                    this.roomName = roomNameFromIntent
                }
            }
            currentRoomId = roomHistory?.roomId ?: ChatDelegate.commonRoomId
            preSelectedDriverId = it.intent.getStringExtra("pre_selected_driver_id")
        }
    }

    /**
     * Runs in one posted block, so every listener is attached before the list is shown.
     */
    private fun setupMessagingUIs() {
        setupSendMessageUI()
        setupUploadImageUI()
        setupMessageRoomTitle()
        setupMessageRoomRV()
        setupMessageSeenListener()
    }

    private fun setupUploadImageUI() {
        binding?.ivImageUpload?.setOnClickListener {
            if (!isInternetAvailable()) return@setOnClickListener
            // The picked image comes back through onActivityResult.
            ImagePicker.with(this).start()
        }
    }

    /**
     * Judged by the socket's closed and error flags, not by device connectivity; the dialog action
     * starts a new socket connection.
     */
    private fun isInternetAvailable(): Boolean {
        if (WSConnectionManager.getConnectionClose() || WSConnectionManager.getConnectionError()) {
            ChatUtil.commonDialog(
                requireContext(),
                getString(R.string.internet_connection_not_available)
            ) {
                activity?.let { WSConnectionManager.connect(it.application) }
            }
            return false
        }
        return true
    }

    private fun setupMessageSeenListener() {
        WSConnectionManager.setMessageSeenConfirmationRoom(object : WSConnectionManager.MessageSeenConfirmation {
            override fun onMessageSeenConfirmed(chatMessage: ChatMessage) {
                // Uses the lateinit adapter and a non-null messageId; both must hold when a
                // confirmation arrives.
                messageBoxAdapter.updateSeen(chatMessage.messageId!!)
            }
        })
    }

    private fun setupMessageRoomTitle() {
        val context = context
        if (context != null && roomName != null) {
            context.setTitle(roomName!!)
        }
    }

    /**
     * Both checks mirror setupAdapter, which creates the adapter and layout manager only when
     * context and roomHistory exist.
     */
    private fun setupMessageRoomRV() {
        if (context != null && roomHistory != null) {
            binding?.rvMessage?.adapter = messageBoxAdapter
            binding?.rvMessage?.layoutManager = layoutManager
        }
    }


    // True only when driver-to-driver chat is disabled and every member of the room is a carrier
    private fun isRoomContainsCarriersOnly(roomHistory: RoomHistory?): Boolean {
        // Returns false at once when the flag is off. Otherwise ids ["carrier_1", "carrier_2"]
        // give true, ["carrier_1", "driver_3"] give false, and an unknown room gives false.
        if (!ChatDelegate.DRIVER_TO_DRIVER_CHAT_DISABLED) return false

        return roomHistory?.roomId?.let { roomId ->
            try {
                val referenceIds = ChatDelegate.referenceIdsByRoomId[roomId] ?: return false
                return referenceIds.all { refId -> refId.contains("carrier") }
            } catch (e: Exception) {
                return false
            }

        } ?: false
    }


    /**
     * Registers the room's shared sent-listener, then wires the send button. A visible preview
     * sends the image. Otherwise text is sent when its trimmed form is non-empty, and sendText
     * sends the untrimmed text.
     */
    private fun setupSendMessageUI() {

        WSConnectionManager.setMessageSentListenerForRoom(getNewMessageSentListener())

        binding?.ivSendMessage?.setOnClickListener {
            if (binding!!.clImagePreview.isVisible || binding!!.etInputMessage.text.toString().trim().isNotEmpty()) {
                if (!isInternetAvailable()) return@setOnClickListener

                if (binding!!.clImagePreview.isVisible) {
                    sendImage()
                } else {
                    sendText()
                }
            }
        }

        binding?.etInputMessage?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                enableDisableSendButton(s)
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        hideEmptyMessageIfVisible()

        // In the driver app, the common room and carrier-only rooms hide the input, so those rooms
        // are read-only.
        if (ChatDelegate.currentApp == "driver") {
            if (roomHistory?.roomId == ChatDelegate.commonRoomId || isRoomContainsCarriersOnly(roomHistory)) {
                binding?.clTextInputView?.isGone = true
            }
        }

    }


    /**
     * The Uri comes from the tag set in onActivityResult; a missing tag ends the call silently. A
     * local pending message with a fresh tracking id is shown at once, and its drawable is cached
     * under that id. After upload, the server "imageUri" is sent with the same tracking id so the
     * confirmation can replace the pending entry.
     */
    private fun sendImage() {
        val imageUri = try {
            binding!!.ivImagePreview.tag as Uri
        } catch (ex: Exception) {
            return
        }
        // Closes the preview and restores the text input before the message is built.
        binding?.ivCloseImagePreview?.performClick()
        roomHistory?.let { roomHistory ->

            val newMessage = ChatMessage().apply {
                messageType = TYPE_IMAGE
                message = imageUri.toString()
                this.roomId = roomHistory.roomId
                senderReferenceId = ChatDelegate.myReferenceId
                // Seconds since the epoch, stored as Int.
                sendAt = (System.currentTimeMillis() / 1000).toInt()
                msgTrackingId = UUID.randomUUID().toString()
            }

            viewModel.uploadImage(imageUri).observe(viewLifecycleOwner) {
                it?.let {
                    val imageUriStr = JSONObject(it).getString("imageUri")
                    val chatJsonObject = JSONObject()
                    try {
                        chatJsonObject.put("message", imageUriStr)
                        chatJsonObject.put("roomId", roomHistory.roomId)
                        chatJsonObject.put("messageType", TYPE_IMAGE)
                        chatJsonObject.put("msgTrackingId",newMessage.msgTrackingId)
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    WSConnectionManager.sendNewMessage(chatJsonObject, object: WSConnectionManager.MessageSentListener{
                        override fun onNewMessageSent(message: ChatMessage) {

                        }

                        override fun onMessageSentFailed() {

                        }

                    })
                }
            }

            // Cached so the pending item can draw the local image before the uploaded one exists.
            getDrawableFromUri(imageUri)?.let {
                MessageBoxAdapter.cacheImages[newMessage.msgTrackingId.toString()] = it
            }

            updateMessageBoxAdapter(newMessage)
        }
    }



    /**
     * Returns null when the fragment has no activity; use closes the stream after decoding.
     */
    private fun getDrawableFromUri(uri: Uri): Drawable? {
        activity?.let {
            it.contentResolver.openInputStream(uri).use { inputStream ->
                return Drawable.createFromStream(inputStream, uri.toString())
            }
        }

        return null
    }


    /**
     * No local item is added: the message appears only when onNewMessageSent delivers the server
     * copy. Meanwhile the loading view shows, and it hides itself after 60000 ms (60 s) at most.
     */
    private fun sendText() {
        roomHistory?.let { roomHistory ->
            val trackId = UUID.randomUUID().toString()
            val newMessage = JSONObject()
            try {
                newMessage.put("message", binding!!.etInputMessage.text.toString())
                newMessage.put("roomId", roomHistory.roomId)
                newMessage.put("messageType", TYPE_TEXT)
                newMessage.put("msgTrackingId", trackId)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            binding!!.loadingView.isGone = false

            WSConnectionManager.sendNewMessage(newMessage, object: WSConnectionManager.MessageSentListener{
                override fun onNewMessageSent(message: ChatMessage) {
                    updateMessageBoxAdapter(message)

                }

                override fun onMessageSentFailed() {

                }

            })


            binding?.loadingView?.postDelayed({ binding?.loadingView?.isGone = true}, 60000)


        }
    }

    /**
     * Active background when an image is previewed or the text is non-blank; "  " alone leaves it
     * inactive.
     */
    private fun enableDisableSendButton(s: CharSequence?) {
        val context = context ?: return
        val buttonBg = ContextCompat.getDrawable(
            context,
            if (binding!!.clImagePreview.isVisible || !s.isNullOrBlank()) R.drawable.message_send_btn_bg_active else R.drawable.message_send_btn_bg
        )
        binding!!.ivSendMessage.background = buttonBg
    }

    /**
     * Created lazily once; later calls return the same object.
     */
    private fun getNewMessageSentListener(): WSConnectionManager.MessageSentListener {
        if (listener != null)
            return listener!!

        this.listener = object : WSConnectionManager.MessageSentListener{
            override fun onNewMessageSent(message: ChatMessage) {
                Log.d(MY_TAG, "unsent id : ${message.msgTrackingId}")
                updateMessageBoxAdapter(message)

            }

            override fun onMessageSentFailed() {
                // Posted to the main looper before touching views or showing the toast.
                Handler(Looper.getMainLooper()).post {
                    binding?.loadingView?.isGone = true
                    ChatUtil.toast(context, getString(R.string.message_sent_failed))
                }
            }

        }
        return this.listener!!
    }

    /**
     * All work is posted to the main thread and skipped when the view is gone at call time. A
     * message with a messageId replaces the pending entry that has the same tracking id, or
     * triggers a refresh if none matches. A message without one is appended.
     */
    private fun updateMessageBoxAdapter(newMessage: ChatMessage) {


        binding?.let { currentBinding ->
            Handler(Looper.getMainLooper()).post {
                resetInputViews()

                newMessage.messageId?.let {  ///replace the pending message with the sent one
                    roomHistory?.let{
                        val chatMessages = it.chatMessages
                        if (chatMessages != null) {
                            val indexOfSentMsg = newMessage.msgTrackingId?.let { trackingId ->
                                chatMessages.indexOfFirst {
                                    trackingId == it.msgTrackingId
                                }
                            } ?: -1
                            if (indexOfSentMsg >= 0) {
                                (chatMessages as ArrayList<ChatMessage>)[indexOfSentMsg] = newMessage
                                messageBoxAdapter.updateView(indexOfSentMsg)
                                // The tracking id, which sendImage used as the cacheImages key,
                                // moves to tempImageId, and msgTrackingId is cleared.
                                newMessage.tempImageId = newMessage.msgTrackingId
                                newMessage.msgTrackingId= null
                            } else {
                                viewModel.refreshRoomHistoryContainer()
                            }
                        }
                    }
                } ?: kotlin.run {  ///message has no id yet, add it as a new item
                    roomHistory?.let {
                        if (it.chatMessages != null)
                            messageBoxAdapter.addNewItem(newMessage, currentBinding.rvMessage)
                    }
                }

                // Posted again so the check sees the list after the change above.
                Handler(Looper.getMainLooper()).post {
                    roomHistory?.let {
                        if (it.chatMessages.isNotEmpty()) {
                            currentBinding.ivSendBroadcastImg.isGone = true
                        }
                    }
                }
            }
        }


    }

    private fun resetInputViews() {
        // Posted work may run after the view is gone, when there is nothing left to reset.
        binding?.etInputMessage?.setText("")
        binding?.loadingView?.isGone = true
        binding?.tvEmpty?.isGone = true
        binding?.etInputMessage?.isGone = false
    }

    /**
     * Hides the empty label once the room has messages.
     */
    private fun hideEmptyMessageIfVisible() {
        roomHistory?.let {
            if (it.chatMessages.isNotEmpty()) {
                binding?.tvEmpty?.isGone = true
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reconnects on return to the screen whenever the socket reports no connection.
        activity?.let {
            if (!WSConnectionManager.isConnected())
                WSConnectionManager.reconnect(it.application)
        }
    }

    override fun onDestroyView() {
        isShowing = false
        _binding = null
        // Back to the initial "0" so no room counts as open.
        currentRoomId = "0"
        super.onDestroyView()
    }

    /**
     * Handles the image picker result. A missing Uri throws on the !! and the catch skips the
     * preview. The Uri is kept in the image view's tag for sendImage, and the text field is hidden
     * and disabled while an image waits to be sent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (context != null && resultCode == Activity.RESULT_OK) {

            Handler(Looper.getMainLooper()).post {
                try{
                    val fileUri = data?.data!!
                    binding?.clImagePreview?.isGone = false
                    binding?.ivImagePreview?.setImageURI(fileUri)
                    binding?.etInputMessage?.isGone = true
                    binding?.etInputMessage?.setText("")
                    binding?.etInputMessage?.isEnabled = false
                    binding?.ivImagePreview?.tag = fileUri
                    enableDisableSendButton("")
                }catch (ex: Exception){

                }
            }


        }


    }

    companion object {
        /**
         * Shared by all instances; set in onViewCreated and setupData, reset in onDestroyView.
         */
        var isShowing = false
        var currentRoomId = "0"
        private const val REQUEST_CODE_CHOOSE = 101
    }


}
