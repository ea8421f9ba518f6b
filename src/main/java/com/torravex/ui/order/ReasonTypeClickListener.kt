package com.torravex.ui.order

import android.view.View

/** Opens the reason picker (made on first use); the pick shows in the reason row. */
class ReasonTypeClickListener(private val fragment: OrderUpdatePriceFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.reasonPicker == null) {
            fragment.reasonPicker = ReasonPicker(fragment.context!!) { reason -> fragment.reasonTypeText.text = reason.name }
        }
        fragment.reasonPicker.show()
    }
}
