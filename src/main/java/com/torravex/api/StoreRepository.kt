/*
 * Wraps a store's server calls and keeps per-account local state. Flags and the search history
 * live in a preferences file named per account. Each network method builds its request against
 * apiBaseUrl, as query parameters for GET or a UTF-8 JSON body for POST, and hands the reply to
 * JsonResponseHandler, which reports to the caller's callback. searchProductsWithColumns chains
 * searchColumns and then searchProducts, merging both replies into one entity. When building a
 * JSON body throws, the exception message goes to the callback as the error with a null result.
 */
package com.torravex.api

import android.text.TextUtils
import com.google.gson.Gson
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.model.AuditStatusEntity
import com.torravex.model.ColumnCondictionsEntity
import com.torravex.model.ColumnsEntity
import com.torravex.model.ShopUpdateParams
import com.torravex.model.StoreLogEntity
import com.torravex.model.StoreOutEntity
import com.torravex.model.StoreOutParam
import com.torravex.model.StoreSearchResultEntity
import com.torravex.model.StoreSearchTitlleAndResultEntity
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.entity.StringEntity
import cz.msebera.android.httpclient.message.BasicHeader
import cz.msebera.android.httpclient.protocol.HTTP
import java.net.URLEncoder

/**
 * Holds no state of its own; every value is read from preferences or fetched from the server on
 * each call.
 */
class StoreRepository {
    // The preferences file name includes the last login mobile, read on each use, so the
    // first-store flag is kept per account.
    private val prefsName: String
        get() = "Store" + HsbApplication.instance.accountManager.lastLoginMobile

    // Passes errors on; on success requests the function status and hands that result to the callback
    class FallbackCallback(private val callBack: ResultCallback) : ResultCallback {

        /**
         * An empty or null error counts as success, so the caller gets either the update's error
         * or, later, the status request's reply, never both.
         */
        override fun onResult(error: String?) {
            if (!TextUtils.isEmpty(error)) {
                callBack.onResult(error)
                return
            }

            // The status reply goes straight to the wrapped callback through JsonResponseHandler,
            // so the caller receives that reply rather than the update's result.
            HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "functionRequest/4",
                    JsonResponseHandler(callBack))
        }
    }

    fun isFirstStore(): Boolean {
        val prefsManager = PrefsManager.getInstance()
        return prefsManager.getPreference<Boolean>(prefsName, firstStoreKey)
    }

    /**
     * Written to the same per-account file that isFirstStore reads, so the value follows whichever
     * mobile is logged in at call time.
     */
    fun setFirstStore(isFirstStore: Boolean) {
        val prefsManager = PrefsManager.getInstance()
        prefsManager.savePreference(prefsName, firstStoreKey, isFirstStore)
    }

    /**
     * Set when the user is sent to the open hint or to the open status page, so that the first
     * check finding the warehouse open shows OpenStatusFragment once before StoreFragment. Kept per
     * account, like the first-store flag.
     */
    var isOpenStatusPending: Boolean
        get() = PrefsManager.getInstance().getPreference<Boolean>(prefsName, openStatusPendingKey)
        set(value) = PrefsManager.getInstance().savePreference(prefsName, openStatusPendingKey, value)

    /**
     * The stock search keywords, newest first, each once.
     */
    fun getSearchHistory(): List<String> {
        // A missing stored list yields a new empty ArrayList, so callers never receive null.
        return PrefsManager.getInstance().getPreference<ArrayList<String>?>(prefsName, searchHistoryKey) ?: ArrayList()
    }

    fun addSearchHistory(keyword: String) {
        // Copied into a new list so the edit happens on a separate list until it is saved.
        val history = ArrayList(getSearchHistory())
        // Drops an earlier copy of the keyword before putting it first, which keeps each keyword
        // once with the newest in front; for example ["b","a"] plus "a" becomes ["a","b"].
        history.remove(keyword)
        history.add(0, keyword)
        PrefsManager.getInstance().savePreference(prefsName, searchHistoryKey, history)
    }

    /**
     * Only the contact fields are set on the params; FallbackCallback makes a successful update go
     * on to request the function status.
     */
    fun updateShopContact(mobile: String, phone: String, contact: String, callBack: ResultCallback) {
        val shopUpdateParams = ShopUpdateParams()
        shopUpdateParams.contactMobile = mobile
        shopUpdateParams.contactPhone = phone
        shopUpdateParams.contacts = contact

        HsbApplication.instance
                .shopManager
                .updateShop(shopUpdateParams, FallbackCallback(callBack))
    }

    /**
     * A plain GET with no parameters; the list reaches the callback through JsonResponseHandler.
     */
    fun getAuditStatuses(callBack: ResultCallback2<List<AuditStatusEntity>>) {
        HttpManager.getClient()
                .get(AppConfig.instance.apiBaseUrl + "tradeFunctionRequestOplog/4",
                        JsonResponseHandler(callBack))
    }

    fun searchColumns(keyword: String?, resultCallBack: ResultCallback2<List<ColumnsEntity>>) {
        val params = RequestParams()
        // A null or empty keyword sends no keyword parameter at all.
        if (!TextUtils.isEmpty(keyword)) {
            // The keyword is URL-encoded here before being added to the params.
            params.put("keyword", URLEncoder.encode(keyword))
        }
        val url = AppConfig.instance.apiBaseUrl + "xy/columns"
        HttpManager.getClient().get(url, params, JsonResponseHandler(resultCallBack))
    }

    fun searchProducts(keyword: String?, columnCondictions: List<ColumnCondictionsEntity>, resultCallBack: ResultCallback2<StoreSearchResultEntity>) {
        try {
            val params = HashMap<String, Any>()
            // Only null leaves the keyword out. An empty string is still sent, unlike
            // searchColumns, which drops empty keywords too.
            if (keyword != null) {
                params.put("keyword", keyword)
            }

            // The conditions are always sent, and an empty list becomes an empty JSON array.
            params.put("columnCondictions", columnCondictions)

            val data = Gson().toJson(params)

            val entity = StringEntity(data, "utf-8")
            // The JSON content type is set on the entity and also passed to post.
            entity.setContentType(BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8"))
            HttpManager.getClient().post(
                    null,
                    AppConfig.instance.apiBaseUrl + "xy/product",
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(resultCallBack)
            )

        } catch (e: Exception) {
            // Exceptions thrown while building or sending the request reach the callback as the
            // error, with a null result.
            resultCallBack.onResult(e.message, null)
        }
    }

    /**
     * Any error from either request goes to the callback with a null result. No columns, or a
     * product reply with a null or empty body, gives (null, null). Only when both have data does
     * the callback get an entity holding the columns and the products.
     */
    fun searchProductsWithColumns(keyword: String?, columnCondictions: List<ColumnCondictionsEntity>, resultCallBack: ResultCallback2<StoreSearchTitlleAndResultEntity>) {
        searchColumns(keyword, object : ResultCallback2<List<ColumnsEntity>>() {
            override fun onResult(error: String?, result: List<ColumnsEntity>?) {
                val entity = StoreSearchTitlleAndResultEntity()
                if (TextUtils.isEmpty(error)) {
                    // With no columns the product search is never sent.
                    if (result != null && result.size > 0) {
                        entity.columnsEntities = result

                        searchProducts(keyword, columnCondictions, object : ResultCallback2<StoreSearchResultEntity>() {
                            override fun onResult(error: String?, result: StoreSearchResultEntity?) {
                                if (TextUtils.isEmpty(error)) {
                                    // An empty body is treated like having no result, so an entity
                                    // with columns but no products is never returned.
                                    if (result != null && result.body != null && result.body!!.size > 0) {
                                        entity.storeSearchResultEntity = result
                                        resultCallBack.onResult(null, entity)
                                    } else {
                                        resultCallBack.onResult(null, null)
                                    }
                                } else {
                                    resultCallBack.onResult(error, null)
                                }
                            }
                        })
                    } else {
                        resultCallBack.onResult(null, null)
                    }
                } else {
                    resultCallBack.onResult(error, null)
                }
            }
        })
    }

    /**
     * The map is sent as a flat JSON object of string pairs, posted the same way as
     * searchProducts.
     */
    fun getProductDetail(map: Map<String, String>, resultCallBack: ResultCallback2<StoreSearchResultEntity>) {
        try {
            val data = Gson().toJson(map)
            val entity = StringEntity(data, "utf-8")
            entity.setContentType(BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8"))
            HttpManager.getClient().post(
                    null,
                    AppConfig.instance.apiBaseUrl + "xy/productDetail",
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(resultCallBack)
            )
        } catch (e: Exception) {
            resultCallBack.onResult(e.message, null)
        }
    }

    /**
     * Built like getProductDetail, but posted to the selectProduct endpoint.
     */
    fun selectProduct(map: Map<String, String>, resultCallBack: ResultCallback2<StoreSearchResultEntity>) {
        try {
            val data = Gson().toJson(map)
            val entity = StringEntity(data, "utf-8")
            entity.setContentType(BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8"))
            HttpManager.getClient().post(
                    null,
                    AppConfig.instance.apiBaseUrl + "xy/selectProduct",
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(resultCallBack)
            )

        } catch (e: Exception) {
            resultCallBack.onResult(e.message, null)
        }
    }

    fun stockOut(param: StoreOutParam, resultCallBack: ResultCallback2<StoreOutEntity>) {
        val url = AppConfig.instance.apiBaseUrl + "xy/outStock"

        val params = HashMap<String, Any>()

        // The buyer and delivery fields are copied one by one into a map that Gson turns into the
        // JSON body.
        params.put("mobile", param.mobile)
        params.put("name", param.name)
        params.put("address", param.address)
        params.put("province", param.province)
        params.put("city", param.city)
        params.put("type", param.type)

        // Only items with a quantity above zero are sent; quantities 2, 0 and 1 give two order
        // entries.
        val orderItems = ArrayList<Any>()
        // orderItems must not be null. This line runs before the try, so a null list throws to the
        // caller instead of reaching the callback.
        param.orderItems!!.forEach {
            if (it.itemQuantity > 0) {
                // Each entry is a new map copied from productDetail, so adding itemQuantity leaves
                // the original map unchanged. Adding it after the list insert is fine because the
                // list holds the same map.
                val item = HashMap<String, Any>(it.productDetail)
                orderItems.add(item)
                item.put("itemQuantity", it.itemQuantity)
            }
        }

        params.put("orderItems", orderItems)

        try {
            val data = Gson().toJson(params)
            val entity = StringEntity(data, "utf-8")
            entity.setContentType(BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8"))
            HttpManager.getClient().post(
                    null,
                    AppConfig.instance.apiBaseUrl + "xy/outStock",
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(resultCallBack)
            )
        } catch (e: Exception) {
            resultCallBack.onResult(e.message, null)
        }
    }

    /**
     * start, limit and busiType are sent as query parameters on a GET.
     */
    fun getLogs(busiType: Int, start: Int, limit: Int, callBack: ResultCallback2<List<StoreLogEntity>>) {
        val url = AppConfig.instance.apiBaseUrl + "xy/logs"
        val params = RequestParams()
        params.put("start", start)
        params.put("limit", limit)
        params.put("busiType", busiType)

        HttpManager.getClient().get(url, params, JsonResponseHandler(callBack))
    }

    fun getLogInfo(busiType: Int, orderCode: String, logId: Int, callBack: ResultCallback2<StoreSearchResultEntity>) {
        // All three values go into the path as they are, with no encoding.
        val url = AppConfig.instance.apiBaseUrl + "xy/logInfo/$busiType/$orderCode/$logId"
        HttpManager.getClient().get(url, JsonResponseHandler(callBack))
    }

    /**
     * Keys within the per-account preferences file named by prefsName.
     */
    companion object {
        private const val searchHistoryKey = "storeSearchHistory"
        private var firstStoreKey = "isFirstStore"
        private const val openStatusPendingKey = "isOpenStatusPending"
    }
}
