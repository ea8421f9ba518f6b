/*
 * Collects the fields for placing a logistics order: both addresses with coordinates, contacts and
 * sites, cloths, vehicle, coupon, payment and loading choices, booking data, insurance, halfway
 * stops and additional services.
 */
package com.torravex.model

import java.util.UUID

class LogisticsOrderParam {

    var senderX: Double = 0.toDouble()
    var senderY: Double = 0.toDouble()
    var receiverX: Double = 0.toDouble()
    var receiverY: Double = 0.toDouble()
    var receiverAddressName: String? = null
    var senderAddressName: String? = null
    var senderPhone: String? = null
    var senderContact: String? = null
    var receiverPhone: String? = null
    var receiverContact: String? = null
    var startCityCode: String? = null
    var endCityCode: String? = null
    var goodsDesc: String? = null
    var clothsAmount: Int = 0
    var vehicleTypeId: Int = 0
    /**
     * Nullable, unlike the other ids, and stays null unless set.
     */
    var  couponCodeId: Int? = null
    var paymentType: Int = 0
    var needLoading:Boolean = false

    var senderSiteName: String? = null
    var receiverSiteName: String? = null

    var senderStreet = ""
    var receiverStreet = ""

    var bookingTime: String? = null

    var insuranceOrder: InsuranceOrderEntity? = null
    var insuranceStatus: Int = 0

    var isBooking: Boolean = false

    // Same flag as isBooking, exposed under the isIsBooking/setIsBooking accessor names
    fun isIsBooking(): Boolean {
        return isBooking
    }

    /**
     * Writes the same isBooking property as its Kotlin setter.
     */
    fun setIsBooking(isBooking: Boolean) {
        this.isBooking = isBooking
    }

    var halfways: List<LogisticsHalfWaysEntity>? = null

    var listOfAdditionalRequest: List<LogisticsServiceEntity>? = null

    /**
     * A random UUID is drawn when the instance is created and kept until reassigned.
     */
    var uuid: UUID = UUID.randomUUID()

    var type: Int = 1//不同的发货类型
}
