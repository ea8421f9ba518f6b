package com.torravex.ui.me

import android.view.View
import android.widget.CompoundButton

/** The toggle opens and closes the balance breakdown (available and locked). */
class MeBalanceToggleListener(private val activity: MeActivity) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        activity.moneyLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
    }
}
