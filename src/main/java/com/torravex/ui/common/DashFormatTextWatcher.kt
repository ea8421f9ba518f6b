/*
 * Puts a dash before the last character when the text grows to exactly four characters, so "1234"
 * becomes "123-4". When deleting back to "123-", it drops the trailing dash to leave "123".
 * beforeTextChanged stores the old length, and afterTextChanged compares against it to tell typing
 * from deletion.
 */
package com.torravex.ui.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

/**
 * 输入到第4位时在第3位后插入"-"，删除时去掉末尾多余的"-"
 *
 */
class DashFormatTextWatcher(private val numberEditText: EditText) : TextWatcher {

    private var previousLength: Int = 0
    private var currentLength: Int = 0

    override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

    }

    override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int,
                                   i2: Int) {
        previousLength = charSequence.length
    }

    override fun afterTextChanged(editable: Editable) {
        val number = numberEditText.text.toString()
        currentLength = number.length
        // Any edit that does not lengthen the text, including a same-length replacement, takes the
        // trailing-dash branch.
        if (currentLength > previousLength) {
            if (number.length == 4) {
                val sb = StringBuffer(number)
                sb.insert(number.length - 1, "-")
                // setText runs this watcher again; the new length of 5 is not 4, so the nested
                // call changes nothing.
                numberEditText.setText(sb.toString())
                numberEditText.setSelection(numberEditText.text.length)
            }
        } else {
            if (number.endsWith("-")) {
                val sb = StringBuffer(number)
                sb.delete(currentLength - 1, currentLength)
                numberEditText.setText(sb.toString())
                numberEditText.setSelection(numberEditText.text.length)
            }
        }
    }
}
