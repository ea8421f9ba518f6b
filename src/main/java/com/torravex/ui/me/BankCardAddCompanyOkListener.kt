package com.torravex.ui.me

import android.view.View

/** A company account is not bound in the app: OK closes the notice page. */
class BankCardAddCompanyOkListener(private val fragment: BankCardAddCompanyFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.commonActivity?.handleBackPress()
    }
}
