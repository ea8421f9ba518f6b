/*
 * Wraps the delivery endpoints under spExpress on the configured API base URL: listing companies,
 * reading, creating and updating the sender address, and submitting a delivery order. Each method
 * builds the URL and body, sends it through the shared HttpManager client and passes the parsed
 * result or error text to the caller's callback. The sender address is held in sendAddress, which
 * a successful fetch or update fills. Once it is filled, fetchSendAddress answers from it without
 * a request, and saving a new address does not change it.
 */
package com.torravex.api

import android.text.TextUtils
import com.google.gson.Gson
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.model.DeliveryCompanyEntity
import com.torravex.model.DeliverySendAddressEntity
import com.torravex.model.UploadImageEntity
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.entity.StringEntity
import cz.msebera.android.httpclient.message.BasicHeader

/**
 * Delivery API
 */
class DeliveryApi {

    private val tag = "Delivery"

    fun fetchDeliveryCompanies(callBack: ResultCallback2<List<DeliveryCompanyEntity>>) {
        // The index syntax calls the client's get(url, handler), so this is a GET whose JSON reply
        // JsonResponseHandler parses into the list.
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "spExpress/listSpExpressCompany", JsonResponseHandler(callBack)]
    }

    /**
     * Last address the server returned. It stays null until a fetch or update succeeds, and
     * nothing in this class clears it.
     */
    private var sendAddress: DeliverySendAddressEntity? = null
    fun fetchSendAddress(callBack: ResultCallback2<DeliverySendAddressEntity>) {
        if (sendAddress != null) {
            callBack.onResult(null, sendAddress)
            return
        }
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "spExpress/address", JsonResponseHandler(object: ResultCallback2<DeliverySendAddressEntity>() {
            override fun onResult(errorMessage: String?, data: DeliverySendAddressEntity?) {
                // Only an error-free, non-null reply is kept, so after a failed call the next
                // fetch goes to the server again.
                if (TextUtils.isEmpty(errorMessage) && data != null) {
                    sendAddress = data;
                }
                callBack.onResult(errorMessage, data)
            }
        })]
    }

    fun saveSendAddress(contact: String, phone: String, address: String, callBack: ResultCallback) {
        val params = RequestParams()
        params.put("address", address)
        params.put("phone", phone)
        params.put("contact", contact)
        // Sends the three fields as a JSON object body instead of form fields.
        params.setUseJsonStreamer(true)
        HttpManager.getClient().post(null, AppConfig.instance.apiBaseUrl + "spExpress/address", params, JsonResponseHandler(callBack))
    }

    fun updateSendAddress(id: Int, contact: String, phone: String, address: String, callBack: ResultCallback) {
        val params = RequestParams()
        params.put("address", address)
        params.put("phone", phone)
        params.put("contact", contact)
        params.setUseJsonStreamer(true)
        // The address id goes in the path. The reply is read as the updated address so the cache
        // matches the server, but the caller only receives the error text.
        HttpManager.getClient().put(null, AppConfig.instance.apiBaseUrl + "spExpress/address/" + id, params, JsonResponseHandler(object: ResultCallback2<DeliverySendAddressEntity>() {
            override fun onResult(errorMessage: String?, data: DeliverySendAddressEntity?) {
                if (TextUtils.isEmpty(errorMessage) && data != null) {
                    sendAddress = data;
                }
                callBack.onResult(errorMessage)
            }
        }))
    }

    fun submitDeliveryOrder(expressCompanyId: Int, listOfSpExpressImage: List<UploadImageEntity>, callBack: ResultCallback) {
        try {
            val maps = HashMap<String, Any>()
            maps.put("expressCompanyId", expressCompanyId)
            maps.put("listOfSpExpressImage", listOfSpExpressImage)

            // Produces a body like {"expressCompanyId":3,"listOfSpExpressImage":[...]}, with Gson
            // serializing each image from its fields.
            val json = Gson().toJson(maps)
            val entity = StringEntity(json, "utf-8")
            entity.contentType = BasicHeader("Content-Type", "application/json;charset=utf-8")

            HttpManager.getClient().post(null, AppConfig.instance.apiBaseUrl + "spExpress/order", entity, "application/json;charset=utf-8", JsonResponseHandler(callBack))
        } catch (e: Exception) {
            callBack.onResult(e.message)
        }
    }
}
