/*
 * Adds thousands separators to whole-number input after each edit and turns a lone point into 0.;
 * text with a point is otherwise untouched.
 */
package com.torravex.ui.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import java.text.DecimalFormat

class ThousandsSeparatorWatcher(private val editText: EditText) : TextWatcher {

    private val decimalFormat = DecimalFormat("#,##0")

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable) {
        val originString = editText.text.toString()
        val str = originString.trim { it <= ' ' }
        if (str == ".") {
            editText.setText("0.")
            editText.setSelection(2)
        }
        // Single characters and decimals skip formatting; e.g. 12345 becomes 12,345 with the
        // cursor at the end.
        if (str.length > 1 && !str.contains(".")) {
            val money = str.replace(",", "")
            val temp = money.toDouble()
            val format = decimalFormat.format(temp)
            // The comparison stops the repeat pass that setText triggers when this watcher is on
            // the same EditText.
            if (format != str) {
                editText.setText(format)
                editText.setSelection(format.length)
            }
        }
    }
}
