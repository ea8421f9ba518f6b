/*
 * Shows the additional-services dialog, creating it once and keeping it on the fragment for later
 * clicks.
 */
package com.torravex.ui.logistics

import android.view.View
import android.widget.TextView

internal class ServiceSelectClickListener(private val fragment: LogisticsCreateFragment,
                                          private val serviceView: TextView) : View.OnClickListener {

    override fun onClick(v: View?) {
        if (fragment.serviceDialog == null) {
            fragment.serviceDialog = LogisticsServiceDialog(fragment.activity!!, fragment.additionalRequests)
        }
        fragment.serviceDialog!!.show()
        // Each click sets a new dismiss listener, so the service text is rebuilt when this showing
        // closes.
        fragment.serviceDialog!!.setOnDismissListener(ServiceNameDismissListener(fragment, serviceView))
    }
}
