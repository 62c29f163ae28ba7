/*
 * Shows a chat's messages in a RecyclerView, picking one of four row layouts for each message from
 * its sender and its type. The adapter holds one message list, which addNewItem and clearAll
 * change in place by casting it to ArrayList, so the list passed in must be an ArrayList. Each
 * view holder fills its row from its message and the message before it, which showDate uses to
 * decide on the date header. Binding a row from another sender starts a backward walk on one
 * shared single-thread executor: each unseen message is reported through WSConnectionManager and
 * marked seen. updateSeen marks matching messages seen, and list changes, refreshes and scrolls
 * are all notified or posted on the main looper.
 */
package com.velsalor.messages.views.adapters

import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.util.Linkify
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.velsalor.messages.R
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.models.roomhistory.ChatMessage
import com.velsalor.messages.data.models.roomhistory.TYPE_IMAGE
import com.velsalor.messages.data.network.chatserver.WSConnectionManager
import com.velsalor.messages.databinding.RowSingleMessageImageMeBinding
import com.velsalor.messages.databinding.RowSingleMessageImageOtherBinding
import com.velsalor.messages.databinding.RowSingleMessageMeBinding
import com.velsalor.messages.databinding.RowSingleMessageOtherBinding
import com.velsalor.messages.utils.ChatUtil
import com.velsalor.messages.utils.isArabicSelected
import java.util.concurrent.Executors

/**
 * myReferenceId is compared with each message's senderReferenceId to choose between my rows and
 * other rows. The holders receive the context given here, not parent.context, and use it for Glide
 * loads, drawables and the language check.
 */
class MessageBoxAdapter(
    private val myReferenceId: String,
    private val context: Context,
    private val chatMessages: List<ChatMessage>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {
        /**
         * Shared by all adapters and keyed by a message's tempImageId. Inside this adapter it is
         * only read, by VHMessageImageMe, which shows a cached drawable at once instead of waiting
         * for Glide.
         */
        val cacheImages = HashMap<String, Drawable>()

        /** The one thread for the seen walks of every adapter. */
        private val seenWorker = Executors.newSingleThreadExecutor()
    }

    // View types: 0 = other's text, 1 = my text, 2 = my image, 3 = other's image
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Picks the row binding for a type from getItemViewType. Any value outside the four
        // constants falls back to a text row of my own.
        return when (viewType) {
            TYPE_MESSAGE_OTHER -> {
                val binding = RowSingleMessageOtherBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                VHMessageOther(context, binding)
            }
            TYPE_MESSAGE_ME -> {
                val binding = RowSingleMessageMeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                VHMessageMe(context, binding)
            }
            TYPE_MESSAGE_IMAGE_ME -> {
                val binding = RowSingleMessageImageMeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                VHMessageImageMe(context, binding)
            }
            TYPE_MESSAGE_IMAGE_OTHER -> {
                val binding = RowSingleMessageImageOtherBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                VHMessageImageOther(context, binding)
            }
            else -> {
                val binding = RowSingleMessageMeBinding.inflate(
                    LayoutInflater.from(parent.context), parent, false
                )
                VHMessageMe(context, binding)
            }
        }
    }

    override fun getItemCount(): Int {
        return chatMessages.size
    }

    /**
     * The order of the checks matters: a null sender is tested first, so it always yields the
     * other-text row, even for an image. For example, an image message with no sender is shown as
     * text, and its message string is rendered as HTML.
     */
    override fun getItemViewType(position: Int): Int {
        val senderReferenceId = getItem(position).senderReferenceId
        if (senderReferenceId == null) {
            return TYPE_MESSAGE_OTHER
        }

        // Only image messages with a known sender get an image row; my side or the other side is
        // chosen by comparing the sender with myReferenceId.
        if (getItem(position).messageType == TYPE_IMAGE) {
            if (senderReferenceId == myReferenceId) {
                return TYPE_MESSAGE_IMAGE_ME
            }

            return TYPE_MESSAGE_IMAGE_OTHER
        }

        return if (senderReferenceId == myReferenceId)
            TYPE_MESSAGE_ME
        else TYPE_MESSAGE_OTHER
    }

    private fun getItem(position: Int): ChatMessage {
        return chatMessages[position]
    }

    /**
     * The first row gets null as its previous item, so showDate has no earlier message to compare
     * with. Rows from other senders also get the whole list and their position for the seen walk.
     * onCreateViewHolder creates only four holder classes, so the final branch can cast to
     * VHMessageOther.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is VHMessageMe) {
            if (position == 0) {
                holder.bind(getItem(position), null)
            } else {
                holder.bind(getItem(position), getItem(position - 1))
            }
        } else if (holder is VHMessageImageMe) {
            if (position == 0) {
                holder.bind(getItem(position), null)
            } else {
                holder.bind(getItem(position), getItem(position - 1))
            }
        } else if (holder is VHMessageImageOther) {
            if (position == 0) {
                holder.bind(getItem(position), null, chatMessages, position)
            } else {
                holder.bind(getItem(position), getItem(position - 1), chatMessages, position)
            }
        } else {
            if (position == 0) {
                (holder as VHMessageOther).bind(getItem(position), null, chatMessages, position)
            } else {
                (holder as VHMessageOther).bind(
                    getItem(position),
                    getItem(position - 1),
                    chatMessages,
                    position
                )
            }
        }
    }

    /**
     * Called on the main thread: the list grows and the insert is notified at once, so no layout
     * pass sees a count that was not notified; the scroll is posted to the main looper.
     */
    fun addNewItem(newChat: ChatMessage, rvMessage: RecyclerView?) {
        (chatMessages as ArrayList<ChatMessage>).add(newChat)
        // After the append the new message sits at the last index. For example, 5 messages become
        // 6 and position 5 is inserted.
        notifyItemInserted(chatMessages.size - 1)
        // The size is read when the posted block runs, so if more messages were added before it
        // runs, the scroll goes to the newest one.
        Handler(Looper.getMainLooper()).post {
            rvMessage?.scrollToPosition(chatMessages.size - 1)
        }
    }

    /**
     * The refresh is posted rather than notified directly, so any thread may call this; the row at
     * index i is refreshed later on the main thread.
     */
    fun updateView(i: Int) {
        Handler(Looper.getMainLooper()).post {
            notifyItemChanged(i)
        }
    }

    /**
     * Called on the main thread, where the change is notified at once. The parameter shadows the
     * property. After clear and addAll both hold the same items, so the posted scroll goes to the
     * last row of the new contents.
     */
    fun clearAll(chatMessages: List<ChatMessage>, rvMessage: RecyclerView?) {
        (this.chatMessages as ArrayList<ChatMessage>).clear()
        (this.chatMessages as ArrayList<ChatMessage>).addAll(chatMessages)
        // The whole contents are replaced and old positions are not mapped to new ones, so the
        // adapter reports a full data change instead of single inserts.
        notifyDataSetChanged()
        Handler(Looper.getMainLooper()).post {
            rvMessage?.scrollToPosition(chatMessages.size - 1)
        }
    }

    /**
     * The reversed copy is taken on the main thread, where the list changes; the scan runs on the
     * seen worker and posts each change to the main looper. Indexes come from the reversed copy,
     * so they are mapped back: with 10 items, reversed index 0 is position 9. Every message with a
     * matching id is marked seen, not just the first.
     */
    fun updateSeen(messageId: Int) {
        Handler(Looper.getMainLooper()).post {
            val reversed = chatMessages.reversed()
            seenWorker.execute {
                reversed.forEachIndexed { i, chatMessage ->
                    if (chatMessage.messageId == messageId) {
                        // reversed() builds a new list that holds the same message objects, so
                        // this flag changes the message in the adapter's list as well, and the row
                        // then rebinds with a double tick.
                        chatMessage.seen = true
                        Handler(Looper.getMainLooper()).post {
                            notifyItemChanged(reversed.size - i - 1)
                        }
                    }
                }
            }
        }
    }

    /*seen: decides whether the seen confirmation call is made
    senderReferenceId: check if we should have sender name and photo*/
    class VHMessageOther(
        private val context: Context,
        private val itemBinding: RowSingleMessageOtherBinding
    ) :
        RecyclerView.ViewHolder(itemBinding.root) {
        private var chatMessage: ChatMessage? = null
        fun bind(
            item: ChatMessage,
            prevItem: ChatMessage?,
            chatMessages: List<ChatMessage>,
            position: Int
        ) {
            // Outside Arabic, sixteen &#160; entities are appended, and Html.fromHtml renders them
            // as non-breaking spaces after the text. The message is parsed as HTML, and Linkify
            // then turns any URLs, emails or phone numbers in it into links.
            var message = if (context.isArabicSelected()) item.message
            else item.message + "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"
            itemBinding.tvMessage.text = Html.fromHtml(message)
            Linkify.addLinks(itemBinding.tvMessage, Linkify.ALL)
            // The walk starts on every bind of an incoming text row, but only when this row's own
            // message is still unseen, so rows scrolled into view later can still report older
            // unseen messages.
            makeMessageSeenConfirmCall(chatMessages, position)
            // A recycled row starts without the sender name and photo; the sender shows them again.
            itemBinding.tvConnectionName.visibility = View.GONE
            itemBinding.ivReceiver.visibility = View.GONE
            itemBinding.clIvPlaceHolder.visibility = View.GONE

            // Time, date header, sender name and photo all depend on sendAt. With a null sendAt
            // the sender name and photo stay hidden from the reset above.
            item.sendAt?.let {
                itemBinding.tvTimeInline.text = it.toLong().formatTime()
                showDate(context, prevItem, itemBinding.tvDate, it.toLong())

                val senderReferenceId = item.senderReferenceId
                // Only a sender with an entry in ChatDelegate.connectionMap gets a name or a
                // photo; an unknown sender leaves the row without either.
                if (senderReferenceId != null && ChatDelegate.connectionMap.containsKey(
                        senderReferenceId
                    )
                ) {
                    val connection = ChatDelegate.connectionMap[senderReferenceId]
                    connection?.let {
                        // A null or empty connection name hides the name label, and any other name
                        // shows its first word.
                        if (it.name == null || it.name.isEmpty()) {
                            itemBinding.tvConnectionName.visibility = View.GONE
                        } else {
                            itemBinding.tvConnectionName.visibility = View.VISIBLE
                            itemBinding.tvConnectionName.text = getFirstName(it.name)
                        }

                        // The photo is set only for messages in the common room. In any other room
                        // the name shown just above is hidden again, together with the photo
                        // views.
                        if (item.roomId == ChatDelegate.commonRoomId) {
                            MessageAdapterUtil.setConnectionPhoto(
                                itemBinding.root,
                                it.imageUrl,
                                it.name,
                                it.online
                            )
                        } else {
                            itemBinding.tvConnectionName.visibility = View.GONE
                            itemBinding.ivReceiver.visibility = View.GONE
                            itemBinding.clIvPlaceHolder.visibility = View.GONE
                        }
                    }
                }
            }
        }

        /**
         * Splits on single spaces and keeps the first piece, so "Ana Maria" gives "Ana" and a name
         * with no space comes back whole.
         */
        private fun getFirstName(name: String): String {
            return name.split(" ")[0]
        }

        /**
         * Walks backward from this position, reports each unseen message to the server and marks
         * it seen locally. It stops at the first message already seen, which is taken to mean
         * everything earlier was handled. A message with no messageId is skipped without being
         * marked, so the walk continues past it. Example: positions 3..5 unseen and position 2
         * seen gives calls for 5, 4 and 3. The work runs off the main thread on the shared seen
         * worker.
         */
        private fun makeMessageSeenConfirmCall(
            chatMessages: List<ChatMessage>,
            position: Int
        ) {
            // A negative position is skipped. The walk starts only when this row's message is
            // unseen, so binding a row that is already seen sends no calls.
            if (position > -1 && !chatMessages[position].seen) {
                // The worker walks a copy, as the list changes on the main thread meanwhile.
                val messages = ArrayList(chatMessages)
                seenWorker.execute {
                    for (i in position downTo 0) {
                        if (messages[i].seen) {
                            return@execute
                        } else {
                            messages[i].messageId?.let {
                                WSConnectionManager.makeMessageSeen(it)
                                // The copy holds the same message objects as the adapter's list,
                                // so this mark is seen there too. Later walks stop here, and a
                                // rebind of this row sends no second call.
                                messages[i].seen = true
                            }
                        }
                    }
                }
            }
        }
    }

    class VHMessageMe(
        private val context: Context,
        private val itemBinding: RowSingleMessageMeBinding
    ) :
        RecyclerView.ViewHolder(itemBinding.root) {
        private var chatMessage: ChatMessage? = null
        fun bind(
            item: ChatMessage,
            prevItem: ChatMessage?
        ) {
            var message = if (context.isArabicSelected()) item.message
            else item.message + "&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;&#160;"
            itemBinding.tvMessage.text = Html.fromHtml(message)
            Linkify.addLinks(itemBinding.tvMessage, Linkify.ALL)
            // A null messageId shows the clock and is checked first, so a message without an id
            // shows the clock even when its seen flag is set. After that, seen gives the double
            // tick and anything else the single tick.
            if (item.messageId == null) {
                changeDrawableCompat(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_clock
                    )
                )
            } else if (item.seen) {
                changeDrawableCompat(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_double_tick_outgoing
                    )
                )
            } else {
                changeDrawableCompat(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_single_tick_outgoing
                    )
                )
            }
            item.sendAt?.let {
                itemBinding.tvTimeInline.text = it.toLong().formatTime()
                showDate(context, prevItem, itemBinding.tvDate, it.toLong())
            }
        }

        /**
         * The status icon goes to the left of the time when Arabic is selected and to the right
         * otherwise. A null drawable leaves the icon from the earlier bind in place.
         */
        private fun changeDrawableCompat(drawable: Drawable?) {
            drawable?.let {
                if (context.isArabicSelected()) {
                    itemBinding.tvTimeInline.setCompoundDrawablesWithIntrinsicBounds(
                        it,
                        null,
                        null,
                        null
                    )
                } else {
                    itemBinding.tvTimeInline.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        it,
                        null
                    )
                }
            }
        }
    }

    class VHMessageImageMe(
        private val context: Context,
        private val itemBinding: RowSingleMessageImageMeBinding
    ) : RecyclerView.ViewHolder(itemBinding.root) {
        private var chatMessage: ChatMessage? = null

        fun bind(item: ChatMessage, prevItem: ChatMessage?) {
            // Hidden first so a recycled row does not keep the overlay from an earlier message; it
            // is shown again below only when messageId is null.
            itemBinding.clProgress.visibility = View.GONE

            val tempImageId = item.tempImageId
            // With a cached drawable for this tempImageId, the image appears at once. submit()
            // then fetches item.message with no target, so with DiskCacheStrategy.ALL the image
            // lands in Glide's caches for later binds. Any exception here falls back to a normal
            // posted load into the view.
            if (tempImageId != null && tempImageId.isNotEmpty() && cacheImages[tempImageId] != null) {
                try {
                    // An earlier load into this recycled view would replace the cached drawable.
                    Glide.with(context).clear(itemBinding.ivImage)
                    itemBinding.ivImage.setImageDrawable(cacheImages[tempImageId])
                    Glide.with(context).load(item.message)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .submit()
                } catch (_: Exception) {
                    itemBinding.ivImage.post {
                        Glide.with(context)
                            .load(item.message)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into(itemBinding.ivImage)
                    }
                }
            } else {
                // Without a cached drawable the load is posted to the view's queue. The timeout is
                // given in milliseconds, so 5 * 60 * 1000 is 300000 ms, which is five minutes.
                itemBinding.ivImage.post {
                    Glide.with(context)
                        .load(item.message)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .timeout(5 * 60 * 1000)
                        .into(itemBinding.ivImage)
                }
            }


            // Not yet acknowledged by the server: show the progress overlay
            if (item.messageId == null) {
                itemBinding.clProgress.visibility = View.VISIBLE
            }


            // Same icon rule as for text rows: the clock while there is no messageId, the double
            // tick when seen, and the single tick otherwise.
            if (item.messageId == null) {
                changeDrawableCompat(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_clock
                    )
                )
            } else if (item.seen) {
                changeDrawableCompat(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_double_tick_outgoing
                    )
                )
            } else {
                changeDrawableCompat(
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.ic_single_tick_outgoing
                    )
                )
            }
            item.sendAt?.let {
                itemBinding.tvTimeInline.text = it.toLong().formatTime()
                showDate(context, prevItem, itemBinding.tvDate, it.toLong())
            }

            // The listener is set again on every bind, so a recycled row opens the image of the
            // message it now shows, not the one it showed before.
            itemBinding.ivImage.setOnClickListener {
                ChatUtil.openImage(context, item.message)
            }
        }

        private fun changeDrawableCompat(drawable: Drawable?) {
            drawable?.let {
                if (context.isArabicSelected()) {
                    itemBinding.tvTimeInline.setCompoundDrawablesWithIntrinsicBounds(
                        it,
                        null,
                        null,
                        null
                    )
                } else {
                    itemBinding.tvTimeInline.setCompoundDrawablesWithIntrinsicBounds(
                        null,
                        null,
                        it,
                        null
                    )
                }
            }
        }
    }

    class VHMessageImageOther(
        private val context: Context,
        private val itemBinding: RowSingleMessageImageOtherBinding
    ) :
        RecyclerView.ViewHolder(itemBinding.root) {
        private var chatMessage: ChatMessage? = null

        fun bind(
            item: ChatMessage,
            prevItem: ChatMessage?,
            chatMessages: List<ChatMessage>,
            position: Int
        ) {
            // Posting to the main looper starts the load after bind returns, not during it. Each
            // bind starts a new load into the same ImageView, replacing any earlier request for
            // that view.
            Handler(Looper.getMainLooper()).post {
                Glide.with(context)
                    .load(item.message)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .timeout(5 * 60 * 1000)
                    .into(itemBinding.ivImage)
            }

            // Starts the same backward seen walk as incoming text rows, from this image's
            // position, and only when this image's message is unseen.
            makeMessageSeenConfirmCall(chatMessages, position)
            // A recycled row starts without the sender name and photo; the sender shows them again.
            itemBinding.tvConnectionName.visibility = View.GONE
            itemBinding.ivReceiver.visibility = View.GONE
            itemBinding.clIvPlaceHolder.visibility = View.GONE

            itemBinding.ivImage.setOnClickListener {
                ChatUtil.openImage(context, item.message)
            }

            item.sendAt?.let {
                itemBinding.tvTimeInline.text = it.toLong().formatTime()
                showDate(context, prevItem, itemBinding.tvDate, it.toLong())

                val senderReferenceId = item.senderReferenceId
                if (senderReferenceId != null && ChatDelegate.connectionMap.containsKey(
                        senderReferenceId
                    )
                ) {
                    val connection = ChatDelegate.connectionMap[senderReferenceId]
                    connection?.let {
                        // Same name rule as the text row: hidden when empty or null, otherwise the
                        // first word of the connection's name.
                        if (it.name == null || it.name.isEmpty()) {
                            itemBinding.tvConnectionName.visibility = View.GONE
                        } else {
                            itemBinding.tvConnectionName.visibility = View.VISIBLE
                            itemBinding.tvConnectionName.text = getFirstName(it.name)
                        }

                        // As in the text row, the photo appears only for the common room; in other
                        // rooms the name and photo views are hidden again.
                        if (item.roomId == ChatDelegate.commonRoomId) {
                            MessageAdapterUtil.setConnectionPhoto(
                                itemBinding.root,
                                it.imageUrl,
                                it.name,
                                it.online
                            )
                        } else {
                            itemBinding.tvConnectionName.visibility = View.GONE
                            itemBinding.ivReceiver.visibility = View.GONE
                            itemBinding.clIvPlaceHolder.visibility = View.GONE
                        }
                    }
                }
            }
        }

        private fun getFirstName(name: String): String {
            return name.split(" ")[0]
        }

        /**
         * Walks backward from this position on the shared seen worker. Each unseen message with an
         * id is reported and marked seen, messages without an id are passed over, and the walk
         * stops at the first message already seen. Example: positions 7 and 6 unseen and position
         * 5 seen gives calls for 7 and 6.
         */
        private fun makeMessageSeenConfirmCall(
            chatMessages: List<ChatMessage>,
            position: Int
        ) {
            if (position > -1 && !chatMessages[position].seen) {
                // The worker walks a copy, as the list changes on the main thread meanwhile.
                val messages = ArrayList(chatMessages)
                seenWorker.execute {
                    for (i in position downTo 0) {
                        if (messages[i].seen) {
                            return@execute
                        } else {
                            messages[i].messageId?.let {
                                WSConnectionManager.makeMessageSeen(it)
                                // The copy shares its message objects with the adapter's list, so
                                // this mark also stops later walks from any row at this message.
                                messages[i].seen = true
                            }
                        }
                    }
                }
            }
        }
    }
}
