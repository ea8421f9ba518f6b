/*
 * Copies cookies from HttpManager's cookie store into the WebView CookieManager, keeping only
 * those whose domain exactly equals the host of the given URL. It then flushes with
 * CookieSyncManager and runs the callback.
 */
package com.quasalix.core.ui.webView

import android.webkit.CookieManager
import android.webkit.CookieSyncManager

import com.quasalix.core.util.HttpManager

import java.net.URI

internal class CookieSyncRunnable(private val url: String, private val cookieManager: CookieManager, private val callback: Runnable) : Runnable {

    override fun run() {
        val cookies = HttpManager.cookieStore.cookies
        if (cookies != null && cookies.size > 0) {
            for (cookie in cookies) {
                val host = URI.create(url).getHost()
                // Plain string equality, so a cookie stored for a parent domain is skipped for a
                // subdomain host.
                if (cookie.domain == host) {
                    val cookieValue = cookie.name + "=" + cookie.value
                    cookieManager.setCookie(cookie.domain, cookieValue)
                }
            }
        }
        // Sync and callback run even when the store is null or empty.
        CookieSyncManager.getInstance().sync()
        callback.run()
    }
}
