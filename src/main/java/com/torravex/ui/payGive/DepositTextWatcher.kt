/*
 * Recomputes the create form's balance after each deposit edit through the order package's
 * showBalance; TotalTextWatcher does the same for the total field.
 */
package com.torravex.ui.payGive

import android.text.Editable
import android.text.TextWatcher
import com.torravex.ui.order.showBalance

/** Keeps the balance (total − deposit) in step with the deposit typed. */
class DepositTextWatcher(private val fragment: CreateFrament) : TextWatcher {
    /**
     * Only the finished text matters, so these two hooks stay empty.
     */
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(s: Editable?) {
        showBalance(fragment.totalEdit, fragment.depositEdit, fragment.balanceText)
    }
}
