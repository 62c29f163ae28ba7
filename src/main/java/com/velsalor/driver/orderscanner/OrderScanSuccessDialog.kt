/*
 * Shows the outcome of looking up a scanned order number in the delivery list activity. When the
 * activity finds a matching delivery, the success panel lists only that delivery using the
 * activity's adapter. Tapping a state change on that row reveals a progress overlay. When no
 * delivery matches, the failed panel is shown instead. The dialog closes on the back arrow or when
 * newDataArrived is called.
 */
package com.velsalor.driver.orderscanner

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.velsalor.driver.DeliveryListActivity
import com.velsalor.driver.R
import com.velsalor.driver.data.Delivery

class OrderScanSuccessDialog(
    private val orderNumber: String,
    val activity: DeliveryListActivity
) : Dialog(activity, android.R.style.Theme_Material_Light_NoActionBar) {

    private var adapter: DeliveryListActivity.OrderListAdapter? = null
    /**
     * This is kept as a field so the adapter callback can show it after onCreate has returned.
     */
    private var clProgress: ConstraintLayout? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val params: WindowManager.LayoutParams? = window?.attributes
        params?.windowAnimations = R.style.PauseDialogAnimationBottomToUp
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.order_scan_success_layout)

        val clSuccessContainer: ConstraintLayout = findViewById(R.id.cl_found_success_container)
        val clFailedContainer: ConstraintLayout = findViewById(R.id.cl_found_failed_container)
        val ivBack: ImageView = findViewById(R.id.iv_back)
        clProgress = findViewById(R.id.cl_progress)

        ivBack.setOnClickListener {
            dismiss()
        }

        // A null result means the activity has no delivery for this number, which selects the
        // failed panel.
        val order: Delivery? = activity.hasItem(orderNumber)

        if (order != null) {
            clSuccessContainer.visibility = View.VISIBLE
            setupRecyclerView(activity, this, orderNumber, order)
        } else {
            clFailedContainer.visibility = View.VISIBLE
        }

        val tvOrderNumberSuccess = findViewById<TextView>(R.id.tv_order_number_success)

        val tvOrderNumberFailed = findViewById<TextView>(R.id.tv_order_number_failed)

        // Both labels are filled whatever the outcome, but only the label in the visible panel is
        // seen.
        tvOrderNumberSuccess.text = context.getString(R.string.Order_ID_colon) + " " + orderNumber
        tvOrderNumberFailed.text = context.getString(R.string.Scanned_ID_colon) + " " + orderNumber
    }

    private fun setupRecyclerView(activity: DeliveryListActivity, dialog: Dialog, orderNumber: String, order: Delivery) {
        // The adapter is taken from the activity, and its items are replaced with a one-element
        // list holding only the found order.
        adapter = activity.newAdapter
        adapter?.setItems(arrayListOf(order))
        val recyclerView = dialog.findViewById<RecyclerView>(R.id.order_list)
        recyclerView.setHasFixedSize(true)
        recyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
        adapter?.let { recyclerView.adapter = it }
        adapter?.let {
            // A state change tap only shows the progress overlay; the dialog stays open until
            // newDataArrived dismisses it.
            it.setOrderStateChangeClickedListener(object :  OrderStateChangeClickedListener {
                override fun onStateChangeClicked() {
                    clProgress?.visibility = View.VISIBLE
                }
            })
        }
    }

    fun newDataArrived() {
        dismiss()
    }

}
