package com.torravex.api

import com.torravex.HsbApplication

class FirstPayGiveStore {
    companion object {
        private val firstPayGiveKey = "isFirstPayGive"

        private val goodsSearchHistoryKey = "goodsSearchHistory"
    }

    /**
     * The file name includes the last login mobile, read once at construction, so each account
     * keeps its own flag.
     */
    private val storeName = "PayGiv" + HsbApplication.instance.accountManager.lastLoginMobile


    fun setFirstPayGive(value: Boolean) {
        PrefsManager.instance.savePreference(storeName, firstPayGiveKey, value)
    }

}
