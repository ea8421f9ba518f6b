package com.torravex.ui.logistics

import android.text.TextUtils
import android.view.View
import android.widget.EditText

internal class IncrementClickListener(private val quantityInput: EditText) : View.OnClickListener {
    override fun onClick(v: View?) {
        var number = 0
        if (!TextUtils.isEmpty(quantityInput.text)) {
            number = quantityInput.text.toString().toIntOrNull() ?: 999
        }
        // Empty text counts as 0, so the first press gives 1; the result, and text too long to
        // read as a number, are capped at 999.
        number++
        quantityInput.setText((if (number <= 999) number else 999).toString())
    }
}
