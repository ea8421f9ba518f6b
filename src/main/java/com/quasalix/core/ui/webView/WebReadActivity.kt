/*
 * Shows a page in a WebView, loaded from the "url" extra or, when that is absent or empty, from
 * the "html" extra. A progress overlay, a tap-to-retry error layout and a close button surround
 * it. In onCreate the views are bound, the settings and clients are set, and then syncCookiesThen
 * clears WebView cookies and posts CookieSyncRunnable. Content loads only inside that runnable's
 * callback. JavaScript dialogs are cancelled silently, and downloads go to other apps through an
 * ACTION_VIEW intent. onDestroy detaches and destroys the WebView.
 */
package com.quasalix.core.ui.webView

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout

import com.quasalix.core.R
import com.quasalix.core.ui.BaseActivity

class WebReadActivity : BaseActivity() {

    /**
     * All views are nullable and bound in initViews, and every later use dereferences them with
     * !!, so they must not be touched before initViews runs.
     */
    private var okButton: ImageButton? = null
    private var webView: WebView? = null
    private var progressBar: FrameLayout? = null
    private var errorLayout: LinearLayout? = null

    private var errorIcon: ImageView? = null

    /**
     * Each cast throws if the layout lacks the id or holds a different view type.
     */
    private fun initViews() {
        webView = findViewById<View>(R.id.webView) as WebView
        progressBar = findViewById<View>(R.id.progressBar) as FrameLayout
        errorLayout = findViewById<View>(R.id.llError) as LinearLayout
        errorIcon = findViewById<View>(R.id.ivIcon) as ImageView
        okButton = findViewById<View>(R.id.btnOk) as ImageButton
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comm_web_read)
        // Must run before setupWebView and the click listener, which both depend on the bound
        // fields.
        initViews()
        setupWebView()
        okButton!!.setOnClickListener {
            finish()
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // 没有 url 时回退到 html 内容
        val url: String = intent.getStringExtra("url") ?: ""
        val html = intent.getStringExtra("html")
        webView!!.webChromeClient = WebChromeClient()
        // 设置webview
        webView!!.settings.javaScriptEnabled = true//一定要设置webview支持JavaScript
        webView!!.settings.defaultZoom = WebSettings.ZoomDensity.FAR
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.useWideViewPort = true //将图片调整到适合webview的大小
        webView!!.settings.loadWithOverviewMode = true // 缩放至屏幕的大小
        webView!!.settings.setSupportZoom(true); //支持缩放，默认为true。是下面那个的前提。
        webView!!.settings.builtInZoomControls = true; //设置内置的缩放控件。若为false，则该WebView不可缩放
        webView!!.settings.allowFileAccess = false
        webView!!.settings.setAppCachePath(applicationContext.cacheDir.absolutePath);//设置Application Caches缓存目录
        // LOAD_CACHE_ELSE_NETWORK would serve stale copies, but the clearCache(true) below empties
        // the cache first, so the first load still goes to the network.
        webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        // 清除缓存
        webView!!.clearCache(true)
        webView!!.clearHistory()
        webView!!.clearFormData()
        webView!!.clearMatches()
        webView!!.clearSslPreferences()
        webView!!.webViewClient = object : WebViewClient() {
            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                // Shown on every page start and hidden again by onPageFinished or by progress
                // exceeding 99, whichever comes first.
                progressBar!!.visibility = View.VISIBLE
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar!!.visibility = View.GONE
                // 点击下载的回调
                if (!TextUtils.isEmpty(url)) {
                    // Installed again after each finished page with a non-empty URL, so downloads
                    // started before the first page finishes are not routed here.
                    webView!!.setDownloadListener { downloadUrl, userAgent, contentDisposition, mimetype, contentLength ->
                        // 调用外部浏览器下载
                        val uri = Uri.parse(downloadUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Failed subresources such as images keep the page visible. A main-frame failure,
                // or a null request, swaps the WebView for the error layout.
                if (request != null && !request.isForMainFrame) {
                    super.onReceivedError(view, request, error)
                    return
                }
                webView!!.visibility = View.GONE
                errorLayout!!.visibility = View.VISIBLE
                errorLayout!!.setOnClickListener(View.OnClickListener {
                    // 再次加载错误页面
                    progressBar!!.visibility = View.VISIBLE
                    view?.loadUrl("javascript:document.body.innerHTML=\"\"");
                    webView!!.reload()
                    webView!!.visibility = View.VISIBLE
                    errorLayout!!.visibility = View.GONE
                })
                super.onReceivedError(view, request, error)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // 处理电话等外部链接跳转
                if (url?.contains("")!!) {
                    // If starting the ACTION_CALL activity throws, the exception is dropped and
                    // the URL falls through to default WebView handling.
                    try {
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    } catch (ignored: Exception) {
                    }

                }
                return super.shouldOverrideUrlLoading(view, url)
            }
        }

        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, progress: Int) {
                super.onProgressChanged(view, progress)
                // A value above 99 means 100, which hides the overlay even if onPageFinished
                // arrives late.
                if (progress > 99) {
                    progressBar!!.visibility = View.GONE
                }
            }

            // cancel() resolves the page's dialog as dismissed, and returning true suppresses the
            // built-in dialog. Confirm and prompt below behave the same way.
            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.cancel()
                return true
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                result?.cancel()
                return true
            }

            override fun onJsPrompt(view: WebView?, url: String?, message: String?, defaultValue: String?, result: JsPromptResult?): Boolean {
                result?.cancel()
                return true
            }
        }

        // Loading waits for the cookie callback so the first request already carries the copied
        // cookies. If both url and html are empty, nothing is loaded.
        syncCookiesThen(this, url, object : Runnable {
            override fun run() {
                if (!TextUtils.isEmpty(url)) {
                    webView!!.loadUrl(url)
                } else if (!TextUtils.isEmpty(html)) {
                    // With an about:blank base URL, relative links inside the html have no real
                    // origin to resolve against.
                    webView!!.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null)
                }
            }
        })

    }

    /**
     * 同步请求得到的 cookies 到 WebView。
     *
     * 将 [HttpManager.getCookieStore] 获得 List<Cookie> 同步至 [WebView],
     * 后续 WebView 请求都会带上这些 Cookie。
     */
    fun syncCookiesThen(context: Context, url: String, run: Runnable) {
        // createInstance must come before getInstance, or getInstance throws.
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()
        //得到 cookie 管理器
        val cookieManager = CookieManager.getInstance()
        //移除原有 cookie
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
        cookieManager.setAcceptCookie(true)
        // Posting through the WebView runs the copy on the main thread at least 300 ms later, and
        // the load callback runs in that same pass.
        webView!!.postDelayed(CookieSyncRunnable(url, cookieManager, run), 300)
    }

    override fun onDestroy() {
        // Hides the WebView, detaches it from the window by clearing the decor view, and only then
        // destroys it and drops the reference.
        webView!!.visibility = View.GONE
        webView!!.resumeTimers() // 恢复 WebView 的 timers
        (window.decorView as ViewGroup).removeAllViews()
        if (webView != null) {
            webView!!.destroy()
            webView = null
        }

        super.onDestroy()
    }

    companion object
}
