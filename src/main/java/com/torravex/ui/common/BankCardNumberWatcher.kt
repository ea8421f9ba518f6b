/*
 * Rebuilds a card number as it is typed, with spaces at positions 6 and 15, and writes it back
 * with a moved cursor; when attached to the same EditText, the setText calls re-enter
 * onTextChanged until the rebuilt text matches.
 */
package com.torravex.ui.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class BankCardNumberWatcher(private val numberEditText: EditText) : TextWatcher {

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

    }

    // Groups the input as 6 characters, a space, 8 characters, a space, and the rest.
    override fun onTextChanged(sequence: CharSequence?, start: Int, before: Int, counter: Int) {
        if (sequence == null || sequence.isEmpty()) return
        val sb = StringBuilder()
        var i = 0
        while (i < sequence.length) {
            // Spaces are dropped except at the two separator positions, so stray or shifted spaces
            // are removed.
            if (i != 6 && i != 15 && sequence[i] == ' ') {
                i++
                continue
            } else {
                sb.append(sequence[i])
                if ((sb.length == 7 || sb.length == 16) && sb[sb.length - 1] != ' ') { //判断所输入的位置，不是则跳过
                    // E.g. typing 1234567 gives 123456 7, since the seventh character is shifted
                    // right by a space.
                    sb.insert(sb.length - 1, ' ')
                }
            }
            i++
        }
        if (sb.toString() != sequence.toString()) {
            var index = start + 1
            // On insertion the cursor goes past the typed character, and one place further if it
            // landed on a separator.
            if (before == 0) {
                if (start >= sb.length - 1 || sb[start] == ' ') {
                    index++
                }
            } else {
                numberEditText.setText(sb.subSequence(0, sb.length - 1))
                index--
            }

            numberEditText.setText(sb.toString())
            if (index > -1) {
                numberEditText.setSelection(minOf(index, sb.length))
            } else {
                numberEditText.setSelection(0)
            }
        }
    }

    override fun afterTextChanged(s: Editable) {

    }

}
