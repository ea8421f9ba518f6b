/*
 * Describes one transport line: its pricing (start price and range, a per-cloth price above a
 * count threshold, a per-kg loading rate, a night surcharge), capacity, display settings,
 * operating hours and an optional car template.
 */
package com.torravex.model

class LogisticeCircleLineEntity {
    var id: Int = 0
    var name: String? = null
    var transportation: Int = 0
    var price: Double = 0.toDouble()
    var priceUnit: String? = null
    var load: Double = 0.toDouble()
    var loadUnit: String? = null
    var volume: String? = null
    var isEnabled: Boolean = false
    var seq: Int = 0
    var color: String? = null
    var icon: String? = null
    var chargeStandard: String? = null
    var startPrice: Double = 0.toDouble()
    var startRange: Int = 0
    var mileageUnit: String? = null
    var clothsUnitPrice: Double = 0.toDouble() //衣服单价（单位：元/件）

    var clothsStartAmount: Double = 0.toDouble()//超过X件后，每件衣服的费用为clothUnitPrice；不足X件（包含）不产生费用。

    var loadingUnitPrice: Double = 0.toDouble() //装卸费系数（单位：元/kg）
    var nightServiceFee: Double = 0.toDouble()//夜间（超额）服务费（单位：元）
    var openingTime: String = ""
    var closingTime: String = ""
    var startTime: String = ""
    var endTime: String = ""
    /**
     * Unlike the other time strings, which default to empty, the night-service window may be null.
     */
    var nightServiceStartTime: String? = null
    var nightServiceEndTime: String? = null

    var carTemplate: CarTemplateEntity? = null

    /**
     * Nested holder for the template reached through carTemplate, with only an id, a name and a
     * state.
     */
    class CarTemplateEntity {
        var id: Int = 0
        var templateName: String? = null
        var state: Int = 0
    }
}
