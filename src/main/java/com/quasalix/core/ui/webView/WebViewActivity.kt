/*
 * Shows a web page or inline HTML in a WebView and reflects page state in the action bar. Callers
 * start it through launch, which puts url, title and token into the intent and holds an optional
 * share listener in static state until the new screen builds its menu. On create, the view is
 * configured, each class in the shared plugin list is instantiated and bound as a JavaScript
 * interface, cookies are cleared, and the load is posted after a short delay. Client callbacks
 * then drive the progress bar, error view, title, phone links and downloads.
 */
package com.quasalix.core.ui.webView

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import com.quasalix.core.R
import com.quasalix.core.ui.BaseActivity

/**
 * Web页面显示
 */
class WebViewActivity : BaseActivity() {

    companion object launcher {

        /**
         * Held statically between launch and menu creation; whichever instance builds its options
         * menu first takes it and clears it.
         */
        private var pendingShareListener: ShareMenuListener? = null
        /**
         * Shared by every instance; initPlugins creates fresh objects from these classes for each
         * activity.
         */
        private val pluginClasses = ArrayList<Class<out WebPlugin>>()

        fun launch(context: Context, url: String, listener: ShareMenuListener? = null,
                   title: String? = null, token: String? = null) {
            val intent = Intent(context, WebViewActivity::class.java)
            intent.putExtra("url", url)
            if (!TextUtils.isEmpty(title))
                intent.putExtra("title", title)
            if (!TextUtils.isEmpty(token))
                intent.putExtra("token", token)
            context.startActivity(intent)
            // Stored after startActivity; the new activity is created asynchronously, so its menu
            // still finds the listener.
            storeShareListener(listener)
        }

        private fun readShareListener(): ShareMenuListener? {
            return pendingShareListener
        }

        private fun storeShareListener(listener: ShareMenuListener?) {
            pendingShareListener = listener
        }

        private fun readPluginClasses(): ArrayList<Class<out WebPlugin>> {
            return pluginClasses
        }
    }

    interface ShareMenuListener {
        fun onShareMenuItem(item: MenuItem)
    }

    private var webView: WebView? = null
    private var progressBar: View? = null
    private var errorView: View? = null

    /**
     * Plugin objects owned by this activity, notified in onPageFinished.
     */
    private val plugins = ArrayList<WebPlugin>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comm_web_view)

        initWebView()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        if (readShareListener() != null) {
            val item = menu.add("分享")
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            // The listener receives the new item; the pending listener is then cleared so later
            // menus get no share item.
            readShareListener()!!.onShareMenuItem(item)
            storeShareListener(null)
        }
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebView() {

        // launch puts no html extra; html is loaded only when url is empty.
        val url = intent.getStringExtra("url")
        val html = intent.getStringExtra("html")
        val title = intent.getStringExtra("title")
        val token = intent.getStringExtra("token")

        if (!TextUtils.isEmpty(title)) {
            // The intent title takes priority over any page title, here and in both title
            // callbacks below.
            supportActionBar!!.title = title
        }

        webView = findViewById<View>(R.id.webView) as WebView
        errorView = findViewById(R.id.llError)
        progressBar = findViewById(R.id.progressBar)

        webView!!.webChromeClient = WebChromeClient()
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.setSupportZoom(true)
        webView!!.settings.defaultZoom = WebSettings.ZoomDensity.FAR
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.useWideViewPort = true
        webView!!.settings.loadWithOverviewMode = true
        webView!!.settings.builtInZoomControls = true
        val appCaheDir = applicationContext
                .cacheDir.absolutePath
        webView!!.settings.allowFileAccess = true
        webView!!.settings.setAppCachePath(appCaheDir)
        // Cached content is used when present, but the cache is cleared just below, so the first
        // load comes from the network.
        webView!!.settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        webView!!.clearCache(true)
        webView!!.clearHistory()
        webView!!.clearFormData()
        webView!!.clearMatches()
        webView!!.clearSslPreferences()
        webView!!.webViewClient = object : WebViewClient() {
            // Any certificate error cancels the load instead of proceeding.
            override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
                handler?.cancel()
            }

            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Errors on subresources leave the page visible; only a main-frame failure, or a
                // null request, swaps in the error view.
                if (request != null && !request.isForMainFrame) {
                    super.onReceivedError(view, request, error)
                    return
                }
                webView!!.visibility = View.GONE
                errorView!!.visibility = View.VISIBLE
                errorView!!.setOnClickListener(
                    object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            progressBar?.visibility = View.VISIBLE
                            // Empties the current document before reloading and showing the web
                            // view again.
                            view?.loadUrl("javascript:document.body.innerHTML=\"\"")
                            webView!!.reload()
                            webView!!.visibility = View.VISIBLE
                            errorView!!.visibility = View.GONE
                        }
                    }
                )
                super.onReceivedError(view, request, error)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // tel: links start a call intent; if starting it throws, the link falls through to
                // default WebView handling.
                if (url?.startsWith("tel:")!!) {
                    try {
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    } catch (e: Exception) {

                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar?.visibility = View.GONE
                if (!TextUtils.isEmpty(url)) {
                    // Set after each finished page with a non-empty url; a download is handed to
                    // whichever app handles ACTION_VIEW for its URL.
                    webView!!.setDownloadListener { url1, userAgent, contentDisposition, mimetype, contentLength ->
                        val uri = Uri.parse(url1)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    }
                }
                for (plugin in plugins) {
                    // Each plugin is told about the finished page, in list order.
                    plugin.onPageLoaded(view!!, url!!)
                }
                // Title precedence: intent title, then the document title, else empty; e.g. with
                // no intent title, a page titled "Help" shows "Help".
                if (!TextUtils.isEmpty(title)) {
                    supportActionBar!!.title = title
                } else if (!TextUtils.isEmpty(webView!!.title)) {
                    supportActionBar!!.title = webView!!.title
                } else {
                    supportActionBar!!.title = ""
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar?.visibility = View.VISIBLE
            }
        }

        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Hides the bar only at 100, the maximum progress; onPageFinished hides it as
                // well.
                if (newProgress > 99) {
                    progressBar?.visibility = View.GONE
                }
            }

            override fun onReceivedTitle(view: WebView?, receivedTitle: String?) {
                super.onReceivedTitle(view, receivedTitle)
                if (!TextUtils.isEmpty(title)) {
                    supportActionBar!!.title = title
                } else if (!TextUtils.isEmpty(receivedTitle)) {
                    supportActionBar!!.title = receivedTitle
                } else {
                    supportActionBar!!.title = ""
                }
            }
        }

        // Plugins are registered before the load is posted, so the interfaces exist when the first
        // page runs its scripts.
        initPlugins()

        syncCookiesAndRun(this, url, Runnable {
            if (!TextUtils.isEmpty(url)) {
                // Add authentication token to the request
                if (!TextUtils.isEmpty(token)) {
                    val headers = HashMap<String, String>()
                    // The raw token becomes the Authorization header value, with no scheme prefix,
                    // on this initial request only.
                    headers["Authorization"] = token
                    webView!!.loadUrl(url, headers)
                } else {
                    webView!!.loadUrl(url)
                }

            } else if (!TextUtils.isEmpty(html)) {
                // Inline HTML gets about:blank as its base URL.
                webView!!.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null)
            }
        })
    }

    private fun initPlugins() {
        for (pluginClass in readPluginClasses()) {
            try {
                // newInstance needs an accessible no-argument constructor; classes failing with
                // these two exceptions are skipped with a stack trace, while other exceptions
                // propagate.
                val plugin = pluginClass.newInstance()
                plugin.setContext(this)
                plugin.setWebView(webView)
                plugins.add(plugin)
                // JavaScript reaches the plugin under interfaceName(); only methods marked
                // @JavascriptInterface, such as showToast, are callable.
                webView!!.addJavascriptInterface(plugin, plugin.interfaceName())
            } catch (e: InstantiationException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }
        }
    }

    fun syncCookiesAndRun(context: Context, url: String, onSynced: Runnable) {
        CookieSyncManager.createInstance(context)
        CookieSyncManager.getInstance().sync()

        val cookieManager = CookieManager.getInstance()
        // The cookie store, including session cookies, is wiped before every load, so each screen
        // starts without earlier cookies.
        cookieManager.removeAllCookie()
        cookieManager.removeSessionCookie()
        cookieManager.setAcceptCookie(true)

        // onSynced, which performs the actual load, is passed to a CookieSyncRunnable posted 300
        // ms later on the web view's handler.
        webView!!.postDelayed(CookieSyncRunnable(url, cookieManager, onSynced), 300)
    }

    public override fun onResume() {
        super.onResume()
        // Forwards resume and pause so the WebView's extra processing follows the activity.
        webView!!.onResume()
    }

    override fun onStop() {
        super.onStop()
    }

    public override fun onPause() {
        super.onPause()
        webView!!.onPause()
    }

    override fun onDestroy() {
        webView!!.visibility = View.GONE
        // Resumes JavaScript timers, which apply to every WebView in the process, before this one
        // is destroyed.
        webView!!.resumeTimers()
        // 释放资源
        (window.decorView as ViewGroup).removeAllViews()
        if (webView != null) {
            webView!!.destroy()
            webView = null
        }
        super.onDestroy()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val mCurrentOrientation = resources.configuration.orientation
        // Landscape hides the action bar and goes fullscreen; portrait shows the bar and clears
        // the fullscreen and FLAG_LAYOUT_NO_LIMITS flags.
        if (mCurrentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            supportActionBar!!.hide()
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else if (mCurrentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            supportActionBar!!.show()
            val attr = window.attributes
            attr.flags = attr.flags and WindowManager.LayoutParams.FLAG_FULLSCREEN.inv()
            window.attributes = attr
            window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back walks the page history first and finishes the activity once there is none;
            // other keys and the finishing case return false, so they are not reported as
            // consumed.
            if (webView!!.canGoBack()) {
                webView!!.goBack()
                return true
            } else {
                finish()
            }
        }
        return false
    }
}
