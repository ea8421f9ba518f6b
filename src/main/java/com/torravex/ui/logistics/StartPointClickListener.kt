/*
 * Pushes the sender address picker; it is created and titled only on the first click, and later
 * clicks push that same instance.
 */
package com.torravex.ui.logistics

import android.view.View
import com.quasalix.core.ui.CommonActivity

internal class StartPointClickListener(private val fragment: LogisticsCreateFragment) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.senderAddressSelect == null) {
            fragment.senderAddressSelect = LogisticsAddressSelectFragment()
            fragment.senderAddressSelect!!.title = "起点地址"
        }
        CommonActivity.fragmentHelper.pushFragment(fragment.senderAddressSelect!!)
    }
}
