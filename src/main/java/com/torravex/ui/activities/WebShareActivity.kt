/*
 * Shows a page URL or an HTML string from the launching intent in a WebView and lets the user
 * share a promotional link. onCreate inflates the layout, looks up the views, configures the
 * WebView and prefetches the share link. The share button, the action menu and shareContent all go
 * through fetchUrl, which keeps the link in the url field after the first successful fetch so
 * later calls skip the request. Page loading waits until cookies are cleared and a
 * CookieSyncRunnable is posted 300 ms later, and a failed main-frame load swaps the WebView for a
 * tap-to-retry error layout.
 */
package com.torravex.ui.activities

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.DownloadListener
import android.webkit.JsPromptResult
import android.webkit.JsResult
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.LinearLayout
import android.widget.Toast

import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ThirdParty.ShareHelper

class WebShareActivity : CommonActivity() {

    private var webView: WebView? = null
    private var progressBar: View? = null
    private var errorLayout: LinearLayout? = null
    private var shareButton: Button? = null
    private var secondaryButton: Button? = null

    /**
     * Share link returned by getShareUrl; it is separate from the page URL that setupWebView reads
     * from the intent.
     */
    private var url: String? = null

    /**
     * Must run after setContentView, because every lookup reads the inflated comm_web_share
     * layout.
     */
    private fun initViews() {
        webView = findViewById<WebView>(R.id.webView)
        progressBar = findViewById(R.id.progressBar)
        errorLayout = findViewById<LinearLayout>(R.id.llError)
        shareButton = findViewById<Button>(R.id.shareButton)
        secondaryButton = findViewById<Button>(R.id.secondaryButton)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.comm_web_share)
        initViews()
        setupWebView()

        // fetchUrl here runs shareContent, which calls fetchUrl again; by then url is set, so the
        // inner call runs its action at once.
        shareButton!!.setOnClickListener { v ->
            fetchUrl(Runnable { this@WebShareActivity.shareContent() })
        }

        // Passing null only stores the link, so a later tap can find url already set.
        fetchUrl(null)
        setActionMenu("分享", resources.getDrawable(R.mipmap.ic_share), MenuItem.OnMenuItemClickListener {
            shareContent()
            false
        })

        secondaryButton!!.setOnClickListener(ButtonClickListener)

    }

    private fun shareContent() {
        fetchUrl(Runnable {
            val phone = HsbApplication.instance.accountManager.lastLoginMobile
            // Masks the middle four digits, so 13812345678 becomes 138****5678; expects a non-null
            // number of at least seven characters.
            val s = "${phone!!.substring(0, 3)}****${phone.substring(7, phone.length)}送您10元现金红包，邀请您体验速达通极致物流服务！"
            ShareHelper.createAppShare(BaseActivity.currentActivity, s, s, url!!)
        })
    }

    /**
     * With url set, runs the action directly. Otherwise it asks for the link: a non-empty message
     * is shown as a toast and the action is dropped, and a success stores the link and then runs
     * the action.
     */
    private fun fetchUrl(runnable: Runnable?) {
        if (!TextUtils.isEmpty(url))
            runnable?.run()
        else
            HsbApplication.instance.activityManager.getShareUrl(object : ResultCallback2<String>() {

                override fun onResult(message: String?, url: String?) {
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(BaseActivity.currentActivity, message, Toast.LENGTH_SHORT).show()
                    } else {
                        this@WebShareActivity.url = url
                        runnable?.run()
                    }
                }

            })
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setupWebView() {
        // This local url shadows the field and is the page to display, not the share link.
        val url = intent.getStringExtra("url")
        val html = intent.getStringExtra("html")
        webView!!.webChromeClient = WebChromeClient()
        webView!!.settings.javaScriptEnabled = true
        webView!!.settings.defaultZoom = WebSettings.ZoomDensity.FAR
        webView!!.settings.domStorageEnabled = true
        webView!!.settings.useWideViewPort = true
        webView!!.settings.loadWithOverviewMode = true
        webView!!.settings.setSupportZoom(true)
        webView!!.settings.builtInZoomControls = true
        val cacheDir = this.applicationContext.cacheDir.absolutePath
        webView!!.settings.allowFileAccess = false
        webView!!.settings.setAppCachePath(cacheDir)
        webView!!.settings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
        webView!!.clearCache(true)
        webView!!.clearHistory()
        webView!!.clearFormData()
        webView!!.clearMatches()
        webView!!.clearSslPreferences()
        //处理页面加载、错误与tel:链接
        webView!!.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // Errors for resources outside the main frame get default handling only, and the
                // page stays visible.
                if (request != null && !request.isForMainFrame) {
                    super.onReceivedError(view, request, error)
                    return
                }
                webView!!.visibility = View.GONE
                errorLayout!!.visibility = View.VISIBLE
                // Retry blanks the document body, reloads, and swaps the error layout back for the
                // WebView.
                errorLayout!!.setOnClickListener {
                    progressBar!!.visibility = View.VISIBLE
                    view?.loadUrl("javascript:document.body.innerHTML=\"\"")
                    webView!!.reload()
                    webView!!.visibility = View.VISIBLE
                    errorLayout!!.visibility = View.GONE
                }
                super.onReceivedError(view, request, error)
            }

            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // tel: links start ACTION_CALL; if starting it throws, the exception is swallowed
                // and the link falls through to default handling.
                if (url?.startsWith("tel:") == true) {
                    try {
                        val intent = Intent(Intent.ACTION_CALL)
                        intent.data = Uri.parse(url)
                        startActivity(intent)
                        return true
                    } catch (ex: Exception) {
                    }
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                progressBar!!.visibility = View.GONE
                if (!TextUtils.isEmpty(url)) {
                    // opens the download's own url
                    webView!!.setDownloadListener(DownloadListener { downloadUrl, userAgent, contentDisposition, mimetype, contentLength ->
                        val uri = Uri.parse(downloadUrl)
                        val intent = Intent(Intent.ACTION_VIEW, uri)
                        startActivity(intent)
                    })
                }
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                progressBar!!.visibility = View.VISIBLE
            }
        }
        //处理js对话框
        webView!!.webChromeClient = object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                // Progress runs from 0 to 100, so this only hides the bar at 100.
                if (newProgress > 99) {
                    progressBar!!.visibility = View.GONE
                }
            }

            // Returning true with a cancelled result means no dialog is shown and the script sees
            // the alert dismissed; the confirm and prompt handlers below do the same.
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
        // A null page URL becomes an empty string. The callback loads the URL first, falls back to
        // the HTML with an about:blank base, and loads nothing if both are empty.
        syncCookies(this, url ?: "", Runnable {
            if (!TextUtils.isEmpty(url))
                webView!!.loadUrl(url)
            else if (!TextUtils.isEmpty(html))
                webView!!.loadDataWithBaseURL("about:blank", html, "text/html", "utf-8", null)
        })
    }

    /**
     * Clears all cookies and session cookies, enables cookie acceptance, then posts a
     * CookieSyncRunnable with the URL, manager and callback to the WebView's queue after 300 ms.
     */
    fun syncCookies(context: Context, url: String, run: Runnable) {
        CookieSyncManager.createInstance(context)
        val csm = CookieSyncManager.getInstance()
        csm.sync()
        val cm = CookieManager.getInstance()
        cm.removeAllCookie()
        cm.removeSessionCookie()
        cm.setAcceptCookie(true)
        webView!!.postDelayed(com.quasalix.core.ui.webView.CookieSyncRunnable(url, cm, run), 300)

    }

    /**
     * Hides the WebView and resumes its timers, then removes the decor view's children before the
     * WebView is destroyed and the field cleared.
     */
    override fun onDestroy() {
        webView!!.visibility = View.GONE
        webView!!.resumeTimers()
        (window.decorView as ViewGroup).removeAllViews()
        if (webView != null) {
            webView!!.destroy()
            webView = null
        }
        super.onDestroy()
    }

    private object ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            WechatBindHelper.openCashBack()
        }

    }

    companion object {

        /**
         * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application, start this
         * screen.
         */
        fun start(context: Context, url: String) {
            val intent = Intent(context, WebShareActivity::class.java)
            intent.putExtra("url", url)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }
    }
}
