/*
 * Keeps an EditText to at most two digits after a decimal point and turns a leading dot into "0.".
 */
package com.torravex.ui.common

import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText

/**
 * 金额类型输入框，限制只能输入金额类型
 */
open class DecimalTextWatcher(private val editText: EditText) : TextWatcher {

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int,
                                   i2: Int) {

    }

    override fun afterTextChanged(editable: Editable) {
        if (!TextUtils.isEmpty(editable)) {
            val index = editable.indexOf(".")
            // With the dot at index 2, "12.345" passes 2 < 6 - 3 and loses its last character,
            // giving "12.34". setText runs this watcher again, so a pasted "1.2345" is trimmed one
            // character at a time until two decimals remain.
            if (index > 0 && index < editable.length - 3) {
                val number = editable.toString().substring(0, editable.length - 1)
                editText.setText(number)
                editText.setSelection(editText.length())
            } else if (index == 0) {
                // A leading dot replaces the whole text, including anything after it.
                editText.setText("0.")
                editText.setSelection(editText.length())
            }
        }
    }
}
