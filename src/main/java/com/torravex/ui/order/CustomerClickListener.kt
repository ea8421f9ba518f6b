package com.torravex.ui.order

import android.content.Intent
import android.net.Uri
import android.view.View

/** Dials customer service (the number the about page gives). */
class CustomerClickListener(private val fragment: OrderDetailFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:020-12345678")))
    }
}
