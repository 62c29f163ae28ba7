/*
 * Chat helpers for push handling, plan gating, toasts, a one-button dialog and opening images.
 * checkIfPushFromChat first connects the web socket, then reports whether a push payload's room_id
 * matches the room open in MessageRoomFragment. shouldChatEnable sets ChatDelegate's global chat
 * switch from the account plan.
 */
package com.velsalor.messages.utils

import android.app.Application
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import android.widget.Toast
import com.velsalor.messages.R
import com.velsalor.messages.data.ChatDelegate
import com.velsalor.messages.data.network.chatserver.WSConnectionManager
import com.velsalor.messages.views.fragment.MessageRoomFragment
import org.json.JSONObject

object ChatUtil {

    fun checkIfPushFromChat(data: Map<String, String>, application: Application): Boolean {
        // This connects on every call, before parsing, so each push triggers a connection attempt
        // even when its payload is unusable.
        WSConnectionManager.connect(application)
        return try {
            // A missing payload becomes the string "null", which is not a JSON object, so parsing
            // throws and the method returns false.
            val pushObject = JSONObject(data["payload"].toString())
            val roomId = pushObject.get("room_id").toString()
            roomId == MessageRoomFragment.currentRoomId
        } catch (e: Exception) {
            false
        }
    }

    fun shouldChatEnable(accountPlan: String?) {
        // The comparison ignores case: null or any casing of STARTER turns chat off, and every
        // other plan turns it on.
        ChatDelegate.CHAT_ENABLED = 
            accountPlan != null && accountPlan.lowercase() !=
            STARTER.lowercase()
    }

    fun toast(context: Context?, message: String?) {
        if (message.isNullOrEmpty() || context == null) {
            return
        }
        var toastMessage = message
        // Matching ignores case; a host-resolution error is shown as the localized no-connection
        // message instead.
        if (message.contains("unable to resolve host", true)) {
            toastMessage = context.getString(R.string.internet_connection_not_available)
        }
        Toast.makeText(
            context, toastMessage, Toast.LENGTH_SHORT
        ).show()
    }

    fun commonDialog(
        mContext: Context,
        msg: String,
        clickListener: View.OnClickListener
    ) {
        val dialog = Dialog(mContext)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.dialog_common)
        dialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        dialog.window!!.setGravity(Gravity.CENTER)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)

        val tvOk = dialog.findViewById<TextView>(R.id.tv_ok)
        val tvMsg = dialog.findViewById<TextView>(R.id.tv_msg)
        tvMsg.text = msg

        // The dialog is dismissed before the callback runs, and the listener receives the OK view.
        tvOk.setOnClickListener {
            dialog.dismiss()
            clickListener.onClick(tvOk)
        }

        // Back presses and outside taps are blocked, so OK is the only way to close the dialog.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.show()
    }

    /**
     * Any failure, such as a null url or no app able to view images, is swallowed, and nothing
     * happens.
     */
    fun openImage(context: Context, url: String?) {
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(Uri.parse(url), "image/*")
            context.startActivity(intent)
        } catch (ignored: Exception) {
        }
    }
    
}
