/*
 * Keeps app settings in the "Setting" preferences file, namely the last app code and whether a pay
 * way was used, and sends the push notification switch to the server. Reads take PrefsManager's
 * lock and fall back to 0 or false; writes go through PrefsManager.savePreference.
 */
package com.torravex.api

import android.content.Context
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.quasalix.core.util.HttpManager

class SettingStore {
    companion object {
        private val pushEnableKey = "isPushEnable"

        private val lastAppCodeKey = "lastAppCode"
    }

    private val storeName = "Setting"


    /**
     * Returns 0 when no app code has been saved yet.
     */
    fun readLastAppCode(): Int {
        var result: Int = 0
        synchronized(PrefsManager.getInstance().getLock()) {
            val prefs = HsbApplication.instance.getSharedPreferences(storeName, Context.MODE_PRIVATE)
            result = prefs.getInt(lastAppCodeKey, 0)
        }
        return result
    }

    fun saveLastAppCode(value: Int) {
        PrefsManager.getInstance().savePreference(storeName, lastAppCodeKey, value)
    }


    /**
     * The flag is sent as the appNotificationStatus query parameter of a GET: true becomes 10 and
     * false becomes 20.
     */
    fun updateNotificationStatus(value: Boolean, callBack: ResultCallback) {

        val pushValue: Int
        if (value) {
            pushValue = 10
        } else {
            pushValue = 20
        }

        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "appUserConfig/updateAppNotificationStatus?appNotificationStatus=" + pushValue, JsonResponseHandler(callBack))
    }

    /**
     * Returns false when "UsedPayWay" has never been saved.
     */
    fun readUsedPayWay(): Boolean {
        var result: Boolean = false
        synchronized(PrefsManager.getInstance().getLock()) {
            val prefs = HsbApplication.instance.getSharedPreferences(storeName, Context.MODE_PRIVATE)
            result = prefs.getBoolean("UsedPayWay", false)
        }
        return result
    }

    fun saveUsedPayWay(value: Boolean) {
        PrefsManager.getInstance().savePreference(storeName, "UsedPayWay", value)
    }
}
