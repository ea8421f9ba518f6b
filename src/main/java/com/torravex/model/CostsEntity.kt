/*
 * Mutable holder for shipment inputs: sender and receiver coordinates, streets and city codes,
 * cloths, vehicle, coupon, payment, loading and insurance choices, and optional halfway stops.
 */
package com.torravex.model

class CostsEntity {
    var senderX: Double = 0.toDouble()
    var senderY: Double = 0.toDouble()
    var receiverX: Double = 0.toDouble()
    var receiverY: Double = 0.toDouble()
    var startCityCode: String? = null
    var endCityCode: String? = null
    var clothsAmount: Int = 0
    var vehicleTypeId: Int = 0
    var  couponCodeId: Int? = null
    var paymentType: Int = 0
    var needLoading:Boolean = false
    var isBuyInsurance: Boolean = false
    var coverage:Double = 0.toDouble()

    var senderStreet = ""
    var receiverStreet = ""

    var halfways: List<HalfWaysEntity>? = null


    var bookingTime: String? = null
    /**
     * This is a String here, while LogisticsOrderParam keeps isBooking as a Boolean.
     */
    var isBooking: String? = null
    var type: Int = 1//不同的发货类型
}
