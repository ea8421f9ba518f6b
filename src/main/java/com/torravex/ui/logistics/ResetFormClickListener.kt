package com.torravex.ui.logistics

import android.view.View
import android.widget.EditText
import android.widget.TextView
import kotlin.jvm.internal.Ref

internal class ResetFormClickListener(private val fragment: LogisticsCreateFragment,
                                      private val b: Ref.ObjectRef<TextView>,
                                      private val c: Ref.ObjectRef<EditText>,
                                      private val d: Ref.ObjectRef<EditText>) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Receiver info is prepared before the submit, and the refs are read now, at click time,
        // not when the listener was built.
        fragment.prepareReceiverInfoOf()
        fragment.submitOrder(b.element, c.element, d.element)
    }
}
