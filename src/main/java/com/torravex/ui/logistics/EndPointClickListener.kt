/*
 * Creates a new LogisticsAddressSelectFragment titled for the end point on every click, stores it
 * on the fragment and pushes it.
 */
package com.torravex.ui.logistics

import android.view.View
import com.quasalix.core.ui.CommonActivity

internal class EndPointClickListener(private val fragment: LogisticsCreateFragment,
                                     private val index: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.receiverAddressSelect = LogisticsAddressSelectFragment()
        fragment.receiverAddressSelect!!.title = "终点地址"
        // Index 2 preselects position 1, since one is subtracted.
        fragment.receiverAddressSelect!!.selectedPosition = index - 1
        CommonActivity.fragmentHelper.pushFragment(fragment.receiverAddressSelect!!)
    }
}
