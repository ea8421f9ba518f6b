/*
 * Opens the dialer with the consignee's mobile filled in; nothing happens while the detail has no
 * order loaded.
 */
package com.torravex.ui.order

import android.content.Intent
import android.net.Uri
import android.view.View

/** Dials the buyer (the order's consignee). */
class BuyerClickListener(private val fragment: OrderDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        val order = fragment.order ?: return
        // ACTION_DIAL only fills in the number; the user still places the call.
        fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + order.consigneeMobile)))
    }
}
