package com.torravex.ui.payGive

import android.view.View
import com.torravex.HsbApplication
import com.torravex.model.StoreOutParam

/** Adds the ticked goods (one of each) to the order's store goods and returns to the form. */
class OkClickListener(private val activity: CreateGoodsActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val adapter = activity.goodsAdapter as GoodsListAdapter
        for (goods in adapter.checked) {
            val item = StoreOutParam.GoodsItem()
            item.itemQuantity = 1
            item.productDetail = goods.productDetail
            item.displayKeys = goods.displayKeys
            HsbApplication.instance.payGiveManager.selectedGoods.add(item)
        }
        activity.finish()
    }
}
