/*
 * Shows a full-screen dialog that slides in from the bottom and reports a failed order scan. Its
 * scan-again text closes the dialog and then hands the tapped view to the caller's listener. The
 * back arrow only closes the dialog.
 */
package com.velsalor.driver.orderscanner

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.velsalor.driver.DeliveryListActivity
import com.velsalor.driver.R

class OrderScanFailedDialog(
    activity: DeliveryListActivity,
    private val scanAgainClickListener: View.OnClickListener
) : Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.windowAnimations = R.style.PauseDialogAnimationBottomToUp
        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.order_scan_failed_layout)

        val tvScanAgain: TextView = findViewById(R.id.tv_scan_again)
        val ivBack: ImageView = findViewById(R.id.iv_back)

        tvScanAgain.setOnClickListener {
            // The dialog is dismissed before the listener runs, so any follow-up action starts
            // with the dialog already closing.
            dismiss()
            scanAgainClickListener.onClick(tvScanAgain)
        }

        ivBack.setOnClickListener {
            dismiss()
        }


    }
}
