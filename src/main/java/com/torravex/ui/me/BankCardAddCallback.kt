package com.torravex.ui.me

import android.widget.Toast
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication

/**
 * Ends the binding: in withdraw mode (1) the page offers "提现" next, otherwise it closes. An error
 * is shown and the page stays.
 */
class BankCardAddCallback(private val fragment: BankCardCodeFragment) : ResultCallback {
    override fun onResult(error: String?) {
        if (!error.isNullOrEmpty()) {
            Toast.makeText(HsbApplication.instance, error, Toast.LENGTH_SHORT).show()
            return
        }
        Toast.makeText(HsbApplication.instance, "银行卡绑定成功", Toast.LENGTH_SHORT).show()
        if (fragment.mode == 1) fragment.onWithdraw() else fragment.commonActivity?.handleBackPress()
    }
}
