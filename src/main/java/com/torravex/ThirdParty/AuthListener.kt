/*
 * Receives ShareSDK authorization callbacks and turns the platform's stored account into an
 * AuthResult that is delivered on the handler's thread. A missing id or name is routed to onError,
 * which posts AuthFailToast instead of calling back.
 */
package com.torravex.ThirdParty

import android.os.Handler
import android.text.TextUtils

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.wechat.friends.Wechat

import com.quasalix.core.util.ResultCallback2

import java.util.HashMap

class AuthListener(private val handler:Handler,private val callback:ResultCallback2<ShareHelper.AuthResult>) : PlatformActionListener {

    override fun onComplete(platform: Platform?, action: Int, hashMap: HashMap<String, Any?>) {
        if (platform != null && platform.db != null) {
            var userId = platform.db.userId;
            // WeChat logins prefer the unionid as the user id
            if (platform.name.equals(Wechat.NAME, true) && hashMap.containsKey("unionid"))
                userId = hashMap["unionid"].toString()
            val userName = platform.db.userName;
            // The id and name are copied first, then the stored credentials are cleared, so the
            // next authorize must log in again.
            platform.db.removeAccount();
            if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(userName)) {
                // Reuses the error path with action 0 and a null throwable, so the user sees the
                // failure toast.
                onError(platform, 0, null);
            } else {
                val result = ShareHelper.AuthResult();
                result.userId = userId
                result.userName = userName;
                result.extras = hashMap;
                handler.post {
                    callback.onResult(null, result)
                }
            }
        } else {
            // With no platform or stored data, only an empty message 0 reaches the handler, and
            // the callback is not invoked.
            handler.sendEmptyMessage(0);
        }

    }

    override fun onError(platform: Platform?, action: Int, throwable: Throwable?) {
        // The platform must be non-null here, including when called from onComplete.
        platform!!.db.removeAccount();
        handler.post(AuthFailToast)
    }

    override fun onCancel(platform: Platform, action: Int) {
        platform.db.removeAccount();
    }
}
