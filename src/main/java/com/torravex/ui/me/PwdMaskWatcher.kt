/*
 * Mirrors the length of a password input onto a row of TextViews: after each edit every view is
 * blanked, then the first N views show an asterisk, where N is the current text length.
 */
package com.torravex.ui.me

import android.text.Editable
import android.text.TextWatcher
import android.widget.TextView

/**
 * 交易密码展示类
 * [maskArray] 每个显示文本都设置为*
 */
class PwdMaskWatcher(private val maskArray: List<TextView>) : TextWatcher {

    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

    }

    /**
     * 先清空全部显示文本，再按已输入的位数逐个setText("*")
     */
    override fun afterTextChanged(editable: Editable) {
        maskArray.forEach { it.text = "" }
        for (i in 0..editable.length - 1) {
            // Characters beyond the number of mask views are ignored, so 8 characters with 6 views
            // fill all 6.
            if (maskArray.size > i) {
                maskArray[i].text = "*"
            }
        }
    }
}
