package com.torravex.api

import com.loopj.android.http.RequestParams
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.model.AddressEntity
import com.torravex.model.ShopEntity
import com.torravex.model.StoreOutParam

/**
 * The pay-and-give (付即送) business: its opening application, and what the order form keeps
 * between screens: the goods search history, the last delivery address and the store goods picked
 * for the order.
 */
class FirstPayGiveStore {
    companion object {
        private val firstPayGiveKey = "isFirstPayGive"

        private val goodsSearchHistoryKey = "goodsSearchHistory"

        private val lastAddressKey = "lastAddress"
    }

    /**
     * The file name includes the last login mobile, read on each use, so each account keeps its
     * own flag.
     */
    private val storeName: String
        get() = "PayGiv" + HsbApplication.instance.accountManager.lastLoginMobile


    fun setFirstPayGive(value: Boolean) {
        PrefsManager.getInstance().savePreference(storeName, firstPayGiveKey, value)
    }

    /** GET paygo/apply → the shop's opening application (status NONEPAYGO when none was made). */
    fun getOpenApply(callBack: ResultCallback2<ShopEntity.OpenApplyEntity>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "paygo/apply", JsonResponseHandler(callBack))
    }

    /** POST paygo/apply {contactMobile, contactPhone, contacts}: applies to open pay-and-give. */
    fun openPayGive(mobile: String, phone: String, contacts: String, callBack: ResultCallback2<Any>) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("contactMobile", mobile)
        params.put("contactPhone", phone)
        params.put("contacts", contacts)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "paygo/apply", params, JsonResponseHandler(callBack))
    }

    /** Goods searches, newest first, at most 10, no repeats; an empty query is kept too. */
    fun getSearchHistory(): MutableList<String> {
        return PrefsManager.getInstance().getPreference<ArrayList<String>?>(storeName, goodsSearchHistoryKey) ?: ArrayList()
    }

    fun addSearchHistory(query: String?) {
        val history = getSearchHistory()
        val q = query ?: ""
        history.remove(q)
        history.add(0, q)
        while (history.size > 10) history.removeAt(history.size - 1)
        PrefsManager.getInstance().savePreference(storeName, goodsSearchHistoryKey, history)
    }

    /** The keyword the store goods list (GoodsListAdapter) loads with; searchGoods sets it. */
    var goodsKeyword: String? = null
        private set

    /** Starts a store goods search: the keyword the goods list loads with, kept in the history. */
    fun searchGoods(query: String?) {
        goodsKeyword = query
        addSearchHistory(query)
    }

    /** Store goods picked for the order being created (store mode); the form sends this list. */
    val selectedGoods = ArrayList<StoreOutParam.GoodsItem>()

    /** The delivery address last confirmed on the address form, or null. */
    fun getLastAddress(): AddressEntity? {
        return PrefsManager.getInstance().getPreference<AddressEntity?>(storeName, lastAddressKey)
    }

    fun saveLastAddress(address: AddressEntity) {
        PrefsManager.getInstance().savePreference(storeName, lastAddressKey, address)
    }
}
