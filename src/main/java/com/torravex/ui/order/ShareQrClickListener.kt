/*
 * Builds a one-key share with a fixed title and the order number, attaches the QR bitmap saved as
 * a PNG when one exists, then opens the share panel.
 */
package com.torravex.ui.order

import android.view.MenuItem
import cn.sharesdk.onekeyshare.OnekeyShare
import com.quasalix.core.util.QrCodeHelper
import com.torravex.AppConfig
import java.io.File

/** Shares the order's pay QR code as an image. */
class ShareQrClickListener(private val fragment: OrderQrCodeFragment) : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        val share = OnekeyShare()
        share.setTitle("付即送")
        share.setText("订单 " + fragment.order.orderNum + " 扫码付款")
        fragment.qrBitmap?.let {
            // The name carries the order id, so each order always uses the same file path.
            val path = AppConfig.instance.getFileDir() + File.separator + "qr_" + fragment.order.id + ".png"
            QrCodeHelper.saveBitmap(it, path)
            share.setImagePath(path)
        }
        share.show(fragment.context)
        return true
    }
}
