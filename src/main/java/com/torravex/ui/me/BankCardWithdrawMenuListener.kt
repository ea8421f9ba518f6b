package com.torravex.ui.me

import android.view.MenuItem
import com.quasalix.core.ui.CommonActivity

/** Once the card is bound in withdraw mode, "提现" goes on to the withdrawal. */
class BankCardWithdrawMenuListener(private val fragment: BankCardCodeFragment) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        CommonActivity.fragmentHelper.showFragment(CashFragment())
        return true
    }
}
