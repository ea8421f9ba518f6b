package com.torravex.ui.payGive

import android.view.View
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.model.OrderEntity
import com.torravex.ui.order.OrderDetailFragment
import com.torravex.ui.order.OrderQrCodeFragment

/**
 * Ends the order creation: on success the form gives way to the success panel, whose buttons open
 * the new order's detail or its pay QR code for the buyer. An error is shown and the form stays.
 */
class CreateOrderCallback(private val fragment: CreateFrament) : ResultCallback2<OrderEntity>() {
    override fun onResult(error: String?, data: OrderEntity?) {
        ProgressDialog.dismiss()
        if (!error.isNullOrEmpty() || data == null) {
            Toast.makeText(HsbApplication.instance, error, Toast.LENGTH_SHORT).show()
            return
        }
        HsbApplication.instance.payGiveManager.selectedGoods.clear()
        if (fragment.isViewDestroyed) return
        fragment.successLayout.visibility = View.VISIBLE
        fragment.detailButton.setOnClickListener {
            CommonActivity.fragmentHelper.showFragment(OrderDetailFragment(data.id))
        }
        fragment.shareButton.setOnClickListener {
            CommonActivity.fragmentHelper.showFragment(OrderQrCodeFragment(data, HsbApplication.instance.orderManager.getPayUrl(data)))
        }
    }
}
