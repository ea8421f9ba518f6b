/*
 * Calls activity endpoints for the lottery ticket count, a share URL and a red packet rain draw.
 * Each call sends one request and hands its callback to a parsing handler.
 */
package com.torravex.api

import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.model.RedActcivityResultEntity

class ActivityApi {

    /**
     * The count is the length of the returned array, worked out in LotteryTicketsCallback.
     */
    fun getLotteryTickets(callBack: ResultCallback2<Int>) {
        HttpManager.getClient().get(
                AppConfig.instance.apiBaseUrl + "lotteryActivity/lotteryTickets",
                LotteryTicketsCallback(callBack))
    }

    fun getShareUrl(callBack: ResultCallback2<String>) {
        HttpManager.getClient().get(
                AppConfig.instance.apiBaseUrl + "cbShareActivity/getShareUrl",
                ShareUrlCallback(callBack))
    }


    /**
     * Sends a POST with no body parameters, and the generic handler delivers the result.
     */
    fun drawRedPacketRain(callBack: ResultCallback2<RedActcivityResultEntity>) {
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "decLotteryActivity/redPackRain",
                JsonResponseHandler(callBack))
    }
}
