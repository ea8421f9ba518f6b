/*
 * Adapts the seller check reply to a ResultCallback: an error message is passed through, a true
 * status becomes success (null), and a false status becomes a fixed failure message.
 */
package com.torravex.api

import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.ResultCallback
import com.torravex.model.ActionStatusEntity

class CheckUserCallback internal constructor(private val callBack: ResultCallback) : HttpManager.JsonResponseHandler<ActionStatusEntity>() {

    override fun onErrorMessage(errorMsg: String) {
        callBack.onResult(errorMsg)
    }

    override fun onJsonSuccess(data: ActionStatusEntity?) {
        if (data!!.status) {
            callBack.onResult(null)
        } else {
            callBack.onResult("校验失败")
        }
    }
}
