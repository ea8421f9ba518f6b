/*
 * Wraps the app's logistics, address-book, usual-route and express-order HTTP endpoints as
 * asynchronous calls on HttpManager's shared client, each URL built from AppConfig's apiBaseUrl.
 * Most methods either pass a JsonResponseHandler that wraps the caller's callback, or serialize a
 * model with Gson into a UTF-8 JSON body and post it. Results arrive only through the callback,
 * never as return values. A few methods keep small state in the "Logistics" preference group: the
 * last order parameters, the last circle-line order parameters and the time a circle-line notice
 * was last shown. Two private handler classes turn a reply of the form {"result": boolean} into a
 * Boolean, and another reduces the coupon list to its highest usable value.
 */
package com.torravex.api

import android.location.Location
import android.text.TextUtils
import com.baidu.mobstat.StatService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.util.DateFormatter
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.model.AddressEntity
import com.torravex.model.CancelReasonEntity
import com.torravex.model.CityEntity
import com.torravex.model.CostsEntity
import com.torravex.model.CouponEntity
import com.torravex.model.DistrictEntity
import com.torravex.model.ExpressCreatOrderEntity
import com.torravex.model.ExpressEstimateFeeEntity
import com.torravex.model.ExpressFreightEntity
import com.torravex.model.ExpressOrderEntity
import com.torravex.model.ExpressOrderStatusEntity
import com.torravex.model.HalfWaysEntity
import com.torravex.model.InsuranceEntity
import com.torravex.model.LogisticeCircleLineEntity
import com.torravex.model.LogisticsCalculateEntity
import com.torravex.model.LogisticsCarEntity
import com.torravex.model.LogisticsHalfWaysEntity
import com.torravex.model.LogisticsOrderEntity
import com.torravex.model.LogisticsOrderParam
import com.torravex.model.LogisticsServiceEntity
import com.torravex.model.PathEntity
import com.torravex.model.ProvinceEntity
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.entity.StringEntity
import cz.msebera.android.httpclient.message.BasicHeader
import java.util.ArrayList
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

/**
 * Apart from canUseXJKP, an instance holds no state of its own; each call builds its parameters
 * and handler fresh, so several requests can be in flight at once.
 */
class LogisticsApi {

    companion object {

        private val addressHistoryKey = "addressHistoryKey"
        private var lastOrderCreateParamKey = "LastOrderCreateParam"

        /**
         * Both lastOrderParam and saveLastOrderParam read the key through this getter, so they
         * always address the same preference entry.
         */
        private val key: String
            get() = lastOrderCreateParamKey
    }

    /**
     * Preference group shared by every stored value in this class: the order parameters, the
     * circle-line parameters and the notice timestamp.
     */
    private val prefsName = "Logistics"

    /**
     * Written only in checkCanUseXJKP's handler, after the "result" field has parsed. Until a
     * check succeeds it keeps its previous value, which starts as false.
     */
    var canUseXJKP: Boolean = false
        private set

    /**
     * Decodes the stored JSON with OrderParamToken on every read, so each read returns a new
     * object. Changes to it are not kept until saveLastOrderParam is called. A missing, empty or
     * unparseable entry gives null, because parse errors are swallowed.
     */
    val lastOrderParam: LogisticsOrderParam?
        get() {
            val json = PrefsManager.getInstance().getPreference<String>(prefsName, key)
            if (!TextUtils.isEmpty(json)) {
                try {
                    return Gson().fromJson<LogisticsOrderParam>(json, LogisticsApi.OrderParamToken().type)
                } catch (ex: Exception) {

                }

            }
            return null
        }

    /**
     * Overwrites the single stored entry, so only the most recent order's parameters are kept.
     */
    fun saveLastOrderParam(entity: LogisticsOrderParam) {
        PrefsManager.getInstance().savePreference(prefsName, key, Gson().toJson(entity))
    }

    /**
     * Plain GET with no query; JsonResponseHandler hands the parsed list or an error message to
     * callBack.
     */
    fun listCarTypes(callBack: ResultCallback2<List<LogisticsCarEntity>>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "logistics/cartype",
                JsonResponseHandler(callBack))
    }

    /**
     * Sends the whole param as a JSON body, not as form fields. If building the body throws,
     * callBack receives the exception message with a null result before this method returns, and
     * no request is sent.
     */
    fun createLogisticsOrder(param: LogisticsOrderParam, callBack: ResultCallback2<LogisticsOrderEntity>) {
        try {
            val entity = StringEntity(Gson().toJson(param), "utf-8")
            entity.contentType = BasicHeader("Content-Type", "application/json;charset=utf-8")
            HttpManager.getClient().post(null, AppConfig.instance.apiBaseUrl + "logistics/logisticsorder", entity,
                    "application/json;charset=utf-8", JsonResponseHandler(callBack))
        } catch (ex: Exception) {
            callBack.onResult(ex.message, null)
        }

    }

    fun listCancelReasons(callBack: ResultCallback2<List<CancelReasonEntity>>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "logistics/logisticsCancelReasons",
                JsonResponseHandler(callBack))
    }

    /**
     * setUseJsonStreamer(true) sends these fields as a JSON body. The reason field goes out under
     * the key spelled exactly "canelReasonId".
     */
    fun cancelLogisticsOrder(id: Int, canelReasonId: Int, callBack: ResultCallback) {
        val params = RequestParams()
        params.put("id", id)
        params.put("canelReasonId", canelReasonId)
        params.setUseJsonStreamer(true)
        HttpManager.getClient().post(null, AppConfig.instance.apiBaseUrl + "logistics/cancel", params,
                JsonResponseHandler(callBack))
    }

    /**
     * Copies the arguments into a CostsEntity and posts it as JSON. A null vehicleTypeId or
     * couponId leaves that entity field at its own default instead of writing null. For example,
     * two halfway stops become a list of two HalfWaysEntity holding only their x and y.
     */
    fun calculateCosts(senderX: Double, senderY: Double, receiverX: Double, receiverY: Double,
                       vehicleTypeId: Int?, paymentType: Int, booking: String?, bookingTime: String?,
                       couponId: Int?, buyInsurance: Boolean, coverage: Double, startCityCode: String?,
                       endCityCode: String?, type: Int, clothsAmount: Int, needLoading: Boolean,
                       halfways: List<LogisticsHalfWaysEntity>?, callBack: ResultCallback2<LogisticsCalculateEntity>) {
        val costs = CostsEntity()
        costs.senderX = senderX
        costs.senderY = senderY
        costs.receiverX = receiverX
        costs.receiverY = receiverY
        if (vehicleTypeId != null) {
            costs.vehicleTypeId = vehicleTypeId
        }
        // booking and bookingTime are passed through as given, including null.
        costs.paymentType = paymentType
        costs.isBooking = booking
        costs.bookingTime = bookingTime
        if (couponId != null) {
            costs.couponCodeId = couponId
        }
        costs.isBuyInsurance = buyInsurance
        costs.coverage = coverage
        costs.startCityCode = startCityCode
        costs.endCityCode = endCityCode
        costs.type = type
        costs.clothsAmount = clothsAmount
        costs.needLoading = needLoading
        val list = ArrayList<HalfWaysEntity>()
        // A null or empty list leaves costs.halfways unset rather than setting an empty list. Only
        // the x and y of each stop are carried over.
        if (halfways != null && halfways.size > 0) {
            var i = 0
            val size = halfways.size
            while (i < size) {
                val w = HalfWaysEntity()
                w.x = halfways[i].x
                w.y = halfways[i].y
                list.add(w)
                i++
            }
            costs.halfways = list
        }

        // On failure this follows createLogisticsOrder: the exception message goes to callBack
        // with a null result, and no request is sent.
        try {
            val entity = StringEntity(Gson().toJson(costs), "utf-8")
            entity.contentType = BasicHeader("Content-Type", "application/json;charset=utf-8")
            HttpManager.getClient().post(null, AppConfig.instance.apiBaseUrl + "logistics/calculation/costs", entity,
                    "application/json;charset=utf-8", JsonResponseHandler(callBack))
        } catch (ex: Exception) {
            callBack.onResult(ex.message, null)
        }

    }

    fun listNoCompletedOrders(callBack: ResultCallback2<List<LogisticsOrderEntity>>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "logistics/getNoCompleted",
                JsonResponseHandler(callBack))
    }

    /**
     * searchType may be null. The paging start is sent under the key "offset" here, whereas
     * listAddresses and listUsualRoutes send it as "start".
     */
    fun listLogisticsOrders(searchType: Int?, start: Int, limit: Int, callBack: ResultCallback2<List<LogisticsOrderEntity>>) {
        val params = RequestParams()
        params.put("searchType", searchType)
        params.put("offset", start)
        params.put("limit", limit)
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "logistics/logisticsorders", params,
                JsonResponseHandler(callBack))
    }

    /**
     * The id forms the last path segment. For example, id 42 requests
     * ".../logistics/logisticsorder/42".
     */
    fun getLogisticsOrder(id: Int, callBack: ResultCallback2<LogisticsOrderEntity>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "logistics/logisticsorder/" + id,
                JsonResponseHandler(callBack))
    }

    /**
     * The TypeToken subclass carries the generic type to Gson for lastOrderParam.
     */
    private class OrderParamToken : TypeToken<LogisticsOrderParam>()

    fun listAddresses(serviceType: Int, start: Int, limit: Int, callBack: ResultCallback2<List<AddressEntity>>) {
        val params = RequestParams()
        params.put("start", start)
        params.put("limit", limit)
        params.put("serviceType", serviceType)
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "addressBookRest/list", params,
                JsonResponseHandler(callBack))
    }

    /**
     * Creates or updates one address-book entry, sent as a JSON body. longitude, latitude,
     * provinceId, cityId and districtId are included only when greater than zero, so a value of 0
     * is left out rather than sent. isDefault is always sent as false, whatever the entity holds.
     */
    fun saveAddress(addressEntity: AddressEntity, callBack: ResultCallback) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("name", addressEntity.name)
        params.put("mobile", addressEntity.mobile)
        params.put("address", addressEntity.address)
        params.put("addressName", addressEntity.addressName)
        // The check is strictly greater than zero, so a longitude of exactly 0.0 or any negative
        // value is left out.
        if (addressEntity.longitude > 0) {
            params.put("longitude", addressEntity.longitude)
        }
        if (addressEntity.latitude > 0) {
            params.put("latitude", addressEntity.latitude)
        }
        params.put("cityCode", addressEntity.cityCode)
        params.put("serviceType", addressEntity.serviceType)
        if (addressEntity.provinceId > 0) {
            params.put("provinceId", addressEntity.provinceId)
        }
        if (addressEntity.cityId > 0) {
            params.put("cityId", addressEntity.cityId)
        }
        if (addressEntity.districtId > 0) {
            params.put("districtId", addressEntity.districtId)
        }
        params.put("street", addressEntity.street)
        params.put("remark", addressEntity.remark)
        params.put("isDefault", false)

        // An id below 1 means the entry is new. For example, id 0 POSTs to
        // ".../addressBookRest/create", while id 7 PUTs to ".../addressBookRest/7/update".
        if (addressEntity.id < 1) {
            HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "addressBookRest/create", params,
                    JsonResponseHandler(callBack))
        } else {
            HttpManager.getClient().put(AppConfig.instance.apiBaseUrl + "addressBookRest/" + addressEntity.id + "/update",
                    params, JsonResponseHandler(callBack))
        }
    }

    /**
     * The id is placed inside the path, before "/delete".
     */
    fun deleteAddress(id: Int, callBack: ResultCallback) {
        HttpManager.getClient().delete(AppConfig.instance.apiBaseUrl + "addressBookRest/" + id + "/delete",
                JsonResponseHandler(callBack))
    }

    /**
     * Paging uses "start" and "limit", the same keys as listAddresses.
     */
    fun listUsualRoutes(start: Int, limit: Int, callBack: ResultCallback2<List<PathEntity>>) {
        val params = RequestParams()
        params.put("start", start)
        params.put("limit", limit)
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "usualRoutesRest/list", params,
                JsonResponseHandler(callBack))
    }

    /**
     * Same body as updateUsualRoute; the two differ only in the HTTP verb and the path, which for
     * update carries the id.
     */
    fun createUsualRoute(name: String, senderAddressId: Int, receiverAddressId: Int, callBack: ResultCallback) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("name", name)
        params.put("senderAddressId", senderAddressId)
        params.put("receiverAddressId", receiverAddressId)
        params.put("isDefault", false)

        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "usualRoutesRest/create", params,
                JsonResponseHandler(callBack))
    }

    /**
     * Replaces all three route fields. isDefault is reset to false on every update.
     */
    fun updateUsualRoute(id: Int, name: String, senderAddressId: Int, receiverAddressId: Int, callBack: ResultCallback) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("name", name)
        params.put("senderAddressId", senderAddressId)
        params.put("receiverAddressId", receiverAddressId)
        params.put("isDefault", false)

        HttpManager.getClient().put(AppConfig.instance.apiBaseUrl + "usualRoutesRest/" + id + "/update",
                params, JsonResponseHandler(callBack))
    }

    fun deleteUsualRoute(id: Int, callBack: ResultCallback) {
        HttpManager.getClient().delete(AppConfig.instance.apiBaseUrl + "usualRoutesRest/" + id + "/delete",
                JsonResponseHandler(callBack))
    }

    /**
     * amount is sent as the caller's string, without conversion to a number.
     */
    fun calculateInsurance(startCityCode: String, endCityCode: String, amount: String, callBack: ResultCallback2<InsuranceEntity>) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("startCityCode", startCityCode)
        params.put("endCityCode", endCityCode)
        params.put("amount", amount)

        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "logistics/calculateInsurance",
                params, JsonResponseHandler(callBack))
    }

    fun listAdditionalServices(callBack: ResultCallback2<List<LogisticsServiceEntity>>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "logistics/getAdditionalServices",
                JsonResponseHandler(callBack))
    }

    fun getLoopLineNotice(callBack: ResultCallback2<LogisticeCircleLineEntity>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "logistics/getLoopLineNoticeInfo",
                JsonResponseHandler(callBack))
    }

    /**
     * Reads the millisecond timestamp written by setLastCircleLineNoticeDate.
     */
    fun getLastCircleLineNoticeDate(): Date {
        val last = PrefsManager.getInstance().getPreference<Long>(prefsName, "lastShowCircleLineNoticeDate")
        // Falls back to a fixed date when nothing positive has been saved, so a missing or zero
        // value never reaches DateFormatter.toDate.
        return if (last > 0) DateFormatter.toDate(last) else Date(0)
    }

    fun setLastCircleLineNoticeDate(value: Date) {
        // Stores the epoch milliseconds from value.time.
        PrefsManager.getInstance().savePreference(prefsName, "lastShowCircleLineNoticeDate", value.time)
    }

    /**
     * Works like lastOrderParam but uses its own key and token, so circle-line parameters and
     * normal order parameters never overwrite each other.
     */
    fun getLastCircleLineOrderParam(): LogisticsOrderParam? {
        val json = PrefsManager.getInstance().getPreference<String>(prefsName, "lastCircleLineCreateOrderParam")
        if (!TextUtils.isEmpty(json)) {
            try {
                return Gson().fromJson<LogisticsOrderParam>(json, CircleLineOrderParamToken().type)
            } catch (ex: Exception) {

            }

        }
        return null
    }

    fun saveLastCircleLineOrderParam(value: LogisticsOrderParam?) {
        // Gson turns a null value into the text "null". That text is not empty, and Gson parses it
        // back to null, so after saving null the getter returns null.
        PrefsManager.getInstance().savePreference(prefsName, "lastCircleLineCreateOrderParam", Gson().toJson(value))
    }

    fun getShopFullAddress(): String? {
        val shop = HsbApplication.instance.shopManager.getShop()
        // shopManager.getShop() must be non-null or this throws. The three parts are joined with
        // no separator.
        return shop!!.cityName + shop.marketName + shop.address
    }

    fun getShopLocation(): Location {
        // Both shopManager.getShop() and its shopExt must be non-null, or a NullPointerException is
        // thrown.
        val shop = HsbApplication.instance.shopManager.getShop()
        // The provider name is left empty because the fix comes from the shop record's
        // coordinates.
        val location = Location("")
        location.longitude = shop!!.shopExt!!.longitude
        location.latitude = shop.shopExt!!.latitude
        return location
    }

    private class CircleLineOrderParamToken : TypeToken<LogisticsOrderParam>()

    fun listExpressServiceTypes(districtId: Int, callBack: ResultCallback2<List<ExpressFreightEntity>>) {
        val params = RequestParams()
        params.put("districtId", districtId)
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "expressOrder/listServiceType", params,
                JsonResponseHandler(callBack))
    }

    /**
     * Uses a custom handler because the reply is a JSON object with a boolean "result" field, not
     * a ready-made model. canUseXJKP is updated before callBack runs, so the callback can already
     * read the new value. If the reply is not JSON or has no boolean "result", callBack receives
     * e.toString() and the cached flag stays unchanged.
     */
    fun checkCanUseXJKP(callBack: ResultCallback2<Boolean>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "expressOrder/isCanUseXJKP",
                object : HttpManager.JsonResponseHandler<String>() {
                    override fun onJsonSuccess(result: String?) {
                        handleResult(result as String)
                    }

                    override fun onErrorMessage(errorMsg: String) {
                        callBack.onResult(errorMsg, null)
                    }

                    private fun handleResult(s: String) {
                        try {
                            val json = JSONObject(s)
                            canUseXJKP = json.getBoolean("result")
                            callBack.onResult(null, canUseXJKP)
                        } catch (e: Exception) {
                            e.printStackTrace()
                            callBack.onResult(e.toString(), null)
                        }

                    }
                })
    }

    /*GET /expressOrder/listProvince
     *列出省份
     */
    fun listProvinces(callBack: ResultCallback2<List<ProvinceEntity>>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "expressOrder/listProvince",
                JsonResponseHandler(callBack))
    }

    /*GET /expressOrder/listCity/{provinceId}
     *列出城市
     */
    fun listCities(provinceId: Int, callBack: ResultCallback2<List<CityEntity>>) {
        // The provinceId forms the last path segment. For example, 3 requests
        // ".../expressOrder/listCity/3".
        val url = "expressOrder/listCity/$provinceId"
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + url, JsonResponseHandler(callBack))
    }

    /*GET /expressOrder/listDistrict/{cityId}
     *列出区县
     */
    fun listDistricts(cityId: Int, callBack: ResultCallback2<List<DistrictEntity>>) {
        // The cityId forms the last path segment, as in listCities.
        val url = "expressOrder/listDistrict/$cityId"
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + url, JsonResponseHandler(callBack))
    }

    /**
     * Same JSON-body pattern and same synchronous error path as createLogisticsOrder.
     */
    fun createExpressOrder(expressCreatOrderEntity: ExpressCreatOrderEntity, callBack: ResultCallback2<ExpressOrderEntity>) {
        try {
            val entity = StringEntity(Gson().toJson(expressCreatOrderEntity), "utf-8")
            entity.contentType = BasicHeader("Content-Type", "application/json;charset=utf-8")
            HttpManager.getClient().post(null, AppConfig.instance.apiBaseUrl + "expressOrder/order", entity,
                    "application/json;charset=utf-8", JsonResponseHandler(callBack))
        } catch (ex: Exception) {
            callBack.onResult(ex.message, null)
        }

    }

    /*GET /expressOrder/{expressOrderId}
     *获取小件订单
     */
    fun getExpressOrder(id: Int, callBack: ResultCallback2<ExpressOrderEntity>) {
        // The id is the whole last path segment, directly under "expressOrder/".
        val url = "expressOrder/$id"
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + url, JsonResponseHandler(callBack))
    }

    /*GET /expressOrder/listOrder
     *列出小件订单
     */
    fun listExpressOrders(searchType: Int, start: Int, limit: Int, callBack: ResultCallback2<List<ExpressOrderEntity>>) {
        // start and limit page through the results; searchType filters them.
        val params = RequestParams()
        params.put("searchType", searchType)
        params.put("start", start)
        params.put("limit", limit)
        params.put("searchType", searchType)
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "expressOrder/listOrder", params,
                JsonResponseHandler(callBack))
    }

    /*POST /expressOrder/calculateInsurance
     *用户计算包裹保价费
     */
    fun calculateExpressInsurance(amount: Double, receiverDistrictId: Int, callBack: ResultCallback2<InsuranceEntity>) {
        // amount is sent as a JSON number; receiverDistrictId identifies the destination the fee
        // is computed for.
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("amount", amount)
        params.put("receiverDistrictId", receiverDistrictId)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "expressOrder/calculateInsurance",
                params, JsonResponseHandler(callBack))
    }

    fun listCouponCodes(callBack: ResultCallback2<List<CouponEntity>>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "expressOrder/listCouponCode",
                JsonResponseHandler(callBack))
    }

    /**
     * Makes no request of its own: it fetches the coupon list through listCouponCodes and lets
     * CouponMaxCallback reduce it to one number.
     */
    fun getMaxCouponPrice(callBack: ResultCallback2<Float>) {
        listCouponCodes(CouponMaxCallback(callBack))
    }

    /**
     * Adapts a list callback into a Float callback for getMaxCouponPrice.
     */
    private class CouponMaxCallback internal constructor(private val callBack: ResultCallback2<Float>) : ResultCallback2<List<CouponEntity>>() {

        override fun onResult(errorMsg: String?, result: List<CouponEntity>?) {
            handleCouponList(errorMsg, result)
        }

        private fun handleCouponList(errorMsg: String?, result: List<CouponEntity>?) {
            // Success needs both an empty errorMsg and a non-null list. An empty list reports 0f.
            // For example, coupons worth 5 (used), 10, and 8 (expired) report 10.
            if (TextUtils.isEmpty(errorMsg) && result != null) {
                var maxPrice = 0f
                for (x in result) {
                    // Only coupons that are neither used nor expired count. A strict comparison
                    // means an equal value does not replace the current maximum.
                    if (!x.isUsed && !x.isExpire && maxPrice < x.priceValue) {
                        maxPrice = x.priceValue
                    }
                }
                callBack.onResult(null, maxPrice)
            } else {
                // Any error, or a null list, passes the message on with a null price.
                callBack.onResult(errorMsg, null)
            }
        }
    }

    fun estimateExpressFee(districtId: Int, callBack: ResultCallback2<ExpressEstimateFeeEntity>) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        // Only the district is sent; no weight or volume, unlike queryExpressFreight.
        params.put("districtId", districtId)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "expressOrder/estimateFee", params,
                JsonResponseHandler(callBack))
    }

    fun searchAddresses(key: String, serviceType: Int, callBack: ResultCallback2<List<AddressEntity>>) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        // The search text goes in the JSON body as "key". serviceType limits results as in
        // listAddresses.
        params.put("key", key)
        params.put("serviceType", serviceType)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "addressBookRest/fuzzyQuery", params,
                JsonResponseHandler(callBack))
    }

    fun cancelExpressOrder(expressOrderId: Int, callBack: ResultCallback2<Boolean>) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("expressOrderId", expressOrderId)
        // The statistics event is recorded before the request is sent, so it is logged even when
        // the cancel later fails.
        StatService.onEvent(BaseActivity.currentActivity, "ExpressOrderCancel", "小件订单取消")
        // CancelResultCallback reads the Boolean "result" from the reply instead of mapping it to
        // a model.
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "expressOrder/cancelOrder", params,
                CancelResultCallback(callBack))
    }

    /*GET /expressOrder/statusTracking/{id}
     *查看小件订单状态
     */
    fun getExpressOrderStatus(id: Int, callBack: ResultCallback2<List<ExpressOrderStatusEntity>>) {
        val url = "/expressOrder/statusTracking/$id"
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + url, JsonResponseHandler(callBack))
    }

    /*POST /expressOrder/queryFreight
     *查询运费
     */
    fun queryExpressFreight(districtId: Int, weight: Double, volume: Double, callBack: ResultCallback2<List<ExpressFreightEntity>>) {
        // Returns a list, one entry per available service option, for the given district, weight
        // and volume.
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("districtId", districtId)
        params.put("weight", weight)
        params.put("volume", volume)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "expressOrder/queryFreight", params,
                JsonResponseHandler(callBack))
    }

    /**
     * Builds the body from a HashMap, so the JSON field names are exactly these keys. The tags are
     * serialized as a nested array under "listOfLogisticsTag".
     */
    fun createLogisticsComment(logisticsOrderId: Int, stars: Int, speedStars: Int, serviceStars: Int, professionStars: Int, comment: String, tags: List<LogisticsOrderEntity.LogisticsTagEntity>, callBack: ResultCallback) {
        val model = HashMap<String, Any>()
        model.put("logisticsOrderId", logisticsOrderId)
        model.put("stars", stars)
        model.put("speedStars", speedStars)
        model.put("serviceStars", serviceStars)
        model.put("professionStars", professionStars)
        model.put("comment", comment)
        model.put("listOfLogisticsTag", tags)
        try {
            val entity = StringEntity(Gson().toJson(model), "utf-8")
            entity.contentType = BasicHeader("Content-Type", "application/json;charset=utf-8")
            HttpManager.getClient().post(null, AppConfig.instance.apiBaseUrl + "logisticscomment", entity,
                    "application/json;charset=utf-8", JsonResponseHandler(callBack))

        } catch (ex: Exception) {
            // ResultCallback takes only a message here, so a failure to build the body reports the
            // exception message with no result.
            callBack.onResult(ex.message)
        }

    }

    /**
     * The id forms the last path segment after "tags/".
     */
    fun listLogisticsCommentTags(id: Int, callBack: ResultCallback2<List<LogisticsOrderEntity.LogisticsTagEntity>>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "logisticscomment/tags/$id",
                JsonResponseHandler(callBack))
    }

    /**
     * Builds the URL only and sends no request. For example, id 5 yields the base URL followed by
     * "logistics/tradeOrder/5".
     */
    fun getTradeOrderUrl(id: Int): String? {
        return AppConfig.instance.apiBaseUrl + "logistics/tradeOrder/" + id
    }

    fun listDistributionSites(callBack: ResultCallback2<List<ExpressOrderEntity.DistributionSiteEntity>>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "distributionSite/list",
                JsonResponseHandler(callBack))
    }

    /**
     * Parses {"result": boolean} like checkCanUseXJKP's handler, but caches nothing and catches
     * only JSONException.
     */
    private class CancelResultCallback internal constructor(private val callBack: ResultCallback2<Boolean>) : HttpManager.JsonResponseHandler<String>() {

        override fun onJsonSuccess(result: String?) {
            handleResult(result as String)
        }

        override fun onErrorMessage(errorMsg: String) {
            callBack.onResult(errorMsg, null)
        }

        private fun handleResult(s: String) {
            try {
                val json = JSONObject(s)
                // A missing or non-boolean "result" throws JSONException, which reaches callBack
                // as e.toString() with a null result.
                val flag = json.getBoolean("result")
                callBack.onResult(null, flag)
            } catch (e: JSONException) {
                e.printStackTrace()
                callBack.onResult(e.toString(), null)
            }

        }
    }

}
