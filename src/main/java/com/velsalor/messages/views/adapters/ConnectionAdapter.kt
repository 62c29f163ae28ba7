package com.velsalor.messages.views.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.velsalor.messages.R
import com.velsalor.messages.data.models.user.Connection
import java.util.Locale

class ConnectionAdapter(
    private val context: Context,
    private val items: List<Connection>
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {

    /**
     * Starts as a copy of every connection; the row count and binding always read this list, never
     * items, so the rows shown are the current filter result.
     */
    private var filteredItems: List<Connection> = ArrayList(this.items)
    var itemClickListener: OnItemClickListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.row_connections_dropdown_item, parent, false)
        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return filteredItems.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is MyViewHolder) {
            val item: Connection = filteredItems[position]
            holder.bind(
                item,
                itemClickListener
            )
        }
    }

    interface OnItemClickListener {
        fun onItemClick()
    }

    // filter
    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence): FilterResults {
                val charString = constraint.toString()
                // An empty query shows every connection. Otherwise the match is a case-insensitive
                // substring test, and a connection with a null name never matches.
                // This runs on a worker thread: the rows keep their list until publishResults.
                val filtered = if (charString.isEmpty()) {
                    items
                } else {
                    items.filter {
                        it.name?.lowercase(Locale.ROOT)
                            ?.contains(charString.lowercase(Locale.ROOT)) ?: false
                    }
                }

                val filterResults = FilterResults()
                filterResults.values = filtered
                return filterResults
            }

            override fun publishResults(constraint: CharSequence, results: FilterResults) {
                // Replaces the shown list with the filter result, then redraws every row.
                filteredItems = results.values as MutableList<Connection>
                notifyDataSetChanged()
            }
        }
    }

    class MyViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        fun bind(connection: Connection, itemClickListener: OnItemClickListener?) {
            // A null name is shown as empty text.
            itemView.findViewById<TextView>(R.id.tv_connection_name).text =
                connection.name.let {
                    it?.trim() ?: ""
                }
            MessageAdapterUtil.setConnectionPhoto(
                itemView,
                connection.imageUrl,
                connection.name,
                connection.online
            )
            itemView.setOnClickListener {
                // onItemClick passes no argument. The listener can only tell which connection was
                // tapped by its selected flag, so the flag is set before the callback runs.
                connection.isSelected = true
                itemClickListener?.onItemClick()
            }
        }
    }
}
