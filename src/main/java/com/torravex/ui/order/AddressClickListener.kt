package com.torravex.ui.order

import android.view.View
import com.quasalix.core.ui.CommonActivity

/** The consignee row and the logistics button open the order's logistics steps. */
class AddressClickListener(private val fragment: OrderDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val order = fragment.order ?: return
        CommonActivity.fragmentHelper.showFragment(OrderLogisticsFragment(order.id))
    }
}
