package com.quasalix.core.util

import com.google.gson.Gson
import cz.msebera.android.httpclient.Header

/**
 * Hands a reply to the api layer's callback. A ResultCallback2 gets the body parsed into its own
 * type argument (the raw body for String, null for an empty body); a ResultCallback only hears
 * success or the error text. A null callback ignores the reply.
 */
class JsonResponseHandler private constructor(
    private val callback: ResultCallback?,
    private val dataCallback: ResultCallback2<Any?>?
) : HttpManager.CallbackResponseHandler() {

    constructor(callback: ResultCallback?) : this(callback, null)

    @Suppress("UNCHECKED_CAST")
    constructor(callback: ResultCallback2<*>?) : this(null, callback as ResultCallback2<Any?>?)

    override fun onPreSuccess() {
    }

    override fun onSuccess(statusCode: Int, headers: Array<Header>, data: String) {
        super.onSuccess(statusCode, headers, data)
        try {
            var result: Any? = null
            if (dataCallback != null && data.isNotEmpty()) {
                val type = TypeHelper.resolveType<Any>(dataCallback.javaClass)
                result = if (type === String::class.java) data else Gson().fromJson<Any>(data, type)
            }
            callback?.onResult(null)
            dataCallback?.onResult(null, result)
        } catch (e: Exception) {
            onFailure(statusCode, headers, data, e)
        }
    }

    override fun onErrorMessage(message: String) {
        callback?.onResult(message)
        dataCallback?.onResult(message, null)
    }
}
