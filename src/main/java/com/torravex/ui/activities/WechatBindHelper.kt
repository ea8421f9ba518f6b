/*
 * Opens the cashback page only after the user's WeChat account is bound, using a chain of
 * asynchronous callbacks. The chain first asks accountManager whether a WeChat user exists. If one
 * does, it fetches a share URL and hands it to the binder. If not, it authorizes WeChat through
 * ShareHelper, copies the returned profile into a WechatUserEntity, registers it, and then starts
 * over. Every step reports failure as a toast on BaseActivity.currentActivity and stops there. A
 * ProgressDialog is shown before each account call and dismissed in that call's callback.
 */
package com.torravex.ui.activities

import android.text.TextUtils
import android.view.MenuItem
import android.widget.Toast
import cn.sharesdk.wechat.friends.Wechat
import com.baidu.mapapi.BMapManager
import com.baidu.mobstat.StatService
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ThirdParty.ShareHelper
import com.torravex.model.WechatUserEntity

/**
 * Entry point for the cashback page: it goes through the binding flow first and opens the page
 * only once a value arrives from getShareUrl.
 */
object WechatBindHelper {
    /**
     * Returns at once; the page opens later, from CashBackCallback, only if every step of the bind
     * chain succeeds.
     */
    fun openCashBack() {
        bindWechat(CashBackCallback())
    }

    /**
     * The binder is only reached on the success path and always gets a null error. Any non-empty
     * errorMessage along the way ends the chain with a toast, and the binder is never called.
     */
    private fun bindWechat(binder: ResultCallback2<String>) {

        ProgressDialog.show(BaseActivity.currentActivity)

        HsbApplication.instance.accountManager.checkWechatUserExists(object : ResultCallback2<Boolean>() {
            override fun onResult(errorMessage: String?, result: Boolean?) {
                ProgressDialog.dismiss()
                // An error takes priority over result, so result is only read when errorMessage is
                // null or empty.
                if (!TextUtils.isEmpty(errorMessage)) {
                    Toast.makeText(BaseActivity.currentActivity, errorMessage, Toast.LENGTH_SHORT).show()
                } else {
                    // The non-null assertion means a callback with neither an error nor a result
                    // throws here.
                    if (result!!) {
                        // A true result skips WeChat authorization. The string from getShareUrl is
                        // passed to the binder unchanged and becomes the share link on the
                        // cashback page.
                        HsbApplication.instance.activityManager.getShareUrl(object:ResultCallback2<String>(){
                            override fun onResult(errorMessage: String?, result: String?) {
                                if(!TextUtils.isEmpty(errorMessage)){
                                    Toast.makeText(BaseActivity.currentActivity, errorMessage, Toast.LENGTH_SHORT).show()
                                }
                                else{
                                    binder.onResult(null,result)
                                }
                            }
                        })

                        return
                    } else {
                        // The Wechat platform is built from whichever activity is current when the
                        // existence check answers, not when the flow began.
                        val sharePlatform = Wechat(BaseActivity.currentActivity)

                        ShareHelper.authorize(sharePlatform, object : ResultCallback2<ShareHelper.AuthResult>() {
                            override fun onResult(errorMessage: String?, result: ShareHelper.AuthResult?) {
                                if (!TextUtils.isEmpty(errorMessage))
                                    Toast.makeText(BaseActivity.currentActivity, errorMessage, Toast.LENGTH_SHORT).show()
                                else {

                                    // Only keys present in extras are copied, so a profile
                                    // without, say, "city" leaves that field at the entity's own
                                    // default.
                                    val wechatUser = WechatUserEntity()

                                    // Each value is cast to its field type: sex to Int, the rest
                                    // to String. A value of a different type throws
                                    // ClassCastException.
                                    if (result!!.extras!!.containsKey("openid"))
                                        wechatUser.openid = result.extras!!["openid"] as String
                                    if (result.extras!!.containsKey("nickname"))
                                        wechatUser.nickname = result.extras!!["nickname"] as String
                                    if (result.extras!!.containsKey("sex"))
                                        wechatUser.sex = result.extras!!["sex"] as Int
                                    if (result.extras!!.containsKey("province"))
                                        wechatUser.province = result.extras!!["province"] as String
                                    if (result.extras!!.containsKey("city"))
                                        wechatUser.city = result.extras!!["city"] as String
                                    if (result.extras!!.containsKey("country"))
                                        wechatUser.country = result.extras!!["country"] as String
                                    if (result.extras!!.containsKey("headimgurl"))
                                        wechatUser.headimgurl = result.extras!!["headimgurl"] as String
                                    if (result.extras!!.containsKey("unionid"))
                                        wechatUser.unionid = result.extras!!["unionid"] as String
                                    // privilege goes through toString, so any value type is
                                    // accepted.
                                    if (result.extras!!.containsKey("privilege"))
                                        wechatUser.privilege = result.extras!!["privilege"].toString()

                                    // A new dialog is shown because the first was already
                                    // cancelled when checkWechatUserExists answered.
                                    ProgressDialog.show(BaseActivity.currentActivity)
                                    HsbApplication.instance.accountManager.registerWechatUser(wechatUser, object : ResultCallback {
                                        override fun onResult(errorMessage: String?) {
                                            // The dialog is dismissed before the error check, so
                                            // it closes on both failure and success.
                                            ProgressDialog.dismiss()

                                            if (!TextUtils.isEmpty(errorMessage)) {
                                                Toast.makeText(BaseActivity.currentActivity, errorMessage, Toast.LENGTH_SHORT).show()
                                            } else {
                                                // This restarts the whole flow from
                                                // checkWechatUserExists, so the account check runs
                                                // again after binding.
                                                bindWechat(binder)
                                            }
                                        }
                                    })
                                }
                            }
                        })
                    }
                }

            }
        })
    }

    /**
     * errorMessage is ignored here, and result may be null; result is used only as the share link,
     * not as the page address.
     */
    class CashBackCallback : ResultCallback2<String>() {
        override fun onResult(errorMessage: String?, result: String?) {
            // The page address always comes from AppConfig.
            val url = AppConfig.instance.rouletteUrl
            WebViewActivity.launcher.launch(BaseActivity.currentActivity,
                    url,
                    CashBackShareMenuListener(result),
                    token = HsbApplication.instance.accountManager.getToken())

            //百度统计
            StatService.onEvent(BMapManager.getContext(), "goCashBack", "进入返现活动页面");
        }

        /**
         * Holds the share URL from getShareUrl and configures the web view's share menu item.
         */
        internal class CashBackShareMenuListener(private val shareUrl: String?) : WebViewActivity.ShareMenuListener {
            override fun onShareMenuItem(menuItem: MenuItem) {
                menuItem.setIcon(R.mipmap.ic_share)
                menuItem.setOnMenuItemClickListener(object : MenuItem.OnMenuItemClickListener {
                    override fun onMenuItemClick(item: MenuItem): Boolean {
                        // The title masks the middle of the mobile: "13812345678" gives "138" +
                        // "****" + "5678". It needs a non-null mobile of at least 7 characters.
                        val mobile = HsbApplication.instance.accountManager.lastLoginMobile
                        val title = mobile!!.substring(0, 3) + "****" + mobile.substring(7, mobile.length) + "送您10元现金红包，邀请您来优运通体验物流发货返现活动！"
                        // shareUrl must be non-null here, or the non-null assertion throws on
                        // click.
                        ShareHelper.createAppShare(BaseActivity.currentActivity, title, title, shareUrl!!)
                        // Returning false leaves the click unconsumed, so the menu's normal item
                        // handling still runs.
                        return false
                    }
                })
            }
        }
    }
}
