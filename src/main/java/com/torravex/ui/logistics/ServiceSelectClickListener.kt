package com.torravex.ui.logistics

import android.view.View
import android.widget.TextView

internal class ServiceSelectClickListener(private val fragment: LogisticsCreateFragment,
                                          private val serviceView: TextView) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Built once over the fragment's own additionalRequests list, then reused on later clicks.
        if (fragment.resultListener == null) {
            fragment.resultListener = LogisticsServiceDialog(fragment.activity!!, fragment.additionalRequests)
        }
        fragment.resultListener!!.show()
        // A new dismiss listener replaces the previous one each time the dialog opens.
        fragment.resultListener!!.setOnDismissListener(ServiceNameDismissListener(fragment, serviceView))
    }
}
