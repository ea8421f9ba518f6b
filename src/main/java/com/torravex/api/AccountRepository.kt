/*
 * Wraps the app's account, wallet, bank card, coupon and payment REST calls, plus a few per-user
 * preferences. Each network method joins AppConfig.instance.apiBaseUrl with a fixed path. It fills
 * either a RequestParams or a Gson-built JSON body, then passes the request to HttpManager's
 * shared client with a response handler. Results come back through ResultCallback, which carries
 * only an error text, or ResultCallback2, which carries an error text plus a parsed value.
 * Preference reads and writes go through PrefsManager under a file name fixed in init, and the
 * nested handlers turn status, result and isDeleted flags into a null error on success or a
 * message on failure.
 */
package com.torravex.api

import android.graphics.Bitmap
import android.text.TextUtils
import android.widget.ImageView
import com.google.gson.Gson
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.util.StringUtils
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ActionStatusEntity
import com.torravex.model.BankCardEntity
import com.torravex.model.BanksEntity
import com.torravex.model.CashInfoEntity
import com.torravex.model.EncashResultEntity
import com.torravex.model.CouponEntity
import com.torravex.model.CouponUseEntity
import com.torravex.model.HalfWaysEntity
import com.torravex.model.LogisticsHalfWaysEntity
import com.torravex.model.MeCityEntity
import com.torravex.model.MeProvinceEntity
import com.torravex.model.PasswordInfoEntity
import com.torravex.model.PayMethodDataEntity
import com.torravex.model.PayMethodResultEntity
import com.torravex.model.PersonBankCardEntity
import com.torravex.model.PrepaidCarEntity
import com.torravex.model.PrepaidCardOrderEntity
import com.torravex.model.RecordDetailEntity
import com.torravex.model.RecordEntity
import com.torravex.model.SubBranchEntity
import com.torravex.model.TransInfoEntity
import com.torravex.model.UrlEntity
import com.torravex.model.WalletEntity
import com.loopj.android.http.RequestParams
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import cz.msebera.android.httpclient.entity.StringEntity
import cz.msebera.android.httpclient.message.BasicHeader
import cz.msebera.android.httpclient.protocol.HTTP
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date

/**
 * An instance keeps no network state; its only data are the preference file name and an in-memory
 * firstLogin flag, so many instances can exist side by side.
 */
class AccountRepository {
    /**
     * Written only by setTransactionPassword on success; isFirstLogin does not read this field but
     * goes to the stored preference instead.
     */
    private var firstLogin: Boolean? = null
    /**
     * Preference file name, "Me" followed by the mobile captured in init; for a last login mobile
     * of 12345 it is "Me12345", and it stays empty only until init runs.
     */
    private var prefsName = ""

    companion object {
        /**
         * Same key in every user's file, so the flag is kept apart per account by the file name,
         * not by the key.
         */
        private var firstLoginKey = "isFirstLogin"
        private fun getFirstLoginKey(): String {
            return firstLoginKey
        }
    }

    init {
        // Read once at construction; a later login by another mobile does not change prefsName,
        // which is what isAvailable checks.
        val mobile = HsbApplication.instance.accountManager.lastLoginMobile
        prefsName = "Me$mobile"
    }

    /**
     * True while logged in and this repository's preference file is the one of the account
     * logged in now, so the per-user flags below are that account's (see init).
     */
    fun isAvailable(): Boolean {
        // Example: built while mobile 111 was the last login, then 222 logs in, so "Me111" differs
        // from "Me222" and the result is false even though someone is logged in.
        val accountManager = HsbApplication.instance.accountManager
        return accountManager.isLoggedIn() && prefsName == "Me" + accountManager.lastLoginMobile
    }

    val isFirstLogin: Boolean
        get() {
            // Not cached: every access asks PrefsManager again, so a value saved by setFirstLogin
            // is read back from the same file and key.
            return PrefsManager.getInstance().getPreference<Boolean>(prefsName, getFirstLoginKey())
        }

    fun setFirstLogin(isFirstLogin: Boolean) {
        // Writes only into this instance's account file, under the shared key.
        PrefsManager.getInstance().savePreference(prefsName, getFirstLoginKey(), isFirstLogin)
    }

    /**
     * Returns a city only when both the stored name and code are non-empty; province name and code
     * are copied as stored without an emptiness check.
     */
    fun getCity(): MeCityEntity? {
        val city = PrefsManager.getInstance().getPreference<String>(prefsName, "City")
        val cityCode = PrefsManager.getInstance().getPreference<String>(prefsName, "CityCode")
        val provinceName = PrefsManager.getInstance().getPreference<String>(prefsName, "ProvinceName")
        val provinceCode = PrefsManager.getInstance().getPreference<String>(prefsName, "ProvinceCode")
        if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityCode)) {
            val me = MeCityEntity()
            me.setCityName(city)
            me.setCityCode(cityCode)
            me.setProvinceName(provinceName)
            me.setProvinceCode(provinceCode)
            return me
        } else {
            return null
        }
    }

    /**
     * A null entity, or an empty city name or code, saves nothing and leaves the previous city in
     * place; otherwise all four keys are written together so getCity reads a matching name and
     * code.
     */
    fun saveCity(meArrVo: MeCityEntity?) {
        if (meArrVo != null) {
            val city = meArrVo.getCityName()
            val cityCode = meArrVo.getCityCode()
            val provinceName = meArrVo.getProvinceName()
            val provinceCode = meArrVo.getProvinceCode()
            if (!TextUtils.isEmpty(city) && !TextUtils.isEmpty(cityCode)) {
                PrefsManager.getInstance().savePreference(prefsName, "City", city!!)
                PrefsManager.getInstance().savePreference(prefsName, "CityCode", cityCode!!)
                PrefsManager.getInstance().savePreference(prefsName, "ProvinceName", provinceName!!)
                PrefsManager.getInstance().savePreference(prefsName, "ProvinceCode", provinceCode!!)
            }
        }
    }

    /**
     * 获取钱包
     *
     * @param callBack
     */
    fun getWallet(callBack: ResultCallback2<WalletEntity>) {
        // Plain GET with no parameters; JsonResponseHandler delivers the outcome to callBack as a
        // WalletEntity or an error text.
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "wallet", JsonResponseHandler(callBack))
    }

    /**
     * 对账
     *
     * @param startTime
     * @param endTime
     * @param email
     * @param callBack
     */
    fun checkAccount(startTime: Date?, endTime: Date?, email: String, callBack: ResultCallback) {
        val entity = RequestParams()
        // The yyyy-MM-dd pattern keeps only the calendar day, so two times on the same day give
        // the same string and the range is day-granular.
        entity.put("startTime", SimpleDateFormat("yyyy-MM-dd").format(startTime))
        entity.put("endTime", SimpleDateFormat("yyyy-MM-dd").format(endTime))
        entity.put("email", email)
        // With the JSON streamer on, the library sends the parameters as a JSON body rather than
        // form fields; the same switch is used by the other POST and PUT calls below.
        entity.setUseJsonStreamer(true)
        // ActionStatusCallback reduces the response to a null error when its status is true, or a
        // fixed failure message otherwise.
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "payment/checkAccount", entity, ActionStatusCallback(callBack))
    }

    /**
     * 获取交易记录列表
     *
     * @param type
     *               行为类型
     * @param startTime
     * @param endTime
     * @param start
     * @param limit
     * @param callBack
     */
    fun getTransactionRecords(type: Int?, startTime: Date?, endTime: Date?, start: Int, limit: Int, callBack: ResultCallback2<List<RecordEntity>>) {
        // Null type, startTime or endTime are left out of the query entirely, so no filter is sent
        // for them; start and limit are always sent.
        val params = RequestParams()

        if (endTime != null) {
            params.put("endTime", SimpleDateFormat("yyyy-MM-dd").format(endTime))
        }
        if (startTime != null) {
            params.put("startTime", SimpleDateFormat("yyyy-MM-dd").format(startTime))
        }
        if (type != null) {
            params.put("type", type)
        }
        params.put("start", start)
        params.put("limit", limit)

        // On a GET the parameters travel in the query string of the request URL.
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "transactionRecord", params, JsonResponseHandler(callBack))
    }

    /**
     * 获取交易记录详情
     *
     * @param recordId
     *               记录Id
     * @param callBack
     */
    fun getRecordDetail(recordId: Int, callBack: ResultCallback2<RecordDetailEntity>) {
        // The record id is appended as a path segment; for recordId 42 the URL ends in
        // "transactionRecord/42".
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "transactionRecord/" + recordId, JsonResponseHandler(callBack))
    }

    /**
     * 修改交易密码
     *
     * @param code
     * @param password
     * @param dateTime
     * @param callBack
     */
    fun setTransactionPassword(code: String, password: String, dateTime: String?, callBack: ResultCallback) {
        val entity = RequestParams()
        entity.put("code", code)
        entity.put("password", password)
        entity.put("dateTime", dateTime)
        entity.setUseJsonStreamer(true)
        // Uses an inline handler instead of JsonResponseHandler, so success is signalled by
        // onPreSuccess alone and no response body is parsed here.
        HttpManager.getClient().put(AppConfig.instance.apiBaseUrl + "seller/transaction_password", entity, object : HttpManager.CallbackResponseHandler() {
            override fun onPreSuccess() {
                // Sets only the in-memory field; the stored isFirstLogin preference is left
                // unchanged by this call.
                firstLogin = true
                callBack.onResult(null)
            }

            override fun onErrorMessage(errorMsg: String) {
                callBack.onResult(errorMsg)
            }
        })
    }

    /**
     * 验证验证码
     *
     * @param mobile
     * @param code
     * @param callBack
     */
    fun verifyTradeCode(mobile: String, code: String, callBack: ResultCallback2<Boolean>) {
        val entity = RequestParams()
        entity.put("mobile", mobile)
        entity.put("code", code)
        entity.setUseJsonStreamer(true)
        // BooleanResultCallback reads the "result" flag from the response body, so callBack gets
        // true or false on success rather than just a null error.
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "verificationCode/verifytrade", entity, BooleanResultCallback(callBack))
    }

    /**
     * 获取提现相关信息
     *
     * @param resultCallBack
     */
    fun getCashInfo(cardId: Int, amount: Float, resultCallBack: ResultCallback2<CashInfoEntity>) {
        val baseUrl = AppConfig.instance.apiBaseUrl
        // The card id goes into the path and the URL keeps a trailing slash; for cardId 7 it ends
        // in "bankcard/7/encashinfo/".
        val requestUrl = baseUrl + "bankcard/" + cardId + "/encashinfo/"
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        // The amount travels in the JSON body of a POST even though this call only fetches
        // information.
        params.put("amount", amount)
        HttpManager.getClient().post(requestUrl, params, JsonResponseHandler(resultCallBack))
    }

    /**
     * 获取密码信息
     *
     * @param resultCallBack
     */
    fun getPasswordInfo(resultCallBack: ResultCallback2<PasswordInfoEntity>) {
        val baseUrl = AppConfig.instance.apiBaseUrl
        val requestUrl = baseUrl + "shop/passwordinfo"
        HttpManager.getClient().get(requestUrl, JsonResponseHandler(resultCallBack))

    }

    /**
     * 提现
     * @param cardId
     * 银行卡id
     * @param amount
     * 提现的金额
     * @param pinBlock
     * 加密后的信息
     * @param dateTime
     * @param mac
     * @param resultCallBack
     */
    fun encashCard(cardId: Int, amount: Float, pinBlock: String, dateTime: String?, mac: String?, resultCallBack: ResultCallback2<EncashResultEntity>) {
        // pinBlock, dateTime and mac are forwarded exactly as given; this method computes none of
        // them and adds no encoding of its own.
        val requestUrl = AppConfig.instance.apiBaseUrl + "bankcard/" + cardId + "/encash"
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("amount", amount)
        params.put("pinBlock", pinBlock)
        params.put("dateTime", dateTime)
        params.put("mac", mac)
        HttpManager.getClient().post(requestUrl, params, JsonResponseHandler(resultCallBack))
    }

    /**
     * 获取交易信息
     * @param resultCallBack
     */
    fun getTransInfo(resultCallBack: ResultCallback2<TransInfoEntity>) {
        val getTransUrl = AppConfig.instance.apiBaseUrl + "shop/transInfo"
        HttpManager.getClient().get(getTransUrl, JsonResponseHandler(resultCallBack))
    }

    /**
     * 添加结算个人银行卡
     *
     * @param entity
     * @param callBack
     */
    fun addBankCard(entity: PersonBankCardEntity, callBack: ResultCallback) {
        // Every field is copied one by one from the entity into the JSON body, so a field added to
        // PersonBankCardEntity is not sent unless it is also added here.
        val requestUrl = AppConfig.instance.apiBaseUrl + "bankcard"
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("type", entity.getType())
        params.put("name", entity.getName())
        params.put("idCard", entity.getIdCard())
        params.put("account", entity.getAccount())
        params.put("bank", entity.getBank())
        params.put("payBankNo", entity.getPayBankNo())
        params.put("branchName", entity.getBranchName())
        params.put("cityCode", entity.getCityCode())
        params.put("bankCode", entity.getBankCode())
        params.put("mobile", entity.getMobile())
        // Called with a ResultCallback, so the caller learns only whether an error text came back,
        // not any created card.
        HttpManager.getClient().post(requestUrl, params, JsonResponseHandler(callBack))
    }

    /**
     * 获取结算卡列表
     *
     * @param callBack
     */
    fun getBankCards(callBack: ResultCallback2<List<BankCardEntity>>) {
        val getCardUrl = AppConfig.instance.apiBaseUrl + "bankcard"
        HttpManager.getClient().get(getCardUrl, JsonResponseHandler(callBack))
    }

    /**
     * 删除结算卡
     *
     * @param cardId
     *               银行卡Id
     * @param callBack
     */
    fun deleteBankCard(cardId: Int, callBack: ResultCallback) {
        val baseUrl = AppConfig.instance.apiBaseUrl
        val requestUrl = baseUrl + "bankcard/" + cardId + "/delete"
        // A PUT with no body to the card's delete path; DeleteBankCardCallback turns the isDeleted
        // flag into success or a failure message.
        HttpManager.getClient().put(requestUrl, DeleteBankCardCallback(callBack))
    }

    /**
     * 获取银行列表
     *
     * @param resultCallBack
     */
    fun getBanks(resultCallBack: ResultCallback2<List<BanksEntity>>) {
        val baseUrl = AppConfig.instance.apiBaseUrl
        val requestUrl = baseUrl + "shanglian/banks"
        HttpManager.getClient().get(requestUrl, JsonResponseHandler(resultCallBack))
    }

    /**
     * 获取热门城市
     *
     * @param resultCallBack
     */
    fun getHotCities(resultCallBack: ResultCallback2<List<MeCityEntity>>) {
        val baseUrl = AppConfig.instance.apiBaseUrl
        val requestUrl = baseUrl + "shanglian/hotcities"
        HttpManager.getClient().get(requestUrl, JsonResponseHandler(resultCallBack))
    }

    /**
     * 获取省份列表
     *
     * @param resultCallBack
     */
    fun getProvinces(resultCallBack: ResultCallback2<List<MeProvinceEntity>>) {
        val baseUrl = AppConfig.instance.apiBaseUrl
        val requestUrl = baseUrl + "shanglian/provinces"
        HttpManager.getClient().get(requestUrl, JsonResponseHandler(resultCallBack))
    }


    /**
     * 获取城市列表
     *
     * @param resultCallBack
     */
    fun getCities(provinceCode: String, resultCallBack: ResultCallback2<List<MeCityEntity>>) {
        val baseUrl = AppConfig.instance.apiBaseUrl
        val requestUrl = baseUrl + "shanglian/cities"
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("provinceCode", provinceCode)
        // The province code is sent as a request parameter, not as a path segment as in
        // getSubBranches.
        HttpManager.getClient().get(requestUrl, params, JsonResponseHandler(resultCallBack))
    }

    fun getSubBranches(bankId: String?, bankCode: String?, cityCode: String?, resultCallBack: ResultCallback2<List<SubBranchEntity>>) {
        val baseUrl = AppConfig.instance.apiBaseUrl
        // bankId is appended to the path as given, while bankCode and cityCode travel as
        // parameters.
        val requestUrl = baseUrl + "shanglian/branches/" + bankId
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("bankCode", bankCode)
        params.put("cityCode", cityCode)
        HttpManager.getClient().get(requestUrl, params, JsonResponseHandler(resultCallBack))
    }


    /**
     * Purely local filtering with no network call. Matching is a case-sensitive substring test
     * that keeps the input order, so "Road" matches "East Road" but not "east road". An empty
     * search matches every branch, because every string contains "".
     */
    fun filterBranches(search: String, subBranchEntityList: List<SubBranchEntity>): List<SubBranchEntity> {
        val searchResults  = ArrayList<SubBranchEntity>()
        for (subBranchEntity in subBranchEntityList) {
            val name = subBranchEntity.getBranchName()
            if (name!!.contains(search)) {
                searchResults.add(subBranchEntity)
            }
        }
        return searchResults
    }

    fun loadBankIcon(bankCode: String, ivIcon: ImageView) {
        val imageUrl = "bank_$bankCode.png"
        // A missing asset falls back to the default bank logo. Images are cached in memory and on
        // disk and decoded as RGB_565, which has no alpha channel.
        val options = DisplayImageOptions.Builder().showImageForEmptyUri(R.mipmap.me_bank_logo)
                .showImageOnFail(R.mipmap.me_bank_logo)
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .imageScaleType(ImageScaleType.EXACTLY).bitmapConfig(Bitmap.Config.RGB_565).build()
        ImageLoader.getInstance().displayImage("assets://" + imageUrl, ivIcon, options)
    }

    /**
     * 获取优惠券
     *
     * @param orderType       物流类型
     * @param vehicleTypeId
     * @param senderX
     * @param senderY
     * @param receiverX
     * @param receiverY
     * @param halfWays
     * @param resultCallBack
     */
    fun getCoupons(orderType: Int, vehicleTypeId: Int, senderX: Double, senderY: Double,
                   receiverX: Double, receiverY: Double,
                   halfWays: List<LogisticsHalfWaysEntity>?, resultCallBack: ResultCallback2<List<CouponEntity>>) {
        // Builds the request object that Gson serializes into the JSON body; the coordinates are
        // passed through unchanged.
        val couponUseEntity = CouponUseEntity()
        val requestUrl = AppConfig.instance.apiBaseUrl + "logistics/coupons"
        couponUseEntity.setOrderType(orderType)
        couponUseEntity.setVehicleTypeId(vehicleTypeId)
        couponUseEntity.setSenderX(senderX)
        couponUseEntity.setSenderY(senderY)
        couponUseEntity.setReceiverX(receiverX)
        couponUseEntity.setReceiverY(receiverY)

        val halfWaysEntityList = ArrayList<HalfWaysEntity>()
        // Each halfway point is copied into a HalfWaysEntity by x and y. For a null or empty list,
        // setHalfways is never called and the entity keeps its default.
        if (halfWays != null && halfWays.size > 0) {
            val size = halfWays.size
            for (i in 0 until size) {
                val halfWaysEntity = HalfWaysEntity()
                halfWaysEntity.setX(halfWays[i].x)
                halfWaysEntity.setY(halfWays[i].y)
                halfWaysEntityList.add(halfWaysEntity)
            }
            couponUseEntity.setHalfways(halfWaysEntityList)
        }
        // Serialization and body construction sit inside try, so any exception reaches
        // resultCallBack as its message with a null value instead of propagating to the caller.
        try {
            val jsonResult = Gson().toJson(couponUseEntity)
            val stringEntity = StringEntity(jsonResult, "utf-8")
            stringEntity.setContentType(BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8"))
            // The body is posted as a prebuilt JSON string with an explicit UTF-8 content type,
            // which is why RequestParams is not used here.
            HttpManager.getClient().post(null, requestUrl, stringEntity, "application/json;charset=utf-8", JsonResponseHandler(resultCallBack))
        } catch (e: Exception) {
            resultCallBack.onResult(e.message, null)
        }

    }

    /**
     * 获取兑换券列表
     *
     * @param resultCallBack
     */
    fun getExchangeCoupons(resultCallBack: ResultCallback2<List<CouponEntity>>) {
        val baseUrl = AppConfig.instance.apiBaseUrl
        val requestUrl = baseUrl + "coupon/exchange/list"
        HttpManager.getClient().get(requestUrl, JsonResponseHandler(resultCallBack))
    }

    /**
     * 删除兑换券
     *
     * @param codes
     * @param callBack
     */
    fun deleteExchangeCoupons(codes: List<String>, callBack: ResultCallback) {
        // Codes are joined with commas into one path segment; ["a1","b2"] gives
        // "coupon/exchange/a1,b2".
        val requestUrl = AppConfig.instance.apiBaseUrl + "coupon/exchange/" + StringUtils.join(codes.toTypedArray(), ",")
        HttpManager.getClient().delete(requestUrl, JsonResponseHandler(callBack))
    }

    /**
     * 兑换劵邮寄
     *
     * @param codes
     *               兑换卷code列表
     * @param callBack
     */
    fun exchangeCoupons(codes: List<String>, callBack: ResultCallback2<UrlEntity>) {
        // Serialized by Gson as {"codes":[...]} and sent as a PUT body, so the codes keep their
        // list order.
        val params = HashMap<String,List<String>>()
        params.put("codes",codes)
        try {
            val jsonResult = Gson().toJson(params)
            val stringEntity = StringEntity(jsonResult, "utf-8")
            stringEntity.setContentType(BasicHeader(HTTP.CONTENT_TYPE, "application/json;charset=utf-8"))
            HttpManager.getClient().put(null, AppConfig.instance.apiBaseUrl + "coupon/exchange", stringEntity, "application/json;charset=utf-8", JsonResponseHandler(callBack))
        } catch (e: Exception) {
            callBack.onResult(e.message, null)
        }

    }

    /**
     * 获取兑换劵列表
     *
     * @param type
     *               优惠券类型
     * @param callBack
     */
    fun getCouponsByType(type: Int, callBack: ResultCallback2<List<CouponEntity>>) {
        // The type is concatenated into the query string by hand instead of going through
        // RequestParams.
        val couponUrl = "coupon/listCouponByType?type=" + type
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + couponUrl, JsonResponseHandler(callBack))
    }

    /**
     * app 获取支付方式
     *
     * @param orderId
     * @param paymentType
     * @param callBack
     */
    fun getPayMethod(orderId: Int, paymentType: String, callBack: ResultCallback2<PayMethodResultEntity>) {
        // The order id and payment type go in a JSON POST body, and the response is parsed into
        // PayMethodResultEntity.
        val entity = RequestParams()
        entity.put("paymentType", paymentType)
        entity.put("orderId", orderId)
        entity.setUseJsonStreamer(true)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "payment/getPayMethod", entity, JsonResponseHandler(callBack))
    }

    /**
     * 支付订单
     *
     * @param orderId         订单ID
     * @param method          支付方式
     * @param paymentType     支付类型
     * @param productName     商品名称
     * @param productDesc     商品描述
     * @param isUseLogisticsCard     是否使用物流卡
     * @param callBack        回调
     */
    fun payOrder(orderId: Int, method: String?, paymentType: String?, productName: String?, productDesc: String?, isUseLogisticsCard: Boolean, callBack: ResultCallback2<PayMethodDataEntity>) {
        val entity = RequestParams()
        entity.put("orderId", orderId)
        entity.put("method", method)
        entity.put("paymentType", paymentType)
        entity.put("productName", productName)
        entity.put("productDesc", productDesc)
        // The key is added only when true, so for false the server sees no isUseLogisticsCard
        // field at all rather than a false value.
        if (isUseLogisticsCard) {
            entity.put("isUseLogisticsCard", true)
        }
        entity.setUseJsonStreamer(true)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "payment/pay", entity, JsonResponseHandler(callBack))
    }

    /**
     * 生成预付卡订单
     *
     * @param prepaidCardId   预付卡ID
     * @param callBack        回调
     */
    fun createPrepaidCardOrder(prepaidCardId: Int, callBack: ResultCallback2<PrepaidCardOrderEntity>) {
        // Only the card id is sent; the response is parsed into PrepaidCardOrderEntity.
        val entity = RequestParams()
        entity.put("prepaidCardId", prepaidCardId)
        entity.setUseJsonStreamer(true)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "logistics/createPrepaidCardOrder", entity, JsonResponseHandler(callBack))
    }

    /**
     * 获取预付卡列表
     *
     * @param callBack        回调
     */
    fun getPrepaidCards(callBack: ResultCallback2<List<PrepaidCarEntity>>) {
        // Plain GET with no parameters, returning the list of prepaid cards.
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "logistics/prepaidCard", JsonResponseHandler(callBack))
    }


    /**
     * 操作结果回调
     */
    internal class ActionStatusCallback(private val callBack: ResultCallback) : HttpManager.JsonResponseHandler<ActionStatusEntity>() {
        /**
         * Any transport or server error text is passed straight through to the caller.
         */
        override fun onErrorMessage(errorMsg: String) {
            callBack.onResult(errorMsg)
        }

        override fun onJsonSuccess(response: ActionStatusEntity?) {
            // A status of false becomes the fixed message "操作失败" (operation failed), so callers
            // cannot tell apart different server-side reasons.
            if (response!!.status) {
                callBack.onResult(null)
            } else
                callBack.onResult("操作失败")
        }
    }

    /**
     * HTTP返回boolean
     *
     * { "result": true }
     */
    internal class BooleanResultCallback(private val callBack: ResultCallback2<Boolean>) : HttpManager.JsonResponseHandler<String>() {
        override fun onErrorMessage(errorMsg: String) {
            callBack.onResult(errorMsg, null)
        }

        override fun onJsonSuccess(response: String?) {
            handleVerifyResult(response)
        }

        /**
         * A missing or unreadable "result" key throws inside try, so the caller gets the exception
         * text with a null value and never a default of false.
         */
        private fun handleVerifyResult(response: String?) {
            try {
                val json = JSONObject(response)
                val verifySuccess = json.getBoolean("result")
                callBack.onResult(null, verifySuccess)
            } catch (e: Exception) {
                e.printStackTrace()
                callBack.onResult(e.toString(), null)
            }

        }
    }

    /**
     * Reads {"isDeleted": ...} from the raw body. True gives a null error, false gives "删除失败"
     * (delete failed), and a JSON parse error gives the exception text.
     */
    internal class DeleteBankCardCallback(private val callBack: ResultCallback) : HttpManager.JsonResponseHandler<String>() {
        override fun onErrorMessage(errorMsg: String) {
            callBack.onResult(errorMsg)
        }

        override fun onJsonSuccess(response: String?) {
            handleDeleteResult(response)
        }

        private fun handleDeleteResult(response: String?) {
            val json: JSONObject
            var deleted = false
            try {
                json = JSONObject(response)
                deleted = json.getBoolean("isDeleted")
            } catch (e: JSONException) {
                e.printStackTrace()
                callBack.onResult(e.toString())
                // Return here so that callBack is invoked exactly once when parsing fails, instead
                // of also reporting a failure below.
                return
            }

            if (deleted)
                callBack.onResult(null)
            else
                callBack.onResult("删除失败")
        }
    }
}
