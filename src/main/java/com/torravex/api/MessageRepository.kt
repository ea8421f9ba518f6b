/*
 * Calls the message endpoints: the unread count, a paged list filtered by type, and marking one
 * message read. Each reply is handed to the given callback through JsonResponseHandler.
 */
package com.torravex.api

import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.model.MsgCountEntity
import com.torravex.model.MsgEntity
import com.loopj.android.http.RequestParams

class MessageRepository {

    fun getUnreadCount(callBack: ResultCallback2<MsgCountEntity>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "message/countNewMsg", JsonResponseHandler(callBack))
    }

    /**
     * start, limit and type are sent as query parameters unchanged.
     */
    fun listMessagesByType(start: Int, limit: Int, type: Int, callBack: ResultCallback2<List<MsgEntity>>) {
        val params = RequestParams()
        params.put("start", start)
        params.put("limit", limit)
        params.put("type", type)

        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "message/listByType", params, JsonResponseHandler(callBack))
    }

    fun markMessageRead(id: Int, callBack: ResultCallback?) {
        // The id is part of the path. For example, id 42 gives message/42/read, sent as a PUT with
        // no parameters.
        val url = AppConfig.instance.apiBaseUrl + "message/" + id + "/read"

        HttpManager.getClient().put(url, JsonResponseHandler(callBack))
    }
}
