package com.torravex.ui.order

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/** Keeps the adjusted balance (total − deposit) in step with the total typed. */
class TotalTextWatcher(private val fragment: OrderUpdatePriceFragment) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        showBalance(fragment.targetTotalEdit, fragment.targetDepositEdit, fragment.targetBalanceText)
    }
}

/**
 * The balance due after the deposit: total − deposit, two decimals; empty while either field has
 * no number.
 */
fun showBalance(totalView: TextView, depositView: TextView, balanceView: TextView) {
    val total = totalView.text.toString().toFloatOrNull()
    val deposit = depositView.text.toString().toFloatOrNull()
    balanceView.text = if (total == null || deposit == null) "" else String.format("%.2f", total - deposit)
}
