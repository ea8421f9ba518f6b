/*
 * Decreases the quantity field by one, reading empty text as 0 and unparseable text as 999, and
 * never writes a value below 1.
 */
package com.torravex.ui.logistics

import android.text.TextUtils
import android.view.View
import android.widget.EditText

internal class DecrementClickListener(private val quantityInput: EditText) : View.OnClickListener {
    override fun onClick(v: View?) {
        var number = 0
        if (!TextUtils.isEmpty(quantityInput.text)) {
            number = quantityInput.text.toString().toIntOrNull() ?: 999
        }
        // Example: "12" shows 11, while "1" or empty text shows 1.
        number--
        quantityInput.setText((if (number >= 1) number else 1).toString())
    }
}
