package com.torravex.ui.payGive

import android.view.View

/** While the search box has focus, the search history shows over the goods. */
class FocusChangeListener(private val activity: CreateGoodsActivity) : View.OnFocusChangeListener {
    override fun onFocusChange(v: View?, hasFocus: Boolean) {
        if (hasFocus) {
            activity.historyLayout.visibility = View.VISIBLE
            activity.historyAdapter.loadData()
        }
    }
}
