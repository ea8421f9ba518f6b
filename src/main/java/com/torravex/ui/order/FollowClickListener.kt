package com.torravex.ui.order

import android.content.Intent
import android.net.Uri
import android.view.View

/** Follows up a delivery step by dialling the consignee's mobile shown on the screen. */
class FollowClickListener(private val fragment: OrderLogisticsFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + fragment.mobileView.text)))
    }
}
