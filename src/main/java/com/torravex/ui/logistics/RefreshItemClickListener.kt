package com.torravex.ui.logistics

import android.view.View
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class RefreshItemClickListener(private val fragment: LogisticsCreateFragment,
                                        private val adapter: LogisticsCreateFragment.HalfWaysAdapter,
                                        private val b: Ref.ObjectRef<TextView>,
                                        private val c: Ref.ObjectRef<TextView>,
                                        private val position: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Opens the picker for this row's two text views, then redraws the row at position.
        fragment.showTimePicker(b.element, c.element)
        adapter.notifyItemChanged(position)
    }
}
