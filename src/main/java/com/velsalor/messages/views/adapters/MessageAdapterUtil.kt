/*
 * Fills a chat row's avatar area and date label from message data. setConnectionPhoto first hides
 * every avatar view, then makes one variant visible: a broadcast icon, a photo loaded with Glide,
 * the name's initials, or an empty placeholder. The online badge is decided separately at the end.
 * setTime turns a seconds timestamp into a label using the Long extensions isToday and
 * getDateFromMilliseconds.
 */
package com.velsalor.messages.views.adapters

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.velsalor.messages.R
import com.velsalor.messages.utils.logError

class MessageAdapterUtil {
    companion object {
        fun setConnectionPhoto(view: View, imageUrl: String?, name: String?, isOnline: Boolean) {
            try {
                val receiverImage = view.findViewById<ImageView>(R.id.iv_receiver)
                val placeHolderLayout = view.findViewById<ConstraintLayout>(R.id.cl_iv_place_holder)
                val placeHolderTV = view.findViewById<TextView>(R.id.tv_receiver_iv_place_holder)
                val carImage = view.findViewById<ImageView>(R.id.iv_car)
                val onlineStatusLayout = view.findViewById<ConstraintLayout>(R.id.cl_online_status)

                // Rows are recycled, so every view is hidden first. Otherwise a view shown for a
                // previous item would stay visible next to the new variant.
                placeHolderLayout?.visibility = View.INVISIBLE
                receiverImage?.visibility = View.INVISIBLE
                placeHolderTV?.visibility = View.INVISIBLE
                carImage?.visibility = View.INVISIBLE
                onlineStatusLayout.visibility = View.INVISIBLE

                // Only both values being null counts as a broadcast. An empty string does not
                // match here and falls through to the later checks, so an empty url with a null
                // name ends in the blank placeholder.
                if (imageUrl == null && name == null) {
                    //check if it is a broadcast
                    placeHolderLayout?.visibility = View.VISIBLE
                    carImage?.visibility = View.VISIBLE
                    carImage?.setImageResource(R.drawable.ic_broadcast)
                    placeHolderLayout.background = ContextCompat.getDrawable(view.context, R.drawable.driver_image_place_holder_bg_green)
                } else if (!imageUrl.isNullOrEmpty()) {
                    receiverImage?.visibility = View.VISIBLE
                    Glide.with(view.context).load(imageUrl)
                        .placeholder(R.drawable.baseline_account_circle_24).into(receiverImage)
                } else if (!name.isNullOrEmpty()) {
                    placeHolderLayout.background = ContextCompat.getDrawable(view.context, R.drawable.driver_image_place_holder_bg)
                    placeHolderLayout?.visibility = View.VISIBLE
                    placeHolderTV?.visibility = View.VISIBLE
                    // Initials example: "ana maria" gives "AM", "bo" gives "BO" and "x" gives "X".
                    // With more than two words, only the first two words count.
                    val splitName = name.trim().split(" ")
                    var firstTwoName = ""
                    if (splitName.size > 1) {
                        firstTwoName = splitName[0].take(1).uppercase() + splitName[1].take(1).uppercase()
                    } else if (splitName[0].length > 1) {
                        firstTwoName = splitName[0].take(2).uppercase()
                    } else {
                        firstTwoName = splitName[0].take(1).uppercase()
                    }

                    firstTwoName = firstTwoName.replaceFirstChar { it.uppercase() }
                    placeHolderTV.text = firstTwoName
                } else {
                    placeHolderLayout?.visibility = View.VISIBLE
                    placeHolderTV?.visibility = View.VISIBLE
                    placeHolderTV.text = ""
                }

                if (isOnline) onlineStatusLayout.visibility = View.VISIBLE

            } catch (e: Exception) {
                e.localizedMessage.logError()
            }
        }

        fun setTime(itemView: View, sendAt: Int?) {
            val dateText = itemView.findViewById<TextView>(R.id.tv_date)
            // sendAt is in seconds, so 1700000000 becomes 1700000000000 ms. Today's messages get
            // an "hh:mm a" time and older ones get "dd/MM/yy". A null sendAt leaves the label's
            // existing text as it is.
            sendAt?.toLong()?.times(1000)?.let { millisecond ->
                dateText.text = if (millisecond.isToday()) {
                    millisecond.getDateFromMilliseconds("hh:mm a")
                } else {
                    millisecond.getDateFromMilliseconds("dd/MM/yy")
                }
            }
        }
    }

}
