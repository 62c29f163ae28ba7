/*
 * Shows a centered, titleless confirmation dialog with a message and up to two buttons. A null
 * button text hides that button. Back presses and outside touches are ignored, so only a visible
 * button closes the dialog.
 */
package com.velsalor.driver.util

import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import com.velsalor.driver.R

fun showCustomDialog(context: Context, positiveText: String?, negativeText: String?, msg : String, positiveClickListener: View.OnClickListener?, negativeClickListener: View.OnClickListener?) {
    val dialog = Dialog(context)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    dialog.setContentView(R.layout.dialog_confirmation)
    dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
    dialog.window!!.setGravity(Gravity.CENTER)
    dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
    val yesView: TextView = dialog.findViewById(R.id.tv_yes)
    val noView: TextView = dialog.findViewById(R.id.tv_no)
    val msgView: TextView = dialog.findViewById(R.id.tv_msg)
    if(positiveText == null){
        yesView.visibility = View.GONE
    }else{
        yesView.text = positiveText
    }
    if(negativeText == null){
        noView.visibility = View.GONE
    }else{
        noView.text = negativeText
    }
    msgView.text = msg
    // Each button dismisses the dialog first and then calls its optional listener. A null listener
    // makes the button only close the dialog.
    yesView.setOnClickListener {
        dialog.dismiss()
        positiveClickListener?.onClick(it)
    }
    noView.setOnClickListener {
        dialog.dismiss()
        negativeClickListener?.onClick(it)
    }
    dialog.setCancelable(false)
    dialog.setCanceledOnTouchOutside(false)
    dialog.show()
}
