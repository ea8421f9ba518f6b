/*
 * Reduces the lottery tickets reply to a count, the number of elements in the returned JSON array.
 */
package com.torravex.api

import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.ResultCallback2
import org.json.JSONArray

class LotteryTicketsCallback internal constructor(private val callBack: ResultCallback2<Int>) : HttpManager.JsonResponseHandler<String>() {

    override fun onJsonSuccess(data: String?) {
        parseLotteryCount(data)
    }

    fun parseLotteryCount(result: String?) {
        // Example: "[{},{},{}]" yields 3, while a body that is not an array throws and the
        // exception text goes to the callback as the error.
        try {
            val arr = JSONArray(result)

            callBack.onResult(null, arr.length())
        } catch (ex: Exception) {
            ex.printStackTrace()

            callBack.onResult(ex.toString(), null)
        }

    }

    override fun onErrorMessage(errorMsg: String) {
        callBack.onResult(errorMsg, null)
    }
}
