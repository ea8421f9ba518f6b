/*
 * Holds a withdrawal's number, amount, fee, bank name and time, defaulting to empty or zero.
 */
package com.torravex.model

class EncashResultEntity {
    var encashNo: String = ""
    var encashAmount: Float = 0.toFloat()
    var encashBankName: String = ""
    var encashTime: Long = 0L
    var encashFee: Float = 0.toFloat()
}
