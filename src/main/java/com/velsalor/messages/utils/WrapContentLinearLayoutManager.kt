package com.velsalor.messages.utils

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * MessageBoxAdapter grows its list at once but posts the insert notification, so a layout in
 * between can see more items than were notified. That layout pass is skipped instead of crashing.
 */
class WrapContentLinearLayoutManager(context: Context?) : LinearLayoutManager(context) {
    override fun onLayoutChildren(recycler: RecyclerView.Recycler?, state: RecyclerView.State?) {
        try {
            super.onLayoutChildren(recycler, state)
        } catch (e: IndexOutOfBoundsException) {
            e.localizedMessage.logError()
        }
    }
}
