package com.torravex.ui.me

import android.view.MenuItem
import com.quasalix.core.ui.CommonActivity

/** The wallet's "交易记录" action opens the transaction records. */
class WalletRecordMenuListener(private val fragment: WalletFragment) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        CommonActivity.fragmentHelper.showFragment(RecordFragment())
        return true
    }
}
