package com.torravex.ui.order

import android.text.Editable
import android.text.TextWatcher

/** Keeps the adjusted balance (total − deposit) in step with the deposit typed. */
class DepositTextWatcher(private val fragment: OrderUpdatePriceFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        showBalance(fragment.targetTotalEdit, fragment.targetDepositEdit, fragment.targetBalanceText)
    }
}
