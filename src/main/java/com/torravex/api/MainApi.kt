/*
 * Groups the app's general endpoints: category trees and attributes, image upload, version check,
 * device registration, banners, posters, SMS codes, feedback, promotions, headlines and image
 * search. Each method builds a URL and parameters or a JSON body and hands a response handler to
 * the shared HttpManager client. Results and error text come back through the caller's callback.
 * Category lists, attribute lists and the app version are kept in memory on success, so later
 * calls with the same key return without a request for the life of this instance.
 */
package com.torravex.api

import android.text.TextUtils
import com.google.gson.Gson
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.model.BannerEntity
import com.torravex.model.CateAttributeEntity
import com.torravex.model.CateEntity
import com.torravex.model.CateIndustryEntity
import com.torravex.model.HeadlineEntity
import com.torravex.model.PosterEntity
import com.torravex.model.PromotionEntity
import com.torravex.model.SearchImageEntity
import com.torravex.model.SmsCodeEntity
import com.torravex.model.UploadImageEntity
import com.torravex.model.VersionEntity
import com.loopj.android.http.RequestParams
import cz.msebera.android.httpclient.entity.StringEntity
import cz.msebera.android.httpclient.message.BasicHeader
import java.io.File
import java.io.FileNotFoundException

/**
 * Main API.
 */

class MainApi {
    /**
     * Child categories keyed by parent id. A null value is a cached reply that had no list, not a
     * missing entry.
     */
    private val categoriesByParent = HashMap<Int, List<CateEntity>?>()

    fun fetchIndustryCategories(callBack: ResultCallback2<List<CateIndustryEntity>>) {
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "industry_category", JsonResponseHandler(callBack)]
    }

    fun fetchCategories(categoryId: Int, callBack: ResultCallback2<List<CateEntity>>) {
        // Uses containsKey rather than a null check, so a parent whose reply was null is still
        // served from the cache.
        if (categoriesByParent.containsKey(categoryId)) {
            val list = categoriesByParent[categoryId]
            callBack.onResult(null, list)
            return
        }
        // Uses its own handler instead of JsonResponseHandler so the parsed list is stored before
        // the callback runs. Errors are not stored, so the next call asks the server again.
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "product_category?categoryId=" + categoryId, object : HttpManager.JsonResponseHandler<List<CateEntity>>() {
            override fun onErrorMessage(message: String) {
                callBack.onResult(message, null)
            }

            override fun onJsonSuccess(data: List<CateEntity>?) {
                categoriesByParent.put(categoryId, data)
                callBack.onResult(null, data)
            }
        }]
    }

    private val attributesByCategory = HashMap<Int, List<CateAttributeEntity>?>()

    /**
     * Same caching as fetchCategories, keyed by the leaf category id and sent as leafCategoryId.
     */
    fun fetchCategoryAttributes(categoryId: Int, callBack: ResultCallback2<List<CateAttributeEntity>>) {
        if (attributesByCategory.containsKey(categoryId)) {
            val list = attributesByCategory[categoryId]
            callBack.onResult(null, list)
            return
        }
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "category_attribute?leafCategoryId=" + categoryId, object : HttpManager.JsonResponseHandler<List<CateAttributeEntity>>() {
            override fun onErrorMessage(message: String) {
                callBack.onResult(message, null)
            }

            override fun onJsonSuccess(data: List<CateAttributeEntity>?) {
                attributesByCategory.put(categoryId, data)
                callBack.onResult(null, data)
            }
        }]
    }

    /**
     * Multipart POST to the separate image upload URL, with entityType sent beside the file.
     */
    fun uploadImage(file: File, entityType: String, callback: ResultCallback2<UploadImageEntity>) {
        val params = RequestParams()
        try {
            params.put("file", file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        params.put("entityType", entityType)
        HttpManager.getClient().post(AppConfig.instance.imageUploadUrl(), params, JsonResponseHandler(callback))
    }

    /**
     * Last version reply. Every network fetch replaces it, including one that returned null.
     */
    private var cachedVersion: VersionEntity? = null
    fun fetchAppVersion(useCache: Boolean, callBack: ResultCallback2<VersionEntity>) {
        // With useCache false the server is always asked. With true, a stored non-null version is
        // returned at once.
        if (useCache && cachedVersion != null) {
            callBack.onResult(null, cachedVersion)
            return
        }
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "appVersion?type=1", object : HttpManager.JsonResponseHandler<VersionEntity>() {
            override fun onErrorMessage(s: String) {
                callBack.onResult(s, null)
            }

            override fun onJsonSuccess(entity: VersionEntity?) {
                cachedVersion = entity
                callBack.onResult(null, entity)
            }
        }]
    }

    /**
     * Posts the device id as a JSON body to the Android device endpoint. callBack may be null.
     */
    fun registerDevice(deviceId: String, callBack: ResultCallback?) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("deviceId", deviceId)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "device/android", params, JsonResponseHandler(callBack))
    }

    fun fetchBanners(indexs: IntArray, callBack: ResultCallback2<HashMap<Int, List<BannerEntity>>>) {
        var idString = ""
        // Joins the ids with trailing commas, so [1, 3] gives "1,3,".
        for (i in indexs.indices) {
            idString += indexs[i].toString() + ","
        }
        val params = RequestParams()
        // Drops the last comma, giving "1,3". indexs must hold at least one id, since an empty
        // array makes the end index -1.
        params.put("indexs", idString.substring(0, idString.length - 1))
        // The params become the GET query string, and the reply maps each index to its banner
        // list.
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "setting/focuspictures", params, JsonResponseHandler(callBack)]
    }

    fun fetchPoster(callBack: ResultCallback2<PosterEntity>) {
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "poster", JsonResponseHandler(callBack)]
    }

    fun sendSmsCode(type: Int, mobile: String, callBack: ResultCallback2<SmsCodeEntity>) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("mobile", mobile)
        // mobile and type are posted together as one JSON object body.
        params.put("type", type)
        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "verificationCode", params, JsonResponseHandler(callBack))
    }

    fun submitFeedback(note: String, images: List<UploadImageEntity>, callBack: ResultCallback) {
        try {
            val maps = HashMap<String, Any>()
            maps.put("note", note)
            maps.put("listOfFeedbackImage", images)

            // Same body pattern as the order calls, {"note":...,"listOfFeedbackImage":[...]},
            // posted with an explicit UTF-8 JSON content type.
            val json = Gson().toJson(maps)
            val entity = StringEntity(json, "utf-8")
            entity.contentType = BasicHeader("Content-Type", "application/json;charset=utf-8")

            HttpManager.getClient().post(null, AppConfig.instance.apiBaseUrl + "feedback", entity, "application/json;charset=utf-8", JsonResponseHandler(callBack))
        } catch (e: Exception) {
            callBack.onResult(e.message)
        }
    }

    fun fetchPromotions(callBack: ResultCallback2<List<PromotionEntity>>) {
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "promotion/item/list", JsonResponseHandler(callBack)]
    }

    fun fetchHeadlines(callBack: ResultCallback2<List<HeadlineEntity>>) {
        HttpManager.getClient()[AppConfig.instance.apiBaseUrl + "announcement/listHeadline", JsonResponseHandler(callBack)]
    }

    fun searchSimilarImages(shopId: Int, pageNo: Int, pos: String, file: File, callBack: ResultCallback2<List<SearchImageEntity>>) {
        // Built on appHost rather than apiBaseUrl. shopId and pageNo are path segments, so shop 7,
        // page 1 ends in .../top4p/7/1.
        var url = AppConfig.instance.appHost() + "shop/image_search/upload/shop/list/top4p/" + shopId + "/" + pageNo
        // pos is added as a query parameter only when it is non-empty.
        if (!TextUtils.isEmpty(pos)) url += "?pos=" + pos
        val params = RequestParams()
        try {
            params.put("file", file)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
        }

        // The image goes as a multipart file part of the POST, and the reply is parsed as a list
        // of matches.
        HttpManager.getClient().post(url, params, JsonResponseHandler(callBack))
    }

}
