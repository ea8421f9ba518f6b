package com.torravex.ui.order

import android.view.View
import com.quasalix.core.ui.CommonActivity
import com.torravex.ui.payGive.CreateGoodsPersonalFragment

/**
 * Edits the goods of the adjusted order's delivery copy in a screen of its own; the goods row is
 * read back when the adjustment resumes.
 */
class GoodsClickListener(private val fragment: OrderUpdatePriceFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val delivery = fragment.updateParam.deliveryOrdern ?: return
        CommonActivity.fragmentHelper.pushFragment(CreateGoodsPersonalFragment(delivery))
    }
}
