package com.torravex.ui.me

import android.app.Activity
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.util.QrCodeHelper

/** Back from the code page closes the soft keyboard first; the page then closes as usual. */
class BankCardCodeBackHandler(private val fragment: BankCardCodeFragment) : BaseActivity.BackPressListener {
    override fun consumeBackPress(current: Activity): Boolean {
        QrCodeHelper.hideKeyboard(fragment.view)
        return false
    }
}
