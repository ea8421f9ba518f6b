/*
 * When the services dialog closes, rewrites serviceView from the fragment's additionalRequests
 * list.
 */
package com.torravex.ui.logistics

import android.content.DialogInterface
import android.widget.TextView

internal class ServiceNameDismissListener(private val fragment: LogisticsCreateFragment,
                                          private val serviceView: TextView) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface?) {
        // With no requests the text is cleared so the hint shows.
        if (fragment.additionalRequests.size == 0) {
            serviceView.text = ""
            serviceView.hint = "搬运，回单，带尾板等服务"
        }
        // Names are joined with commas: for requests A, B, C the passes set "A", then "A,B", then
        // "A,B,C".
        for (i in 0 until fragment.additionalRequests.size) {
            if (i > 0) {
                serviceView.text = serviceView.text.toString() + "," + fragment.additionalRequests[i].name
            } else {
                serviceView.text = fragment.additionalRequests[0].name
            }
        }
    }
}
