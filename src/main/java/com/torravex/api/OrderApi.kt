package com.torravex.api

import android.text.TextUtils
import com.google.gson.Gson
import com.loopj.android.http.RequestParams
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.model.OrderEntity
import com.torravex.model.OrderLogisticsEntity
import com.torravex.model.OrderParam
import com.torravex.model.OrderUpateParam
import cz.msebera.android.httpclient.entity.StringEntity
import cz.msebera.android.httpclient.message.BasicHeader
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Pay-and-give (付即送) orders: the list with its filters and search, one order, its logistics
 * steps, creation, price adjustment and cancelling. The order search history is kept per account
 * (prefs "Order" + the last login mobile, read on each use).
 */
class OrderApi {
    private val prefsName: String
        get() = "Order" + HsbApplication.instance.accountManager.lastLoginMobile

    /**
     * One page of orders, newest first. Every filter is optional: status (10-70), the order-date
     * range (whole days, yyyy-MM-dd) and a keyword matched against the order number, goods and
     * consignee.
     */
    fun listOrders(status: Int?, startDate: Date?, endDate: Date?, keyword: String?, start: Int, limit: Int,
                   callBack: ResultCallback2<List<OrderEntity>>) {
        val params = RequestParams()
        if (status != null) params.put("status", status)
        if (startDate != null) params.put("startTime", SimpleDateFormat("yyyy-MM-dd").format(startDate))
        if (endDate != null) params.put("endTime", SimpleDateFormat("yyyy-MM-dd").format(endDate))
        if (!TextUtils.isEmpty(keyword)) params.put("keyword", keyword)
        params.put("start", start)
        params.put("limit", limit)
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "order", params, JsonResponseHandler(callBack))
    }

    /**
     * Records a search of the order list: the keyword moves to the front of the search history
     * (at most 10, no repeats). The results themselves are loaded page by page by the list through
     * listOrders with the same keyword.
     */
    fun searchOrders(keyword: String?) {
        if (TextUtils.isEmpty(keyword)) return
        val history = getSearchHistory()
        history.remove(keyword!!)
        history.add(0, keyword)
        while (history.size > 10) history.removeAt(history.size - 1)
        PrefsManager.getInstance().savePreference(prefsName, searchHistoryKey, history)
    }

    fun getSearchHistory(): MutableList<String> {
        return PrefsManager.getInstance().getPreference<ArrayList<String>?>(prefsName, searchHistoryKey) ?: ArrayList()
    }

    fun loadOrder(orderId: Int, callBack: ResultCallback2<OrderEntity>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "order/" + orderId, JsonResponseHandler(callBack))
    }

    /** The logistics steps of an order, oldest first; the last one may still be pending. */
    fun loadLogistics(orderId: Int, callBack: ResultCallback2<List<OrderLogisticsEntity>>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "order/" + orderId + "/logistics", JsonResponseHandler(callBack))
    }

    /** POST order with the OrderParam as JSON; answers the new order. */
    fun createOrder(param: OrderParam, callBack: ResultCallback2<OrderEntity>) {
        postJson("order", param, callBack, false)
    }

    /** PUT order/{id} with the OrderUpateParam as JSON; answers the updated order. */
    fun updateOrder(orderId: Int, param: OrderUpateParam, callBack: ResultCallback2<OrderEntity>) {
        postJson("order/$orderId", param, callBack, true)
    }

    /** PUT order/{id}/cancel; answers the cancelled order. */
    fun cancelOrder(orderId: Int, callBack: ResultCallback2<OrderEntity>) {
        HttpManager.getClient().put(AppConfig.instance.apiBaseUrl + "order/" + orderId + "/cancel", JsonResponseHandler(callBack))
    }

    /** The buyer's pay page of an order, which its QR code carries. */
    fun getPayUrl(order: OrderEntity): String {
        return AppConfig.instance.apiBaseUrl + "paygo/pay/" + order.orderNum
    }

    private fun postJson(path: String, body: Any, callBack: ResultCallback2<OrderEntity>, put: Boolean) {
        try {
            val entity = StringEntity(Gson().toJson(body), "utf-8")
            entity.contentType = BasicHeader("Content-Type", "application/json;charset=utf-8")
            val url = AppConfig.instance.apiBaseUrl + path
            if (put)
                HttpManager.getClient().put(null, url, entity, "application/json;charset=utf-8", JsonResponseHandler(callBack))
            else
                HttpManager.getClient().post(null, url, entity, "application/json;charset=utf-8", JsonResponseHandler(callBack))
        } catch (e: Exception) {
            callBack.onResult(e.message, null)
        }
    }

    companion object {
        private const val searchHistoryKey = "orderSearchHistory"
    }
}
