package com.torravex.ui.order

import android.support.v7.widget.SearchView

/** Closing the search box closes the history overlay; the box then closes as usual. */
class SearchCloseListener(private val activity: OrderSearchActivity) : SearchView.OnCloseListener {
    override fun onClose(): Boolean {
        activity.doSearch(false, null)
        return false
    }
}
