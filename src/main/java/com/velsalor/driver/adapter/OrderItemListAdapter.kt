/*
 * Shows an order's items as a checklist and tracks which rows the driver has ticked. Each row's
 * holder draws the quantity and name, then mirrors and toggles that row's entry in the
 * adapter-wide selectedMap. Every tap reports the new number of ticked rows to
 * orderItemSelectedListener.
 */
package com.velsalor.driver.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.velsalor.driver.R
import com.velsalor.driver.model.orderdetail.OrderItem

class OrderItemListAdapter(
    private val mContext: Context,
    private val orderItems: List<OrderItem>
) :
    RecyclerView.Adapter<OrderItemListAdapter.MyViewHolder>() {


    var orderItemSelectedListener: OrderItemSelectedListener? = null
    /**
     * Keys are adapter positions and the values are always true, so the map's size is the count of
     * ticked rows and a missing key means the row is unticked.
     */
    val selectedMap = HashMap<Int, Boolean>()

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val tvItemQty: TextView = itemView.findViewById(R.id.tv_item_count)
        private val tvItemName: TextView = itemView.findViewById(R.id.tv_name)
        private val checkBox: ImageView = itemView.findViewById(R.id.iv_check_box)


        fun bind(position: Int, orderData: OrderItem) {
            val quantity = orderData.quantity
            tvItemQty.text = "${quantity}x"
            // Quantities above one are bold, so "3x" is bold and "1x" is normal. The typeface is
            // set in both branches because holders are reused across rows.
            if (quantity > 1) {
                tvItemQty.setTypeface(null, Typeface.BOLD)
            } else {
                tvItemQty.setTypeface(null, Typeface.NORMAL)
            }

            // The name is parsed as HTML, and a null name shows as empty text.
            tvItemName.text = Html.fromHtml(orderData.name ?: "")

            // The icon is set from the map on every bind, because a recycled holder would
            // otherwise keep the tick of the row it showed before.
            if (!selectedMap.containsKey(position)) {
                checkBox.setImageResource(R.drawable.ic_not_check)
                selectedMap.remove(position)
            } else {
                checkBox.setImageResource(R.drawable.ic_check)
                selectedMap[position] = true
            }

            // Toggles the entry for the position captured at bind time and redraws the icon
            // directly, without notifying the adapter.
            itemView.setOnClickListener {
                if (selectedMap.containsKey(position)) {
                    checkBox.setImageResource(R.drawable.ic_not_check)
                    selectedMap.remove(position)
                } else {
                    checkBox.setImageResource(R.drawable.ic_check)
                    selectedMap[position] = true
                }
                orderItemSelectedListener?.onItemSelected(selectedMap.size)
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val orderItemView = LayoutInflater.from(mContext).inflate(R.layout.order_item_pickup_check, parent, false)

        return MyViewHolder(orderItemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.bind(position, orderItems[position])

    }

    override fun getItemCount() = orderItems.size

    interface OrderItemSelectedListener {
        fun onItemSelected(selectedItemCount: Int)
    }

}
