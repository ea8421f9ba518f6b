/*
 * Formats money and floats as text, returning an empty string for null.
 */
package com.quasalix.core.util

import android.text.TextUtils
import java.text.DecimalFormat

object MoneyFormatter {

    fun formatMoney(money: Double?): String {
        if (money == null)
            return ""
        val format = DecimalFormat()
        // Fixed two decimals, e.g. 3.5 gives "3.50".
        format.applyPattern("0.00")
        return format.format(money)
    }

    /**
     * 格式化浮点数
     */
    fun formatFloat(f: Float?): String {
        if (f == null)
            return ""

        // Counts the decimals of Float.toString after trailing zeros are trimmed and formats with
        // exactly that many: 2.50f becomes "2.5", so pattern "0.0" gives "2.5"; 3.0f leaves no
        // decimals and returns "3" through toInt.
        val str = f.toString()
        // 小数部分都为0时去除小数点，否则去掉小数部分末尾的0
        val index = str.indexOf(".")
        var length = 0
        if (index >= 0) {
            var fStr = str.substring(index + 1, str.length)
            while (!TextUtils.isEmpty(fStr) && fStr[fStr.length - 1] == '0') {
                if (fStr.length < 2) {
                    fStr = ""
                    break
                }
                fStr = fStr.substring(0, fStr.length - 1)
            }
            length = fStr.length
        }
        val format = DecimalFormat()
        if (length > 0) {
            var pattern = "0."
            for (i in 0 until length) {
                pattern += "0"
            }
            format.applyPattern(pattern)
            return format.format(f.toDouble())
        } else {
            return f.toInt().toString()
        }
    }
}
