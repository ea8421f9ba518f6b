package com.torravex.ui.logistics

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import kotlin.jvm.internal.Ref

internal class DecrementClickListener(private val a: Ref.ObjectRef<EditText>) : View.OnClickListener {
    override fun onClick(v: View?) {
        var number = 0
        if (!TextUtils.isEmpty(a.element.text)) {
            number = a.element.text.toString().toInt()
        }
        // Never goes below 1; empty text gives 1, not -1.
        number--
        a.element.setText((if (number >= 1) number else 1).toString())
    }
}
