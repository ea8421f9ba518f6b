/*
 * Pulls the cbShareUrl field out of the share reply and gives it to the callback as a string,
 * reporting any failure as an error message instead of a URL.
 */
package com.torravex.api

import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.ResultCallback2
import org.json.JSONObject

class ShareUrlCallback internal constructor(private val callBack: ResultCallback2<String>) : HttpManager.JsonResponseHandler<String>() {

    override fun onJsonSuccess(data: String?) {
        parseShareUrl(data)
    }

    fun parseShareUrl(result: String?) {
        try {
            val jsonObjectResult = JSONObject(result)
            // toString() accepts non-string values too; a JSON null is reported as an error.
            if (jsonObjectResult.isNull("cbShareUrl")) throw IllegalStateException("cbShareUrl is null")
            // A missing key makes get throw, and the catch below reports that like any other parse
            // error.
            val shareUrl = jsonObjectResult.get("cbShareUrl").toString()

            callBack.onResult(null, shareUrl)
        } catch (ex: Exception) {
            ex.printStackTrace()

            callBack.onResult(ex.toString(), null)
        }

    }

    override fun onErrorMessage(errorMsg: String) {
        callBack.onResult(errorMsg, null)
    }
}
