package com.velsalor.messages.views.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.Gson
import com.velsalor.messages.R
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.models.roomhistory.ChatMessage
import com.velsalor.messages.data.models.roomhistory.RoomHistory
import com.velsalor.messages.data.models.roomhistory.TYPE_IMAGE
import com.velsalor.messages.data.network.chatserver.WSConnectionManager
import com.velsalor.messages.databinding.RowSingleMessageLayoutBinding
import com.velsalor.messages.views.activities.MessageRoomActivity
import com.velsalor.messages.views.activities.ROOM_HISTORY
import com.velsalor.messages.views.activities.ROOM_NAME
import com.velsalor.messages.views.fragment.MessageMainFragment
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class MessageAdapter(
    private val context: Context,
    private val roomHistories: List<RoomHistory>,
    fragment: MessageMainFragment
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable so clearMemory can drop the fragment. After that, the refreshData fallback in
     * addSingleItem does nothing.
     */
    private var fragment: MessageMainFragment? = fragment

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return VHItem(
            this,
            context,
            RowSingleMessageLayoutBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun getItemCount(): Int {
        return roomHistories.size
    }

    private fun getItem(position: Int): RoomHistory {
        return roomHistories[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VHItem) {
            val item = getItem(position)
            holder.bind(item)
        }
    }

    class VHItem(
        adapter: MessageAdapter,
        private val context: Context,
        private val itemBinding: RowSingleMessageLayoutBinding
    ) : RecyclerView.ViewHolder(itemBinding.root) {
        /**
         * The click listener is installed once in init and reads whichever room was bound last. A
         * tap before any bind does nothing.
         */
        private var roomHistory: RoomHistory? = null

        init {
            itemView.setOnClickListener {
                val intent = Intent(context, MessageRoomActivity::class.java)
                if (roomHistory != null) {
                    // Reconnects the socket when it has failed or closed, so the opened room can
                    // exchange messages.
                    if (WSConnectionManager.getConnectionError()
                        || WSConnectionManager.getConnectionClose()
                    ) {
                        WSConnectionManager.connect((context as Activity).application)
                    }
                    // The room travels to the next screen as a JSON string.
                    intent.putExtra(ROOM_HISTORY, Gson().toJson(roomHistory))
                    // The room title comes from the text already displayed, and is passed only
                    // when it is non-empty.
                    val name = itemBinding.tvConnectionName.text
                    if (name != null && name.isNotEmpty()) {
                        intent.putExtra(ROOM_NAME, name)
                    }
                    context.startActivity(intent)

                    (context as Activity).overridePendingTransition(
                        R.anim.right_in_percentage, R.anim.nothing
                    )
                    // After the room opens, its last message is treated as read. The row is then
                    // redrawn so it loses the unread bold style.
                    roomHistory!!.chatMessages[roomHistory!!.chatMessages.size - 1].seen = true
                    adapter.notifyItemChanged(adapterPosition)
                }
            }
        }

        fun bind(roomHistory: RoomHistory) {
            this.roomHistory = roomHistory
            // Requires at least one message. The last message drives the preview, the read style
            // and the time shown.
            val lastMessage =
                roomHistory.chatMessages[roomHistory.chatMessages.size - 1]

            if (lastMessage.messageType == TYPE_IMAGE) {
                itemBinding.ivImage.visibility = View.VISIBLE
                itemBinding.tvLastMsg.visibility = View.GONE
            } else {
                itemBinding.tvLastMsg.text = lastMessage.message
                itemBinding.ivImage.visibility = View.GONE
                itemBinding.tvLastMsg.visibility = View.VISIBLE
            }

            // Your own messages and seen messages render normally. Anything else renders bold and
            // black as unread.
            if (lastMessage.senderReferenceId == ChatDelegate.myReferenceId || lastMessage.seen) {
                itemBinding.tvDate.setTypeface(null, Typeface.NORMAL)
                itemBinding.tvConnectionName.setTypeface(null, Typeface.NORMAL)
                itemBinding.tvLastMsg.setTypeface(null, Typeface.NORMAL)
                itemBinding.tvConnectionName.setTextColor(ContextCompat.getColor(context, R.color.main_text))
                itemBinding.tvDate.setTextColor(ContextCompat.getColor(context, R.color.date_color))
            } else {
                itemBinding.tvDate.setTypeface(null, Typeface.BOLD)
                itemBinding.tvConnectionName.setTypeface(null, Typeface.BOLD)
                itemBinding.tvLastMsg.setTypeface(null, Typeface.BOLD)
                itemBinding.tvConnectionName.setTextColor(ContextCompat.getColor(context, R.color.black))
                itemBinding.tvDate.setTextColor(ContextCompat.getColor(context, R.color.black))
            }

            // The shared room has no participant. It shows a broadcast label, worded per
            // currentApp, and the default photo.
            if (roomHistory.roomId == ChatDelegate.commonRoomId) {
                if (ChatDelegate.currentApp == "dispatch") {
                    itemBinding.tvConnectionName.text = context.getString(R.string.send_broadcast)
                } else {
                    itemBinding.tvConnectionName.text = context.getString(R.string.broadcast)

                }
                MessageAdapterUtil.setConnectionPhoto(itemView, null, null, false)
            } else {
                // A participant unknown or without a name leaves no name and a blank placeholder,
                // not the name and photo of the room this row showed before.
                itemBinding.tvConnectionName.text = ""
                MessageAdapterUtil.setConnectionPhoto(itemView, "", "", false)
                val roomId = roomHistory.roomId
                if (ChatDelegate.roomParticipantByRoomId.containsKey(
                        roomId
                    )
                ) {
                    val roomParticipant =
                        ChatDelegate.roomParticipantByRoomId[roomId]
                    if (roomParticipant != null && roomParticipant.name != null) {
                        itemBinding.tvConnectionName.text = roomParticipant.name.trim()
                        MessageAdapterUtil.setConnectionPhoto(
                            itemView,
                            roomParticipant.imageUrl,
                            roomParticipant.name,
                            roomParticipant.online
                        )
                    }
                }
            }

            MessageAdapterUtil.setTime(
                itemView,
                roomHistory.chatMessages[roomHistory.chatMessages.size - 1]
                    .sendAt
            )

        }
    }

     /**
      * Called on the main thread: marks the matching message seen on a background thread, over a
      * copy taken here, and sends no notify, so the row changes only on its next bind. Every
      * exception is swallowed.
      */
     fun makeMyMessageSeen(latestMessage: ChatMessage) {
        try {
            if (ChatDelegate.roomHistoryByRoomId.containsKey(latestMessage.roomId)) {
                val roomHistory: RoomHistory? =
                    ChatDelegate.roomHistoryByRoomId[latestMessage.roomId]
                val index = roomHistories.indexOf(roomHistory)
                if (index != -1) {
                    val existingRoomHistory = roomHistories[index]
                    val chatMessages: List<ChatMessage> =
                        existingRoomHistory.chatMessages.reversed()
                    val executor: ExecutorService = Executors.newSingleThreadExecutor()
                    executor.execute {
                        for (chatMessage in chatMessages) {
                            if (chatMessage.messageId == latestMessage.messageId) {
                                chatMessage.seen = true
                            }
                        }
                    }
                    // Its thread ends once the walk is done.
                    executor.shutdown()
                }
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Adds the message unless it repeats the room's last message, then moves the room to position
     * 1. For example, a room at index 4 is removed and reinserted at 1, and old rows 1–3 shift
     * down one. The shared room is only redrawn in place.
     */
    fun addSingleItem(latestMessage: ChatMessage) {
        var isAdded = false
        try {
            if (ChatDelegate.roomHistoryByRoomId.containsKey(
                    latestMessage.roomId
                )
            ) {
                val roomHistory: RoomHistory? =
                    ChatDelegate.roomHistoryByRoomId[latestMessage.roomId]
                // Requires roomHistories to be an ArrayList. An unknown room, a room not in the
                // list, or any exception falls back to a full refreshData.
                val index = roomHistories.indexOf(roomHistory)
                if (index != -1) {
                    isAdded = true
                    val existingRoomHistory = roomHistories[index]

                    // Only the last stored message is compared, so a repeat of an earlier message
                    // is still appended.
                    if (!isMessageAlreadyAdded(existingRoomHistory, latestMessage)) {

                        (existingRoomHistory.chatMessages as ArrayList).add(latestMessage)
                    }

                    if (existingRoomHistory.roomId != ChatDelegate.commonRoomId) {
                        (roomHistories as ArrayList).removeAt(index)
                        notifyItemRemoved(index)
                        (roomHistories as ArrayList).add(1, existingRoomHistory)
                        notifyItemInserted(1)
                    } else {
                        notifyItemChanged(index)
                    }
                }
            }
        } catch (_: Exception) {
            isAdded = false
        }
        if (!isAdded) {
            fragment?.refreshData()
        }
    }

    private fun isMessageAlreadyAdded(
        existingRoomHistory: RoomHistory,
        message: ChatMessage
    ): Boolean {
        // A room with no messages never counts as a duplicate.
        if(existingRoomHistory.chatMessages.isEmpty()){
            return false
        }
        val lastExistingMessage: ChatMessage =
            existingRoomHistory.chatMessages[existingRoomHistory.chatMessages.size - 1]
        if (message.messageId == lastExistingMessage.messageId) {
            return true
        }
        return false
    }

    fun addItem(data: List<RoomHistory>) {
        // Overwrites rows by index and appends the rest. For example, 3 rows plus 5 items gives
        // rows 0–2 changed and 3–4 inserted. With 5 rows and 3 items, rows 3–4 stay.
        for (i in data.indices) {
            val roomHistory = data[i]
            if (i < roomHistories.size) {
                (roomHistories as ArrayList)[i] = roomHistory
                notifyItemChanged(i)
            } else {
                (roomHistories as ArrayList).add(roomHistory)
                notifyItemInserted(i)
            }
        }
    }

    fun clearMemory() {
        fragment = null
    }

}
