package com.torravex.ui.order

import android.view.MenuItem
import com.quasalix.core.ui.CommonActivity
import com.torravex.HsbApplication

/** The share action of a new order opens its pay QR code for the buyer. */
class ShareClickListener(private val fragment: OrderDetailFragment) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val order = fragment.order ?: return true
        CommonActivity.fragmentHelper.showFragment(OrderQrCodeFragment(order, HsbApplication.instance.orderManager.getPayUrl(order)))
        return true
    }
}
