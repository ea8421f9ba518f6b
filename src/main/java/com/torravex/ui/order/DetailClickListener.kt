/*
 * Packs up to two strings, the goods and then the description, into OrderGoodsFragment's
 * arguments, where GoodsAdapterCallback reads them back under goodsKey.
 */
package com.torravex.ui.order

import android.os.Bundle
import android.view.View
import com.quasalix.core.ui.CommonActivity

/** Shows the order's goods (the delivery order's goods and description) as a list. */
class DetailClickListener(private val fragment: OrderDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val order = fragment.order ?: return
        val goods = ArrayList<String>()
        // A missing delivery order, or a null goods or description, is left out, so the list can
        // be empty.
        order.deliveryOrdern?.let { delivery ->
            delivery.goods?.let { goods.add(it) }
            delivery.desc?.let { goods.add(it) }
        }
        val goodsFragment = OrderGoodsFragment()
        val arguments = Bundle()
        arguments.putStringArrayList(GoodsAdapterCallback.goodsKey, goods)
        goodsFragment.arguments = arguments
        CommonActivity.fragmentHelper.showFragment(goodsFragment)
    }
}
