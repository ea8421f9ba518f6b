package com.torravex.ui.me

import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication

/** A code that checks out goes on to setting the password with it; a wrong one is shown. */
class SetTraPwdCodeCallback(private val fragment: SetTraPwdCodeFragment, private val code: String) : ResultCallback2<Boolean>() {
    override fun onResult(error: String?, data: Boolean?) {
        ProgressDialog.dismiss()
        when {
            !error.isNullOrEmpty() -> Toast.makeText(HsbApplication.instance, error, Toast.LENGTH_SHORT).show()
            data == false -> Toast.makeText(HsbApplication.instance, "验证码不正确", Toast.LENGTH_SHORT).show()
            else -> CommonActivity.fragmentHelper.showFragment(SetTraPwdFragment(code, false))
        }
    }
}
