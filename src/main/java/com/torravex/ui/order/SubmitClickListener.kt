/*
 * Hands the submit button's tap to the price fragment's submit.
 */
package com.torravex.ui.order

import android.view.View

class SubmitClickListener(private val fragment: OrderUpdatePriceFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.submit()
    }
}
