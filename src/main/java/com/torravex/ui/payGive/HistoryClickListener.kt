package com.torravex.ui.payGive

import android.view.View

/** A tap on the history overlay outside its list closes it without searching. */
class HistoryClickListener(private val activity: CreateGoodsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.doSearch(false, null)
    }
}
