/*
 * Reports whether the active network is connected and available, using the platform
 * ConnectivityManager.
 */
package com.quasalix.core.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtil {

    private val TAG = NetworkUtil::class.java.simpleName
    private val MSG_WIFI_NETWORK = "wifi网络"
    private val MSG_MOBILE_NETWORK = "手机2G/3G/3G+网络 "
    private val MSG_DISCONNECTED = "网络已断开"
    private val TYPE_MOBILE = 1
    private val TYPE_WIFI = 2

    /**
     * A null context, no active network, or a network not yet connected all give false; otherwise
     * the result is the network's isAvailable flag.
     */
    fun isNetworkAvailable(context: Context?): Boolean {
        if (context != null) {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            if (networkInfo != null && networkInfo.isConnected) {
                return networkInfo.isAvailable
            }
        }
        return false
    }


}
