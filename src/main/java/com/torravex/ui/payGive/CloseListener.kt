package com.torravex.ui.payGive

import android.support.v7.widget.SearchView

/** Closing the search box closes the history overlay; the box then closes as usual. */
class CloseListener(private val activity: CreateGoodsActivity) : SearchView.OnCloseListener {
    override fun onClose(): Boolean {
        activity.doSearch(false, null)
        return false
    }
}
