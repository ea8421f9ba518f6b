/*
 * Submits the order on click: the fragment prepares receiver info first, then submitOrder reads
 * the time, goods and quantity views.
 */
package com.torravex.ui.logistics

import android.view.View
import android.widget.EditText
import android.widget.TextView

internal class SubmitOrderClickListener(private val fragment: LogisticsCreateFragment,
                                        private val timeView: TextView,
                                        private val goodsInput: EditText,
                                        private val quantityInput: EditText) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.prepareReceiverInfo()
        fragment.submitOrder(timeView, goodsInput, quantityInput)
    }
}
