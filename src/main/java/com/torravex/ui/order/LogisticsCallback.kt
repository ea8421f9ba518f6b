package com.torravex.ui.order

import com.quasalix.core.util.ResultCallback2
import com.torravex.model.OrderEntity

/** The order half of the logistics screen: the consignee's name, mobile and address. */
class LogisticsCallback(private val fragment: OrderLogisticsFragment) : ResultCallback2<OrderEntity>() {
    override fun onResult(error: String?, data: OrderEntity?) {
        if (data == null || fragment.isViewDestroyed) return
        fragment.order = data
        fragment.nameView.text = data.consigneeName
        fragment.mobileView.text = data.consigneeMobile
        fragment.addressView.text = data.consigneeAddress
    }
}
