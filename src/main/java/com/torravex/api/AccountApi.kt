/*
 * Handles account operations against the backend: sign-in by mobile and code, token refresh and
 * logout, seller status and verification, seller and invite management, contact picking, and
 * registration on the wechatUser endpoint. The auth token and last login mobile are kept in
 * preferences under the "Account" name. Each token change is copied into the shared HTTP client's
 * Authorization header, so requests made afterwards carry it. Results arrive asynchronously
 * through ResultCallback, where a null message means success, or through ResultCallback2, which
 * also carries a payload. login or refreshToken must succeed before authenticated calls, and
 * logout clears the token, the header and the cached status together.
 */
package com.torravex.api

import android.content.ContentResolver
import android.net.Uri
import android.provider.ContactsContract
import android.text.TextUtils
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.MobileValidator
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.model.AccountStatusEntity
import com.torravex.model.ContactEntity
import com.torravex.model.InviteAndRoleEntity
import com.torravex.model.InviteInfoEntity
import com.torravex.model.InviteRoleEntity
import com.torravex.model.WechatUserEntity
import com.quasalix.core.util.HttpManager
import com.loopj.android.http.RequestParams
import org.json.JSONObject

class AccountApi {

    /**
     * Preference name shared by every key this class reads and writes, so the token, mobile and
     * status all live in one store.
     */
    private val prefsName = "Account"

    /**
     * Holds the mobile saved by the last successful login, since only login's success path writes
     * it.
     */
    val lastLoginMobile: String
        get() = PrefsManager.getInstance().getPreference<String>(prefsName, "lastLoginMobile")

    private fun saveLastLoginMobile(lastLoginMobile: String) {
        PrefsManager.getInstance().savePreference(prefsName, "lastLoginMobile", lastLoginMobile)
    }

    /**
     * Being logged in means only that a non-empty token is stored; the server is not asked whether
     * it is still valid.
     */
    fun isLoggedIn(): Boolean {
        return !TextUtils.isEmpty(getToken())
    }

    fun getToken(): String {
        return PrefsManager.getInstance().getPreference<String>(prefsName, "authorization")
    }

    private fun saveAuthorization(authorization: String) {
        PrefsManager.getInstance().savePreference(prefsName, "authorization", authorization)
    }

    fun logout() {
        // With no stored token there is nothing to end, so the call does nothing.
        if (!TextUtils.isEmpty(getToken())) {
            // The DELETE is issued before the header is removed so it still carries the token;
            // passing a null callback means its result is ignored.
            HttpManager.getClient().delete(AppConfig.instance.apiBaseUrl + "auth",
                    JsonResponseHandler(null as ResultCallback?))
            HttpManager.getClient().removeHeader("Authorization")
            // Storing an empty string makes getToken empty, so isLoggedIn turns false straight
            // away.
            saveAuthorization("")
            saveAccountStatus(null)
        }
    }

    fun refreshToken(callBack: ResultCallback) {
        // Without a stored token there is nothing to refresh, and the callback is told success at
        // once.
        if (TextUtils.isEmpty(getToken())) {
            callBack.onResult(null)
        } else {
            // The header is set first because the refresh endpoint is called with the current
            // token.
            HttpManager.getClient().addHeader("Authorization", getToken())
            HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "refresh",
                    object : HttpManager.JsonResponseHandler<String>() {
                        fun parseToken(result: String?) {
                            if (result != null) {
                                val jsonObjectResult = JSONObject(result)
                                val token = jsonObjectResult["token"].toString()

                                // The new token is stored and put in the header before the
                                // callback fires, so calls made from the callback already use it.
                                saveAuthorization(token)
                                HttpManager.getClient().addHeader("Authorization", getToken())
                                callBack.onResult(null)
                            }
                        }

                        override fun onJsonSuccess(data: String?) {
                            parseToken(data)
                        }

                        override fun onErrorMessage(errorMsg: String) {
                            callBack.onResult(errorMsg)
                        }
                    })
        }
    }

    /**
     * Signs in with a mobile and verification code, sending the device registration id and
     * location along with them.
     */
    fun login(mobile: String, code: String, inviteCode: String,
              longitude: Double, latitude: Double,
              callBack: ResultCallback) {
        val params = RequestParams()
        params.put("username", mobile)
        params.put("validcode", code)
        params.put("deviceId", HsbApplication.instance.registrationId)
        params.put("deviceType", 1)
        // An empty invite code is left out of the request rather than sent blank.
        if (!TextUtils.isEmpty(inviteCode)) {
            params.put("code", inviteCode)
        }
        params.put("longitude", longitude)
        params.put("latitude", latitude)
        // With the JSON streamer on, the params go out as a JSON body instead of form fields.
        params.setUseJsonStreamer(true)

        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "auth", params,
                object : HttpManager.JsonResponseHandler<String>() {
                    fun parseToken(result: String?) {
                        if (result != null) {
                            val jsonObjectResult = JSONObject(result)
                            val token = jsonObjectResult["token"].toString()

                            saveAuthorization(token)
                            HttpManager.getClient().addHeader("Authorization", getToken())
                            // The mobile is remembered only after a token has been saved, so
                            // lastLoginMobile always reflects a successful sign-in.
                            saveLastLoginMobile(mobile)
                            callBack.onResult(null)
                        }
                    }

                    override fun onJsonSuccess(data: String?) {
                        parseToken(data)
                    }

                    override fun onErrorMessage(errorMsg: String) {
                        callBack.onResult(errorMsg)
                    }
                })
    }

    val accountStatus: AccountStatusEntity?
        get() {
            // Returns what saveAccountStatus last stored, which is normally the result of the
            // latest fetchAccountStatus.
            return PrefsManager.getInstance().getPreference<AccountStatusEntity?>(prefsName, "accountStatus")
        }

    /**
     * Null clears the cache by overwriting the key with an empty string instead of removing it.
     */
    fun saveAccountStatus(accountStatusEntity: AccountStatusEntity?) {
        if (accountStatusEntity != null) {
            PrefsManager.getInstance().savePreference(prefsName, "accountStatus", accountStatusEntity)
        } else {
            PrefsManager.getInstance().savePreference(prefsName, "accountStatus", "")
        }
    }

    /**
     * Caches the fetched status before passing it on, so accountStatus already matches when the
     * callback runs.
     */
    fun fetchAccountStatus(callBack: ResultCallback2<AccountStatusEntity>) {
        HttpManager.getClient().get(HsbApplication.instance,
                AppConfig.instance.apiBaseUrl + "seller/status",
                object : HttpManager.JsonResponseHandler<AccountStatusEntity>() {
                    override fun onErrorMessage(errorMsg: String) {
                        callBack.onResult(errorMsg, null)
                    }

                    override fun onJsonSuccess(data: AccountStatusEntity?) {
                        saveAccountStatus(data!!)
                        callBack.onResult(null, data)
                    }
                })
    }

    /**
     * Sends a name and ID card number for seller verification, and CheckUserCallback turns the
     * server's status flag into success or a failure message.
     */
    fun checkSellerIdentity(name: String, idCard: String, callBack: ResultCallback) {
        val params = RequestParams()
        params.put("name", name)
        params.put("idCard", idCard)
        params.setUseJsonStreamer(true)

        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "seller/checkUser", params,
                CheckUserCallback(callBack))
    }

    /**
     * Turns a picked contact URI into a ContactEntity with the name and a cleaned 11-digit mobile;
     * a null URI returns without calling back.
     */
    fun readContact(uri: Uri?, contentResolver: ContentResolver,
                    resultCallBack: ResultCallback2<ContactEntity>) {
        if (uri != null) {
            val cursor = contentResolver.query(uri, null, null, null,
                    null)
            cursor!!.moveToFirst()// 移动到第一行

            // Columns are looked up by name, so the URI must point at a phone data row that has
            // number and display name columns.
            val phoneIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)
            val number = cursor.getString(phoneIndex)

            val nameIndex = cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)
            val name = cursor.getString(nameIndex)
            cursor.close()

            // Example: "+86 139-1234-5678" becomes "+8613912345678", 14 characters, and its last
            // 11 give "13912345678".
            val phone = number.replace(" ", "").replace("-", "")

            // Anything shorter than 11 characters after cleaning cannot hold a full mobile, so it
            // gets the same error as an invalid one.
            if (phone.length < 11) {
                resultCallBack.onResult("该号码格式不对，请重新选择", null)
                return
            } else {
                // keep only the last 11 digits, dropping any country prefix
                val mobile = phone.substring(phone.length - 11, phone.length)

                // The trimmed tail must still pass MobileValidator, which rejects endings that are
                // not a valid mobile.
                if (!MobileValidator.isValid(mobile)) {
                    resultCallBack.onResult("该号码格式不对，请重新选择", null)
                    return
                }

                val contact = ContactEntity()
                contact.name = name
                contact.phone = mobile

                resultCallBack.onResult(null, contact)
            }
        }
    }

    /**
     * Creates a seller under the given role, and the generic JsonResponseHandler reports the
     * server's result to the callback.
     */
    fun addSeller(roleId: Int, mobile: String, noteName: String, callback: ResultCallback) {
        val params = RequestParams()
        params.put("roleId", roleId)
        params.put("mobile", mobile)
        params.put("noteName", noteName)
        params.setUseJsonStreamer(true)

        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "seller", params,
                JsonResponseHandler(callback))
    }

    /**
     * This method and the lookups below hand their callback straight to JsonResponseHandler, with
     * no local caching.
     */
    fun getInviteCode(callBack: ResultCallback2<InviteInfoEntity>) {
        HttpManager.getClient().get(
                AppConfig.instance.apiBaseUrl + "shop/invitecode",
                JsonResponseHandler(callBack))
    }

    fun getInviteRoles(callBack: ResultCallback2<List<InviteRoleEntity>>) {
        HttpManager.getClient().get(
                AppConfig.instance.apiBaseUrl + "srole",
                JsonResponseHandler(callBack))
    }

    fun getSellers(callBack: ResultCallback2<List<InviteAndRoleEntity>>) {
        HttpManager.getClient().get(
                AppConfig.instance.apiBaseUrl + "seller",
                JsonResponseHandler(callBack))

    }

    /**
     * The seller id goes into the path, and the request is a DELETE on its delete sub-path.
     */
    fun deleteSeller(sellerId: Int, callBack: ResultCallback) {
        HttpManager.getClient().delete(
                AppConfig.instance.apiBaseUrl + "seller/" + sellerId + "/delete",
                JsonResponseHandler(callBack))
    }

    /**
     * Replaces the shop's invite code on the same shop/invitecode path that getInviteCode reads.
     */
    fun updateInviteCode(invitationCode: String, callBack: ResultCallback) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("invitationCode", invitationCode)

        HttpManager.getClient().put(AppConfig.instance.apiBaseUrl + "shop/invitecode", params,
                JsonResponseHandler(callBack))
    }

    /**
     * Changes the role and note name of the existing seller whose id is in the path.
     */
    fun updateSeller(sellerId: Int, roleId: Int, noteName: String, callBack: ResultCallback) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("roleId", roleId)
        params.put("noteName", noteName)

        HttpManager.getClient().put(AppConfig.instance.apiBaseUrl + "seller/" + sellerId, params,
                JsonResponseHandler(callBack))
    }

    /**
     * WechatExistsCallback reads a boolean status field from the reply and passes it on.
     */
    fun checkWechatUserExists(callBack: ResultCallback2<Boolean>) {
        HttpManager.getClient().get(
                AppConfig.instance.apiBaseUrl + "wechatUser/exists",
                WechatExistsCallback(callBack))
    }

    /**
     * Sends the user's profile fields as a JSON body, one key per field.
     */
    fun registerWechatUser(wechatUser: WechatUserEntity, callBack: ResultCallback) {
        val params = RequestParams()
        params.setUseJsonStreamer(true)
        params.put("openid", wechatUser.openid)
        params.put("nickname", wechatUser.nickname)
        params.put("sex", wechatUser.sex)
        params.put("province", wechatUser.province)
        params.put("city", wechatUser.city)
        params.put("country", wechatUser.country)
        params.put("headimgurl", wechatUser.headimgurl)
        params.put("unionid", wechatUser.unionid)
        params.put("privilege", wechatUser.privilege)

        HttpManager.getClient().post(AppConfig.instance.apiBaseUrl + "wechatUser",
                params, JsonResponseHandler(callBack))
    }
}
