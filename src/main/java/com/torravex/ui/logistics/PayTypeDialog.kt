/*
 * A two-option dialog that records which pay-type button was tapped and then closes; callers read
 * the result with getPayType(). Each button click stores code 1 or 2 and dismisses the dialog.
 * Clicks from any other view leave the stored value unchanged.
 */
package com.torravex.ui.logistics

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton

import com.quasalix.core.ui.dialog.BaseDialog
import com.quasalix.core.ui.widget.RadioLayout
import com.torravex.R

class PayTypeDialog(context: Context) : BaseDialog(context), View.OnClickListener {

    /**
     * Defaults to allPayType, so closing without a tap reports 1.
     */
    private var payType = allPayType

    private var containerLayout: LinearLayout? = null

    private var radioLayout: RadioLayout? = null

    private var allPayButton: RadioButton? = null

    private var delayPayButton: RadioButton? = null

    init {
        setContentView(R.layout.logistics_paytype_select_dialog)

        initViews()
    }

    private fun initViews() {
        containerLayout = findViewById(R.id.llChooseCard) as LinearLayout
        radioLayout = findViewById(R.id.payTypeRG) as RadioLayout
        allPayButton = findViewById(R.id.rbAllPay) as RadioButton
        delayPayButton = findViewById(R.id.rbDelayPay) as RadioButton
        // Both buttons share this dialog as their listener, and onClick tells them apart by view
        // id.
        allPayButton!!.setOnClickListener(this)
        delayPayButton!!.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.rbAllPay) {
            payType = allPayType
            dismiss()
        } else if (v.id == R.id.rbDelayPay) {
            payType = delayPayType
            dismiss()
        }
    }

    /**
     * Returns 2 only if the delay-pay button was the last one tapped; otherwise it returns 1.
     */
    fun getPayType(): Int {
        return payType
    }

    companion object {
        // pay type codes reported by getPayType()
        private var allPayType = 1
        private var delayPayType = 2
    }
}
