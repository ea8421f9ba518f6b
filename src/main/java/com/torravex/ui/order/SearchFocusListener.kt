package com.torravex.ui.order

import android.view.View

/** While the search box has focus, the search history shows over the results. */
class SearchFocusListener(private val activity: OrderSearchActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            activity.historyLayout.visibility = View.VISIBLE
            activity.historyAdapter.loadData()
        }
    }
}
