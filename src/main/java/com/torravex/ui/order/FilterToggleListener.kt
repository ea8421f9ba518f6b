package com.torravex.ui.order

import android.view.View

/** A tap on the dimmed area around the filter panel closes the panel, as Back does. */
class FilterToggleListener(private val activity: OrderActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.onBackPressed()
    }
}
