/*
 * Turns the wechatUser exists reply into the boolean from its status field, and reports parse
 * failures through the callback's error argument.
 */
package com.torravex.api

import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.ResultCallback2
import org.json.JSONObject

class WechatExistsCallback internal constructor(private val callBack: ResultCallback2<Boolean>) : HttpManager.JsonResponseHandler<String>() {

    override fun onJsonSuccess(data: String?) {
        parseStatus(data)
    }

    fun parseStatus(result: String?) {
        try {
            val jsonObjectResult = JSONObject(result)
            // getBoolean throws when status is missing or cannot be read as a boolean, so the
            // caller gets an error rather than a default of false.
            val status = jsonObjectResult.getBoolean("status")

            callBack.onResult(null, status)
        } catch (ex: Exception) {
            ex.printStackTrace()

            callBack.onResult(ex.toString(), null)
        }

    }

    override fun onErrorMessage(errorMsg: String) {
        callBack.onResult(errorMsg, null)
    }
}
