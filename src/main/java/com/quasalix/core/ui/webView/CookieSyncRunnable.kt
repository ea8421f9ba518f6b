package com.quasalix.core.ui.webView

import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.quasalix.core.util.HttpManager

import java.net.URI

internal class CookieSyncRunnable(private val url: String, private val manager: CookieManager, private val runnable: Runnable) : Runnable {

    override fun run() {
        val cookies = HttpManager.getCookieStore().cookies
        if (cookies != null && cookies.size > 0) {
            for (cookie in cookies) {
                if (cookie.domain == URI.create(url).host) {
                    val cookie_str = "${cookie.name}=${cookie.value}"
                    manager.setCookie(cookie.domain, cookie_str)
                }
            }
        }
        CookieSyncManager.getInstance().sync()
        runnable.run()
    }
}
