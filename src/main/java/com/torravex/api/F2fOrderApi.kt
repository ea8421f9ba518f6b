/*
 * Creates face-to-face orders, polls their payment status and reads them back through the shared
 * HttpManager client. createF2fOrder sends a hand-built JSON body and uses OrderIdCallback to take
 * the new order's id out of the reply. The other calls let JsonResponseHandler parse the whole
 * response into an entity.
 */
package com.torravex.api

import com.google.gson.Gson
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.model.F2fOrderEntity
import com.torravex.model.F2fPayStatusEntity
import com.torravex.model.UploadImageEntity
import cz.msebera.android.httpclient.entity.StringEntity
import cz.msebera.android.httpclient.message.BasicHeader

/**
 * F2F order API.
 */
class F2fOrderApi {

    fun createF2fOrder(total: Float, description: String, deliverys: List<UploadImageEntity>,
                       callBack: ResultCallback2<String>) {
        val maps = HashMap<String, Any>()
        val deliveryOrdern = HashMap<String, Any>()

        maps.put("total", total)
        deliveryOrdern.put("description", description)
        deliveryOrdern.put("listOfDeliveryOrdernImage", deliverys)

        // Gives a nested body. For example, total 12.5 becomes
        // {"total":12.5,"deliveryOrdern":{"description":...,"listOfDeliveryOrdernImage":[...]}}.
        maps.put("deliveryOrdern", deliveryOrdern)

        try {
            val json = Gson().toJson(maps)
            val entity = StringEntity(json, "utf-8")
            entity.contentType = BasicHeader("Content-Type", "application/json;charset=utf-8")

            HttpManager.getClient().post(null, AppConfig.instance.apiBaseUrl + "order/f2f", entity, "application/json;charset=utf-8", OrderIdCallback(callBack))
        } catch (e: Exception) {
            // Errors from serialization or from starting the call reach the caller as a message
            // with a null id.
            callBack.onResult(e.message, null)
        }
    }

    /**
     * Handler to extract order id.
     */
    class OrderIdCallback(private val callBack: ResultCallback2<String>) : HttpManager.JsonResponseHandler<HashMap<String, String>>() {
        override fun onErrorMessage(message: String) {
            callBack.onResult(message, null)
        }

        /**
         * The reply is parsed as a string map and only its "id" entry is passed on, so {"id":"42"}
         * yields "42".
         */
        override fun onJsonSuccess(map: HashMap<String, String>?) {
            callBack.onResult(null, map!!["id"])
        }
    }

    fun pollF2fPayStatus(orderId: Int, callBack: ResultCallback2<F2fPayStatusEntity>) {
        // Each call is a single GET, with the order id sent as the oid query parameter.
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "order/f2f/p/polling?oid=" + orderId, JsonResponseHandler(callBack)]
    }

    fun fetchF2fOrder(orderId: Int, callBack: ResultCallback2<F2fOrderEntity>) {
        // Same request as the index form used elsewhere, with the order id as the last path
        // segment.
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "order/f2f/" + orderId, JsonResponseHandler(callBack))
    }
}
