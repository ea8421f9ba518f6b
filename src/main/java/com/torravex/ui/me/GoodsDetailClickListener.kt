/*
 * Click handler that opens a GoodsDetailFragment only when LoginGate.check() returns true;
 * otherwise the click does nothing here.
 */
package com.torravex.ui.me

import android.view.View
import com.quasalix.core.ui.CommonActivity
import com.torravex.ui.shop.GoodsDetailFragment
import com.torravex.ui.shop.LoginGate

object GoodsDetailClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        if (LoginGate.check()) {
            CommonActivity.showFragment(GoodsDetailFragment())
        }
    }
}
