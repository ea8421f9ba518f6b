package com.torravex.ui.me

import android.widget.Toast
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication

/** A code that checks out binds the card; a wrong one or an error is shown. */
class BankCardCodeCheckCallback(private val fragment: BankCardCodeFragment) : ResultCallback2<Boolean>() {
    override fun onResult(error: String?, data: Boolean?) {
        when {
            !error.isNullOrEmpty() -> Toast.makeText(HsbApplication.instance, error, Toast.LENGTH_SHORT).show()
            data == false -> Toast.makeText(HsbApplication.instance, "验证码不正确", Toast.LENGTH_SHORT).show()
            else -> fragment.bindCard()
        }
    }
}
