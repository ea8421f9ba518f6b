/*
 * Builds one shared async HTTP client with a persistent cookie store, JSON accept headers and an
 * app User-Agent, and supplies response handlers that reduce each failure to one message. The
 * cookie store is created when HttpManager first loads and drops session cookies kept from earlier
 * runs. Failures go through static failure listeners before falling back to onErrorMessage.
 * JsonResponseHandler parses the body with Gson into its type argument and sends parse or callback
 * errors back through the failure path.
 */
package com.quasalix.core.util

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CoreApplication
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpRequest
import com.loopj.android.http.PersistentCookieStore
import com.loopj.android.http.ResponseHandlerInterface
import com.loopj.android.http.TextHttpResponseHandler
import cz.msebera.android.httpclient.Header
import cz.msebera.android.httpclient.client.methods.HttpUriRequest
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient
import cz.msebera.android.httpclient.protocol.BasicHttpContext
import cz.msebera.android.httpclient.protocol.HttpContext
import java.lang.reflect.Type
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

object HttpManager {
    /**
     * Created once, when HttpManager is first used, and handed to the client for every request.
     */
    val cookieStore: PersistentCookieStore = PersistentSessionCookieStore(CoreApplication.requireApplication())
    private var client: AsyncHttpClient? = null

    /**
     * Synchronized so threads racing on first use share one client instead of each building its
     * own.
     */
    @Synchronized
    fun getClient(): AsyncHttpClient {
        if (client == null)
            client = createClient()

        return client!!
    }

    private fun createClient(): AsyncHttpClient {
        // In android-async-http these arguments turn off the NoHttpResponse workaround and use
        // ports 80 and 443.
        val client = object : AsyncHttpClient(false, 80, 443) {
            // The client's one context holds the cookie store, but each request writes its
            // connection into the context it runs in; sharing one, two requests at once could read
            // each other's connection and fail with "Connection has been shut down".
            override fun newAsyncHttpRequest(client: DefaultHttpClient, httpContext: HttpContext, uriRequest: HttpUriRequest,
                                             contentType: String?, responseHandler: ResponseHandlerInterface, context: Context?): AsyncHttpRequest {
                return super.newAsyncHttpRequest(client, BasicHttpContext(httpContext), uriRequest, contentType, responseHandler, context)
            }
        }
        // 30 000 ms, which the library applies as both connect and response timeout.
        client.setTimeout(30 * 1000)
        client.setCookieStore(cookieStore)
        client.addHeader("Accept", "application/json; version=v2.1")
        client.addHeader("Accept-Encoding", "gzip")
        client.addHeader("Connection", "keep-alive")

        // The version name comes from the application when it exists, else from the current
        // activity, giving a header of acmeapp/ followed by the version and the Android release.
        val app = CoreApplication.instance
        if (app != null) {
            client.addHeader("User-Agent", "acmeapp/" + AppInfo.getVersionName(app) + " (android " + Build.VERSION.RELEASE + ")")
        } else {
            client.addHeader("User-Agent", "acmeapp/" + AppInfo.getVersionName(BaseActivity.currentActivity) + " (android " + Build.VERSION.RELEASE + ")")
        }

        return client
    }

    /**
     * 删除非持久化的Cookie
     */
    internal class PersistentSessionCookieStore(context: Context) : PersistentCookieStore(context) {

        /**
         * Runs once per store; since the store is built once per process, cookies without an
         * expiry left from a previous run are deleted at start.
         */
        init {
            //清空非永久的cookie
            cookies.filterNot { it.isPersistent }.forEach { deleteCookie(it) }
        }

        override fun clearExpired(date: Date): Boolean {
            return super.clearExpired(date)
        }
    }

    abstract class CallbackResponseHandler : TextHttpResponseHandler() {

        override fun onFailure(statusCode: Int, headers: Array<Header>?, response: String?, throwable: Throwable?) {
            var message = ""
            // Status 0 means no HTTP response arrived, so a fixed connection-failure text is used.
            if (statusCode == 0) {
                message = "网络连接失败"
            } else if (statusCode !== 200) {
                try {
                    if (!TextUtils.isEmpty(response)) {
                        val jo = JSONObject(response)
                        // fieldErrors.name wins over message: each non-empty entry is appended
                        // after a comma, so ["too short","taken"] gives ",too short,taken". A
                        // parse error is swallowed, keeping whatever was gathered.
                        if (jo.has("fieldErrors") && !jo.isNull("fieldErrors")) {
                            val errors = jo.getJSONObject("fieldErrors")
                            if (errors.has("name") && !errors.isNull("name")) {
                                val nameErrors = errors.getJSONArray("name")
                                for (i in 0..nameErrors.length() - 1) {
                                    if (!TextUtils.isEmpty(nameErrors.getString(i))) {
                                        message += "," + nameErrors.getString(i)
                                    }
                                }
                            }
                        } else if (jo.has("message") && !jo.isNull("message")) {
                            message = jo.getString("message")
                        }
                    }
                } catch (ignore: Exception) {
                }

            }

            // Fallbacks in order: the throwable's message, then the status code as text, e.g.
            // "500".
            if (TextUtils.isEmpty(message)) {
                message = if (throwable != null && !throwable.message.isNullOrEmpty())
                    throwable.message!!
                else
                    statusCode.toString()
            }

            var handled = false
            // Iterates a copy so a listener may remove itself; every listener is called even after
            // one returns true, and any true suppresses onErrorMessage.
            failureListeners.toTypedArray().forEach {
                if (it.handleFailure(statusCode, headers, message))
                    handled = true
            }

            if (!handled)
                onErrorMessage(message)
        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>, data: String) {
            onPreSuccess()
            successListeners.toTypedArray().forEach { it.handleSuccess(statusCode, headers, data) }
        }

        abstract fun onPreSuccess()

        abstract fun onErrorMessage(message: String)

        companion object {
            // Static, so these lists are shared by every handler of any subclass.
            private val failureListeners = ArrayList<FailureListener>()
            private val successListeners = ArrayList<SuccessListener>()

            // Adding a listener already present does nothing, so each listener runs once per
            // failure.
            fun addFailureListener(listener: FailureListener) {
                if (!failureListeners.contains(listener))
                    failureListeners.add(listener)
            }

            fun removeFailureListener(listener: FailureListener) {
                if (failureListeners.contains(listener))
                    failureListeners.remove(listener)
            }
        }
    }

    interface FailureListener {
        fun handleFailure(statusCode: Int, headers: Array<Header>?, response: String?): Boolean
    }

    interface SuccessListener {
        fun handleSuccess(statusCode: Int, headers: Array<Header>?, response: String?)
    }

    abstract class JsonResponseHandler<T> : CallbackResponseHandler() {
        private val parsedType: Type

        init {
            // parsedType comes from TypeHelper.resolveType applied to the runtime subclass, so it
            // is fixed once per handler.
            parsedType = TypeHelper.resolveType<T>(javaClass)
        }

        override fun onPreSuccess() {

        }

        /**
         * Replaces the base onSuccess without calling it, so onPreSuccess and the success
         * listeners are skipped. A String type passes the body through; any other type goes
         * through Gson. Any exception, from parsing or from onJsonSuccess, goes to onFailure with
         * the original status, e.g. 200.
         */
        override fun onSuccess(statusCode: Int, headers: Array<Header>, data: String) {
            try {
                val json = if (parsedType === String::class.java) data else Gson().fromJson<T>(data, parsedType)
                onJsonSuccess(json as T?)
            } catch (e: Exception) {
                onFailure(statusCode, headers, data, e)
            }

        }

        @Throws(JSONException::class)
        abstract fun onJsonSuccess(json: T?)
    }
}
