/*
 * Passes the order button's tap straight to the create form's submit.
 */
package com.torravex.ui.payGive

import android.view.View

class OrderOkClickListener(private val fragment: CreateFrament) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.submit()
    }
}
