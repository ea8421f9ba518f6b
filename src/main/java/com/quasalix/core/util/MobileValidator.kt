package com.quasalix.core.util

import java.text.ParseException
import java.text.SimpleDateFormat

object MobileValidator {
    /** Mainland mobile numbers: 11 digits starting with 13-19. */
    private val mobilePattern = Regex("^1[3-9]\\d{9}$")

    /** Landlines: 7 or 8 digits, optionally after a 3- or 4-digit area code and a dash. */
    private val telephonePattern = Regex("^(0\\d{2,3}-?)?[1-9]\\d{6,7}$")

    private val idCardWeights = intArrayOf(7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2)
    private const val idCardCheckCodes = "10X98765432"

    /**
     * 手机号码校验, e.g. "13812345678" passes and "12812345678" does not.
     */
    fun isValid(mobile: String): Boolean {
        return mobilePattern.matches(mobile)
    }

    /**
     * 固话校验, e.g. "87654321", "020-87654321" or "02087654321".
     */
    fun isTelephone(phone: String): Boolean {
        return telephonePattern.matches(phone)
    }

    /**
     * 银行卡号校验: 16 to 19 digits whose last digit is the Luhn check digit.
     */
    fun isBankCardNumber(cardNo: String): Boolean {
        if (!Regex("^\\d{16,19}$").matches(cardNo))
            return false

        var sum = 0
        // Every second digit from the right, check digit excluded, is doubled.
        for (i in cardNo.indices) {
            var digit = cardNo[cardNo.length - 1 - i] - '0'
            if (i % 2 == 1) {
                digit *= 2
                if (digit > 9) digit -= 9
            }
            sum += digit
        }
        return sum % 10 == 0
    }

    /**
     * 身份证号码校验: 18 characters holding a real birth date (yyyyMMdd at 7-14) and the
     * GB 11643 check character (0-9 or X) at the end.
     */
    fun isIdCardNumber(idCard: String): Boolean {
        val id = idCard.uppercase()
        if (!Regex("^\\d{17}[\\dX]$").matches(id))
            return false

        val format = SimpleDateFormat("yyyyMMdd")
        format.isLenient = false
        try {
            format.parse(id.substring(6, 14))
        } catch (e: ParseException) {
            return false
        }

        var sum = 0
        for (i in 0 until 17) {
            sum += (id[i] - '0') * idCardWeights[i]
        }
        return id[17] == idCardCheckCodes[sum % 11]
    }
}
