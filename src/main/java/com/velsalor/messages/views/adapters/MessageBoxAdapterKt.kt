/*
 * View-type ids and day-header logic for the message list. showDate shows a header above a message
 * only when it starts a new day compared with the previous item, and labels it Today, Yesterday or
 * "dd MMM, yyyy". formatTime turns a seconds value into an "hh:mm a" time.
 */
@file:JvmName("MessageBoxAdapterKt")

package com.velsalor.messages.views.adapters

import android.content.Context
import android.view.View
import android.widget.TextView
import com.velsalor.messages.R
import com.velsalor.messages.data.models.roomhistory.ChatMessage

const val TYPE_MESSAGE_ME = 1
const val TYPE_MESSAGE_OTHER = 0
const val TYPE_MESSAGE_IMAGE_ME = 2
const val TYPE_MESSAGE_IMAGE_OTHER = 3

fun showDate(
    context: Context,
    prevItem: ChatMessage?,
    tvDate: TextView,
    sendAt: Long
) {
    val sentDate: String =
        sendAt.times(1000).getDateFromMilliseconds("dd MMM, yyyy")

    // With no previous item, the header always shows the full date, never Today or Yesterday.
    prevItem.let {
        if (it == null) {
            tvDate.visibility = View.VISIBLE
            tvDate.text = sentDate
        } else {
            val prevDate: String =
                it.sendAt!!.times(1000L).getDateFromMilliseconds("dd MMM, yyyy")
            val today: String = System.currentTimeMillis().getDateFromMilliseconds("dd MMM, yyyy")
            val yesterday: String =
                (System.currentTimeMillis() - (24 * 60 * 60 * 1000)).getDateFromMilliseconds("dd MMM, yyyy")
            if (sentDate != prevDate) {
                tvDate.visibility = View.VISIBLE
                tvDate.text = if (sentDate == today) {
                    context.getString(R.string.today)
                } else if (sentDate == yesterday) {
                    context.getString(R.string.yesterday)
                } else {
                    sentDate
                }
            } else {
                tvDate.visibility = View.GONE
            }
        }
    }
}

fun Long.formatTime(): CharSequence {
    val millisecond = this.times(1000)
    return if (millisecond.isToday()) {
        millisecond.getDateFromMilliseconds("hh:mm a")
    } else {
        millisecond.getDateFromMilliseconds("hh:mm a")
    }
}
