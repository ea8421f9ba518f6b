/*
 * Starts WeChat payments from a server-supplied JSON string and delivers the results to
 * subclasses. Construction registers the helper with EventBus and a BaseActivity status listener.
 * A posted PayResultEvent reaches onEventMainThread and then onPayResult. Both registrations are
 * dropped when the activity identical to context is destroyed, so context should be that activity
 * for the helper to unregister.
 */
package com.torravex.ThirdParty

import android.app.Activity
import android.content.Context
import android.util.Log
import android.widget.Toast

import com.quasalix.core.ui.BaseActivity
import com.torravex.AppConfig
import com.torravex.wxapi.WXPayEntryActivity.PayResultEvent
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import de.greenrobot.event.EventBus

import org.json.JSONObject

abstract class WechatPayHelper(private val context: Context) {

    private val lifecycleCallback = object : BaseActivity.OnActivityStatusListener {

        override fun onActivityCreated(activity: Activity) { }

        override fun onActivityResumed(activity: Activity) { }

        override fun onActivityPaused(activity: Activity) { }

        override fun onActivityStarted(activity: Activity) { }

        override fun onActivityStopped(activity: Activity) { }

        // The identity check means only the activity passed as context ends the subscription.
        override fun onActivityDestroyed(activity: Activity) {
            // stop listening once the owning activity is gone
            if (activity === context) {
                EventBus.getDefault().unregister(this@WechatPayHelper)
                BaseActivity.removeStatusListener(this);
            }
        }
    }

    init {
        BaseActivity.addStatusListener(lifecycleCallback)
        EventBus.getDefault().register(this);
    }

    /**
     * JSON containing retcode is treated as a server error and its retmsg is toasted. Otherwise
     * appid, partnerid, prepayid, noncestr, timestamp and sign are all required, and a missing one
     * throws a JSONException that is shown as a toast.
     */
    fun  pay( param:String){
        Log.d("WechatJsInterface", param);
        val msgApi = WXAPIFactory.createWXAPI(context, AppConfig.instance.appId);
        msgApi.registerApp(AppConfig.instance.appId);

        try {
            Log.e("get server pay params:",param)
            val json = JSONObject(param);
            if(!json.has("retcode") ){
                val req =  PayReq();
                req.appId = json.getString("appid");
                req.partnerId = json.getString("partnerid");
                req.prepayId = json.getString("prepayid");
                req.nonceStr = json.getString("noncestr");
                req.timeStamp = json.getString("timestamp");
                req.packageValue = "Sign=WXPay";
                req.sign = json.getString("sign");
                req.extData = "app data";
                msgApi.sendReq(req)
            }
            else{
                Log.d("PAY_GET", "返回错误"+json.getString("retmsg"))
                Toast.makeText(context, "返回错误"+json.getString("retmsg"), Toast.LENGTH_SHORT).show()
            }
        }
        catch ( e:Exception){
            Log.e("PAY_GET", "异常："+e.message)
            Toast.makeText(context, "异常："+e.message, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * The greenrobot EventBus finds this handler by its name and invokes it on the main thread.
     */
    fun onEventMainThread(event: PayResultEvent) {
        onPayResult(event)
    }

    abstract fun onPayResult(result:PayResultEvent)
}
