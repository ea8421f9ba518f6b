package com.torravex.ui.order

import android.view.View
import com.quasalix.core.ui.CommonActivity

/** Opens the price adjustment of the order shown. */
class UpdateClickListener(private val fragment: OrderDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val order = fragment.order ?: return
        CommonActivity.fragmentHelper.showFragment(OrderUpdatePriceFragment(order))
    }
}
