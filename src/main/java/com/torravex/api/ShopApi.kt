/*
 * Wraps the shop, product, template and custom-group endpoints and sends each request through the
 * shared HttpManager client to a path under AppConfig.instance.apiBaseUrl. Request bodies are
 * built either as RequestParams with the JSON streamer on, or as a Gson-serialized UTF-8
 * StringEntity with an explicit JSON content type. Results go back through ResultCallback (null on
 * success, else an error text) or ResultCallback2 (error text plus entity). The current shop is
 * cached in preferences: createShop, fetchMyShop and updateShop write it on success, and
 * updateShop reads it for the shop id. So createShop or fetchMyShop must have cached a shop before
 * updateShop, uploadLogo or uploadBanner run.
 */
package com.torravex.api

import android.text.TextUtils
import com.google.gson.Gson
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.model.AuditStatusEntity
import com.torravex.model.CapitalCount
import com.torravex.model.GoodsEntity
import com.torravex.model.GoodsGroupEntity
import com.torravex.model.IDEntity
import com.torravex.model.ShopEntity
import com.torravex.model.ShopUpdateGoodsParams
import com.torravex.model.ShopUpdateParams
import com.torravex.model.StyleEntity
import com.torravex.model.UploadImageEntity
import com.torravex.model.VisitCountEntity
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.entity.StringEntity
import cz.msebera.android.httpclient.message.BasicHeader
import org.json.JSONException
import org.json.JSONObject
import java.io.File

/**
 * 商家接口
 */
class ShopApi {
    /**
     * Preference file name used with the key "myShop" by both getShop and saveShop; changing
     * either side alone would make the cached shop unreadable.
     */
    private val prefsName = "Shop"

    fun getShop(): ShopEntity? {
        // Reads whatever saveShop last stored under the same file and key; updateShop depends on
        // this returning a shop with an id.
        return PrefsManager.getInstance().getPreference<ShopEntity?>(prefsName, "myShop")
    }

    /**
     * 保存缓存数据
     */
    private fun saveShop(shopEntity: ShopEntity?) {
        // A null entity does not leave an older shop in place, because the key is overwritten with
        // an empty string instead.
        if (shopEntity != null) {
            PrefsManager.getInstance().savePreference(prefsName, "myShop", shopEntity)
        } else {
            PrefsManager.getInstance().savePreference(prefsName, "myShop", "")
        }
    }

    /**
     * 创建商家
     * @param name 店铺名称
     * @param marketId 分站id
     */
    fun createShop(industryCategoryId: Int,
                   id: Int,
                   name: String,
                   companyName: String,
                   address: String,
                   contactMobile: String,
                   contactPhone: String,
                   contacts: String,
                   marketId: Int,
                   inviterShopMobile: String,
                   callBack: ResultCallback) {
        // Every field is sent as given, even when empty, except contactPhone, which is left out
        // when blank.
        val params = RequestParams()
        params.put("industryCategoryId", industryCategoryId)
        params.put("id", id)
        params.put("name", name)
        params.put("companyName", companyName)
        params.put("address", address)
        params.put("contactMobile", contactMobile)
        if (!TextUtils.isEmpty(contactPhone)) {
            params.put("contactPhone", contactPhone)
        }
        params.put("contacts", contacts)
        params.put("inviterShopMobile", inviterShopMobile)
        params.put("marketId", marketId)
        // With the JSON streamer on, the loopj client sends these params as a JSON body rather
        // than as form fields.
        params.setUseJsonStreamer(true)

        HttpManager.getClient().post(
                AppConfig.instance.apiBaseUrl + "shop", params,
                object : HttpManager.JsonResponseHandler<ShopEntity>() {
                    // The returned shop is cached before the caller is told of success, so getShop
                    // already sees it when the callback runs.
                    override fun onJsonSuccess(shopEntity: ShopEntity?) {
                        saveShop(shopEntity)
                        callBack.onResult(null)
                    }

                    override fun onErrorMessage(errorMsg: String) {
                        callBack.onResult(errorMsg)
                    }
                }
        )
    }

    /**
     * The generic handler passes the parsed list or the error straight to the callback; nothing is
     * cached here.
     */
    fun getAuditStatus(callBack: ResultCallback2<List<AuditStatusEntity>>) {
        HttpManager.getClient().get(
                AppConfig.instance.apiBaseUrl + "shop/audit_status",
                JsonResponseHandler(callBack))
    }

    /**
     * 获取我的商家数据
     */
    fun fetchMyShop(callBack: ResultCallback2<ShopEntity>?) {
        // The callback is optional, so this can be called only to refresh the cache; saveShop runs
        // on success either way.
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "shop/myshop",
                object : HttpManager.JsonResponseHandler<ShopEntity>() {
                    override fun onErrorMessage(errorMsg: String) {
                        callBack?.onResult(errorMsg, null)
                    }

                    override fun onJsonSuccess(entity: ShopEntity?) {
                        saveShop(entity)
                        callBack?.onResult(null, entity)
                    }
                })
    }

    /**
     * 更新店铺logo
     */
    fun uploadLogo(file: File, callback: ResultCallback) {
        // Works in two steps: it uploads the image first and only on an empty error text builds a
        // fresh ShopUpdateParams carrying just the returned source as logo. The final outcome the
        // caller sees is updateShop's; an upload error is passed through and no update is sent.
        HsbApplication.instance.commonManager.uploadImage(file, "shop", object : ResultCallback2<UploadImageEntity>() {
            override fun onResult(s: String?, uploadImageEntity: UploadImageEntity?) {
                if (TextUtils.isEmpty(s)) {
                    val params = ShopUpdateParams()
                    params.logo = uploadImageEntity!!.source
                    updateShop(params, callback)
                } else {
                    callback.onResult(s)
                }
            }
        })
    }

    /**
     * 更新店铺背景
     */
    fun uploadBanner(file: File, callback: ResultCallback) {
        // Same two-step chain as uploadLogo, except the uploaded source is set as banner.
        HsbApplication.instance.commonManager.uploadImage(file, "shop", object : ResultCallback2<UploadImageEntity>() {
            override fun onResult(s: String?, uploadImageEntity: UploadImageEntity?) {
                if (TextUtils.isEmpty(s)) {
                    val params = ShopUpdateParams()
                    params.banner = uploadImageEntity!!.source
                    updateShop(params, callback)
                } else {
                    callback.onResult(s)
                }
            }
        })
    }

    /**
     * Sends a PUT to shop/{id}, taking the id from the cached shop, so getShop must return
     * non-null here or the !! throws before any request is made. Only fields that pass the checks
     * below go into the JSON body. For example, the params built by uploadLogo, with the other
     * text fields empty and mainCategoryId 0, produce a body of contactPhone "" plus logo.
     */
    fun updateShop(param: ShopUpdateParams, callBack: ResultCallback){
        val shopId = getShop()!!.id
        val params = RequestParams()
        if (!TextUtils.isEmpty(param.contactMobile)) {
            params.put("contactMobile", param.contactMobile)
        }
        if (!TextUtils.isEmpty(param.contactPhone)) {
            // Unlike the other text fields, contactPhone is present in every update body, empty or
            // not.
            params.put("contactPhone", param.contactPhone)
        }else{
            //服务器不接受电话传null的值
            params.put("contactPhone", "")
        }
        if (!TextUtils.isEmpty(param.contacts)) {
            params.put("contacts", param.contacts)
        }
        if (!TextUtils.isEmpty(param.wechat)) {
            params.put("wechat", param.wechat)
        }
        if (!TextUtils.isEmpty(param.notice)) {
            params.put("notice", param.notice)
        }

        // Zero or a negative id leaves mainCategoryId out of the body.
        if (param.mainCategoryId > 0) {
            params.put("mainCategoryId", param.mainCategoryId)
        }

        // Logo and banner are checked for null only, so an empty string is still sent, unlike the
        // text fields above.
        if (param.logo != null) {
            params.put("logo", param.logo)
        }

        if (param.banner != null) {
            params.put("banner", param.banner)
        }

        params.setUseJsonStreamer(true)
        HttpManager.getClient().put(AppConfig.instance.apiBaseUrl +
                "shop/" + shopId,
                params,
                object : HttpManager.JsonResponseHandler<ShopEntity>() {
                    override fun onErrorMessage(errorMsg: String) {
                        callBack.onResult(errorMsg)
                    }

                    // A successful update replaces the cached shop with the server's returned copy
                    // before success is reported.
                    override fun onJsonSuccess(shopEntity: ShopEntity?) {
                        saveShop(shopEntity)
                        callBack.onResult(null)
                    }
                })
    }

    fun setIndustryCategory(industryCategoryId: Int, callBack: ResultCallback) {
        // The category id travels in the URL path; the PUT carries no body.
        val url = "shop/setIndustryCategory/" + industryCategoryId
        HttpManager.getClient().put(AppConfig.instance.apiBaseUrl + url,
                JsonResponseHandler(callBack))
    }

    /**
     * 获取店铺的访问量数据
     */
    fun getVisitCount(callBack: ResultCallback2<VisitCountEntity>) {
        // Both statistics calls send a bare GET with no params and leave parsing to the generic
        // handler.
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "ShopStatistics/visitCount",
                JsonResponseHandler(callBack))
    }

    /**
     * 获取店铺的交易数据
     */
    fun getCapitalCount(callBack: ResultCallback2<CapitalCount>) {
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "ShopStatistics/capitalCount",
                JsonResponseHandler(callBack))
    }

    /**
     * The whole params object is serialized by Gson into a UTF-8 JSON entity. Any exception raised
     * while building the body or starting the request is reported as the callback's error text
     * with a null entity, so the caller always hears back.
     */
    fun createGoods(params: ShopUpdateGoodsParams, callBack: ResultCallback2<GoodsEntity>) {
        try {
            val gson = Gson()
            val json = gson.toJson(params)
            val entity = StringEntity(json, "utf-8")
            entity.setContentType(BasicHeader("Content-Type",
                    "application/json;charset=utf-8"))

            HttpManager.getClient().post(
                    HsbApplication.instance,
                    AppConfig.instance.apiBaseUrl + "product",
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(callBack)
            )
        } catch (e: Exception) {
            callBack.onResult(e.message, null)
        }

    }

    /**
     * 提交修改
     */
    fun updateGoods(goodsId: Int, params: ShopUpdateGoodsParams, callBack: ResultCallback2<GoodsEntity>) {

        // Same body building and exception handling as createGoods, but sent as a PUT to
        // product/{goodsId}.
        try {
            val gson = Gson()
            val json = gson.toJson(params)
            val entity = StringEntity(json, "utf-8")
            entity.setContentType(BasicHeader("Content-Type",
                    "application/json;charset=utf-8"))

            HttpManager.getClient().put(HsbApplication.instance,
                    AppConfig.instance.apiBaseUrl + "product/" + goodsId,
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(callBack))
        } catch (e: Exception) {
            callBack.onResult(e.message, null)
        }

    }

    /**
     * 批量删除产品
     */
    fun deleteGoods(goodsIds: List<Int>, callBack: ResultCallback) {

        // The body is a bare JSON array of ids; for example, goodsIds [3, 7] is sent as [3,7].
        try {
            val gson = Gson()
            val json = gson.toJson(goodsIds)
            val entity = StringEntity(json, "utf-8")
            entity.setContentType(BasicHeader("Content-Type",
                    "application/json;charset=utf-8"))

            HttpManager.getClient().post(null,
                    AppConfig.instance.apiBaseUrl + "product/batchDelete",
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(callBack))
        } catch (e: Exception) {
            callBack.onResult(e.message)
        }

    }

    fun getGoods(goodsId: Int, callBack: ResultCallback2<GoodsEntity>) {
        // The product id is appended to the path; no query params are sent.
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "product/" + goodsId,
                JsonResponseHandler(callBack))
    }

    fun listGoods(start: Int,
                  count: Int,
                  isPublic: Boolean?,
                  resultCallback2: ResultCallback2<List<GoodsEntity>>) {
        // The count argument goes out under the key "limit", and isPublic is passed as given,
        // including null.
        val params = RequestParams()
        params.put("start", start)
        params.put("limit", count)
        params.put("isPublic", isPublic)
        HttpManager.getClient().get(
                AppConfig.instance.apiBaseUrl + "product",
                params,
                JsonResponseHandler(resultCallback2))
    }

    fun getTemplates(level: Int, callBack: ResultCallback2<List<StyleEntity>>) {
        // The level is concatenated into the query string directly rather than passed through
        // RequestParams.
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "template?level=" + level,
                JsonResponseHandler(callBack))
    }

    fun applyTemplate(templateId: Int, callBack: ResultCallback) {
        // Uses StatusHandler because this endpoint answers with a status object, not an entity.
        HttpManager.getClient().put(AppConfig.instance.apiBaseUrl + "template/" + templateId,
                StatusHandler(callBack))
    }

    /**
     * Treats the response as JSON text and maps its boolean "status". True reports null (success)
     * and false reports the fixed message "使用失败". A body that cannot be parsed, or lacks a boolean
     * status, reports the exception message instead.
     */
    internal class StatusHandler(private val callBack: ResultCallback) : HttpManager.JsonResponseHandler<String>() {
        public override fun onErrorMessage(errorMsg: String) {
            callBack.onResult(errorMsg)
        }

        public override
        fun onJsonSuccess(s: String?) {
            try {
                // JSONObject and getBoolean both throw JSONException, so malformed text and a
                // missing or non-boolean "status" end in the same catch.
                val result = JSONObject(s)
                val isSuccess = result.getBoolean("status")
                if (isSuccess) {
                    callBack.onResult(null)
                } else {
                    callBack.onResult("使用失败")
                }
            } catch (e: JSONException) {
                e.printStackTrace()
                callBack.onResult(e.message)
            }
        }
    }

    /**
     * 手机端分组产品
     */
    fun listGoodsGroups(type: Int, resultCallBack: ResultCallback2<List<GoodsGroupEntity>>) {
        val url = AppConfig.instance.apiBaseUrl + "customgroup"
        // Only type 0 or 1 is sent as a "type" param; any other value, for example 2, fetches
        // customgroup with no params at all.
        when (type) {
            0, 1 -> {
                val params = RequestParams()
                params.setUseJsonStreamer(true)
                params.put("type", type)
                HttpManager.getClient().get(url, params, JsonResponseHandler(resultCallBack))
            }
            else -> HttpManager.getClient().get(url, JsonResponseHandler(resultCallBack))
        }
    }

    /**
     * 获取分组产品list
     */
    fun listGroupGoods(start: Int, limit: Int, groupType: Int,
                       groupId: Int, callBack: ResultCallback2<List<GoodsEntity>>) {
        val urlPrefix = AppConfig.instance.apiBaseUrl + "customgroup/"
        // For example, groupType 1 and groupId 42 give base + "customgroup/1/42", with start and
        // limit as params.
        val url = "$urlPrefix$groupType/$groupId"
        val params = RequestParams()
        params.put("start", start)
        params.put("limit", limit)
        HttpManager.getClient().get(url, params, JsonResponseHandler(callBack))
    }

    fun createGoodsGroup(goodsGroupEntity: GoodsGroupEntity, callBack: ResultCallback) {
        val url = AppConfig.instance.apiBaseUrl + "customgroup"
        // Only name and remark are sent; other fields of the entity are ignored when creating a
        // group.
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("name", goodsGroupEntity.name)
        params.put("remark", goodsGroupEntity.remark)
        HttpManager.getClient().post(url, params, JsonResponseHandler(callBack))
    }

    fun showGoodsGroup(goodsGroupEntity: GoodsGroupEntity, callBack: ResultCallback) {
        val url = AppConfig.instance.apiBaseUrl + "customgroup/show"
        // Type, group id and visibility flag are all read from the passed entity, so it must
        // already carry the server's id.
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("type", goodsGroupEntity.type)
        params.put("groupId", goodsGroupEntity.id)
        params.put("isShow", goodsGroupEntity.isShow)
        HttpManager.getClient().post(url, params, JsonResponseHandler(callBack))
    }

    fun sortGoodsGroups(list: List<GoodsGroupEntity>, callBack: ResultCallback) {
        try {
            // Builds an id list in the input order, skipping groups of other types. For example,
            // groups of types [0, 1, 1] with ids [5, 8, 9] produce IDEntity objects for 8 then 9,
            // and that array is sent as a PUT body.
            val sortList = ArrayList<IDEntity>()
            for (item in list) {
                // only groups of type 1 take part in sorting
                if (item.type == 1) {
                    val id = IDEntity()
                    id.id = item.id
                    sortList.add(id)
                }
            }
            val gson = Gson()
            val json = gson.toJson(sortList)
            val entity = StringEntity(json, "utf-8")
            entity.setContentType(BasicHeader("Content-Type",
                    "application/json;charset=utf-8"))

            HttpManager.getClient().put(null,
                    AppConfig.instance.apiBaseUrl + "customgroup",
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(callBack))
        } catch (e: Exception) {
            callBack.onResult(e.message)
        }

    }

    fun updateGoodsGroup(goodsGroupEntity: GoodsGroupEntity, callBack: ResultCallback) {
        // The group id is taken from the entity for the path. The name is left out when empty, but
        // remark is always put, even when empty or null.
        val url = AppConfig.instance.apiBaseUrl + "customgroup/update/" + goodsGroupEntity.id
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        if (!TextUtils.isEmpty(goodsGroupEntity.name)) {
            params.put("name", goodsGroupEntity.name)
        }
        params.put("remark", goodsGroupEntity.remark)
        HttpManager.getClient().put(url, params, JsonResponseHandler(callBack))
    }

    fun deleteGoodsGroup(groupId: Int, callBack: ResultCallback) {
        // The group id travels only in the URL path of the DELETE request.
        val url = AppConfig.instance.apiBaseUrl + "customgroup/delete/" + groupId.toString()
        HttpManager.getClient().delete(url, JsonResponseHandler(callBack))
    }

    fun addGroupProducts(groupId: Int, goodsEntityList: List<GoodsEntity>, callBack: ResultCallback) {
        // Shares its body shape with createGroupProducts through buildGroupProducts; the two
        // differ only in the endpoint path.
        try {
            val gson = Gson()
            val json = gson.toJson(buildGroupProducts(groupId, goodsEntityList))
            val entity = StringEntity(json, "utf-8")
            entity.setContentType(BasicHeader("Content-Type",
                    "application/json;charset=utf-8"))

            HttpManager.getClient().post(null,
                    AppConfig.instance.apiBaseUrl + "customgroup/product",
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(callBack))
        } catch (e: Exception) {
            callBack.onResult(e.message)
        }

    }

    fun createGroupProducts(groupId: Int, goodsEntityList: List<GoodsEntity>, callBack: ResultCallback) {
        // Same body and error handling as addGroupProducts, posted to customgroup/product/create
        // instead.
        try {
            val gson = Gson()
            val json = gson.toJson(buildGroupProducts(groupId, goodsEntityList))
            val entity = StringEntity(json, "utf-8")
            entity.setContentType(BasicHeader("Content-Type",
                    "application/json;charset=utf-8"))

            HttpManager.getClient().post(null,
                    AppConfig.instance.apiBaseUrl + "customgroup/product/create",
                    entity,
                    "application/json;charset=utf-8",
                    JsonResponseHandler(callBack))
        } catch (e: Exception) {
            callBack.onResult(e.message)
        }

    }

    /**
     * Nests each product id in its own map. For example, groupId 3 with goods ids 10 and 11
     * serializes to {"groupId":3,"listOfProducts":[{"productId":10},{"productId":11}]}, and an
     * empty goods list yields an empty listOfProducts array.
     */
    private fun buildGroupProducts(groupId: Int, goodsEntityList: List<GoodsEntity>): Map<String, Any> {

        val productMap = ArrayList<Map<String, Any>>()

        val map = HashMap<String, Any>()
        map["groupId"] = groupId

        for (item in goodsEntityList) {
            val map1 = HashMap<String, Any>()
            map1["productId"] = item.id
            productMap.add(map1)
        }
        map["listOfProducts"] = productMap

        return map
    }

    /*获取自定义分组产品方法*/
    fun listCustomGroupProducts(start: Int, limit: Int, mGroupId: Int, callBack: ResultCallback2<*>) {
        // Unlike listGroupGoods, which puts the ids in the path of a GET, this POSTs start, limit
        // and groupId together as a JSON body.
        val url = AppConfig.instance.apiBaseUrl + "customGroupProduct"
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("start", start)
        params.put("limit", limit)
        params.put("groupId", mGroupId)
        HttpManager.getClient().post(url, params, JsonResponseHandler(callBack))
    }

}
