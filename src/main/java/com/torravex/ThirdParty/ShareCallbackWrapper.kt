/*
 * Forwards ShareSDK error and cancel events to the owning OnekeyShare and logs any exception that
 * the forwarded call throws rather than letting it escape. Completion produces no forwarding.
 */
package com.torravex.ThirdParty

import cn.sharesdk.framework.Platform
import cn.sharesdk.framework.PlatformActionListener
import cn.sharesdk.onekeyshare.OnekeyShare

import java.util.HashMap

internal class ShareCallbackWrapper(private val share:OnekeyShare): PlatformActionListener {

    override fun onError(platform: Platform, action: Int, throwable: Throwable) {
        try {
            share.onError(platform, action, throwable)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
    }

    override fun onComplete(p0: Platform, p1: Int, p2: HashMap<String, Any>) {

    }

    override fun onCancel(platform: Platform, action: Int) {
        try {
            share.onCancel(platform, action)
        }
        catch (e:Exception) {
            e.printStackTrace()
        }
    }
}
