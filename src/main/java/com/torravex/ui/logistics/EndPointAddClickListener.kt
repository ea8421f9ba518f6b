/*
 * Opens a new destination address picker each click, storing it in the fragment's
 * receiverAddressSelect before pushing it.
 */
package com.torravex.ui.logistics

import android.view.View
import com.quasalix.core.ui.CommonActivity

internal class EndPointAddClickListener(private val fragment: LogisticsCreateFragment,
                                        private val index: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        fragment.receiverAddressSelect = LogisticsAddressSelectFragment()
        fragment.receiverAddressSelect!!.title = "终点地址"
        // index counts from 1, so index 1 preselects position 0.
        fragment.receiverAddressSelect!!.selectedPosition = index - 1
        CommonActivity.fragmentHelper.pushFragment(fragment.receiverAddressSelect!!)
    }
}
