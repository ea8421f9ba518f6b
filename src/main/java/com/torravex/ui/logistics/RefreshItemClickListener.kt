package com.torravex.ui.logistics

import android.view.View
import android.widget.TextView

internal class RefreshItemClickListener(private val fragment: LogisticsCreateFragment,
                                        private val adapter: LogisticsCreateFragment.HalfWaysAdapter,
                                        private val b: TextView,
                                        private val c: TextView,
                                        private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Opens the picker for this row's two text views, then redraws the row at position.
        fragment.showTimePicker(b, c)
        adapter.notifyItemChanged(position)
    }
}
