/*
 * Base for objects exposed to page JavaScript: a subclass supplies its registration name, receives
 * the host context and web view through the setters, and is called after each page load.
 */
package com.quasalix.core.ui.webView

import android.content.Context
import android.webkit.JavascriptInterface
import android.webkit.WebView
import android.widget.Toast

abstract class WebPlugin {

    private var context: Context? = null
    private var webView: WebView? = null

    fun setContext(context: Context?) {
        this.context = context
    }

    fun setWebView(webView: WebView?) {
        this.webView = webView
    }

    @JavascriptInterface
    fun showToast(toast: String) {
        // Needs setContext to have been called first, because the toast uses the stored context.
        Toast.makeText(context, toast, Toast.LENGTH_SHORT).show()
    }

    /**
     * 获取该Plugin的名称，在JS中可以用到
     *
     * @return 名称
     */
    abstract fun interfaceName(): String

    /**
     * Called when page load finished
     *
     * @param webView WebView
     * @param url  url
     */
    open fun onPageLoaded(webView: WebView, url: String) {
    }
}
