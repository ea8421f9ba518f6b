/*
 * Holds payment data for an amount: whether payment is needed, available method/label pairs,
 * logistics-card balance and eligibility, and ad text.
 */
package com.torravex.model

class PayMethodResultEntity {
    var amount:Double = 0.toDouble()
    var needPay: Boolean = false
    var paymentType: String? = null//支付类型
    var payMethods: List<PayMethodEntity>? = null
    var logisticsCardBalance: Float = 0.toFloat()//物流卡余额
    var canUseLogisticsCard: Boolean = false//是否可以使用物流卡折扣
    var adContent: String = ""

    class PayMethodEntity {
        var method: String? = null
        var label: String? = null
    }
}
