/*
 * As a TextWatcher, it regroups the EditText's text into blocks of four separated by spaces. For
 * example, typing "12345" becomes "1234 5". Each change is rebuilt from scratch, and the text and
 * cursor are rewritten only when the rebuilt form differs. The setText calls trigger onTextChanged
 * again, but the text is then already formatted, so the comparison stops the loop.
 */
package com.torravex.ui.common

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText

class PhoneNumberFormatter constructor(private val numberEditText: EditText) : TextWatcher {

    override fun onTextChanged(sequence: CharSequence?, i: Int, i1: Int, i2: Int) {
        if (sequence == null || sequence.length == 0) {
            return
        }
        val sb = StringBuilder()
        for (i in 0..sequence.length - 1) {
            // Positions 4, 9, 14 and 19 are separator slots and are copied as they are. A space at
            // any other position is dropped.
            if (i != 4 && i != 9 && i != 14 && i != 19) {
                if (sequence[i] == ' ') {
                    continue
                } else {
                    sb.append(sequence[i])
                }
            }
            else {
                sb.append(sequence[i])
            }

            // On reaching length 5, 10, 15 or 20 without a trailing space, a space goes before the
            // last character: "12345" becomes "1234 5".
            if (sb.length == 5 || sb.length == 10 || sb.length == 15 || sb.length == 20) {
                if (sb[sb.length - 1] != ' ') {
                    sb.insert(sb.length - 1, ' ')
                }
            }
        }

        if (sb.toString() != sequence.toString()) {
            var index = i + 1
            // The parameters are (text, start, before, count), so i1 == 0 means characters were
            // only inserted. On insertion the cursor moves one past the start, plus one more if it
            // lands on a space or the end.
            if (i1 == 0) {
                if (i >= sb.length - 1 || sb[i] == ' ') {
                    index++
                }

                //删除
            } else {
                numberEditText.setText(sb.subSequence(0, sb.length - 1))
                index--

            }

            numberEditText.setText(sb.toString())

            //Selection光标所在位置
            if (index > -1) {
                // The cursor is clamped to the new length so it stays inside the text.
                numberEditText.setSelection(minOf(index, sb.length))
            } else {
                numberEditText.setSelection(0)
            }
        }
    }

    override fun beforeTextChanged(s: CharSequence, i: Int, i1: Int, i2: Int) {
    }

    override fun afterTextChanged(s: Editable) {
    }
}
