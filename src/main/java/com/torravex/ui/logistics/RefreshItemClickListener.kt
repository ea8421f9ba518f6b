/*
 * Opens the fragment's time picker for one row's time views, then asks the adapter to rebind that
 * row.
 */
package com.torravex.ui.logistics

import android.view.View
import android.widget.TextView

internal class RefreshItemClickListener(private val fragment: LogisticsCreateFragment,
                                        private val adapter: LogisticsCreateFragment.HalfWaysAdapter,
                                        private val timeView: TextView,
                                        private val timeNoteView: TextView,
                                        private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.showTimePicker(timeView, timeNoteView)
        // Only the row at position is rebound, not the whole list.
        adapter.notifyItemChanged(position)
    }
}
