/*
 * Holds a wallet's locked, available and logistics-card balances as Floats, a transaction-password
 * flag, card number, and shop and login ids.
 */
package com.torravex.model

class WalletEntity {
    var id: Int = 0
    var lockedAssets: Float = 0.toFloat()
    var availableAssets: Float = 0.toFloat()
    var isSetTranPwd: Boolean = false
    var virtualCardNo: String? = null
    var logisticsCardAssets: Float = 0.toFloat()//物流卡余额
    var shopId: Int = 0
    var appLoginId: String? = null
    var adContent: String = ""
}
