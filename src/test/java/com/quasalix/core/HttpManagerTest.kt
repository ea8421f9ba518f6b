/*
 * Checks HttpManager's shared client and its JsonResponseHandler against a local HttpServer that
 * is started before each test on a free port. The server has four fixed routes: a parsed reply, a
 * 400 with field errors, a 500 with a message, and a 200 whose body is not JSON. waitFor pumps the
 * Robolectric main looper until a handler callback has stored its result, and errorOf reduces a
 * call to a single string. The last test calls onFailure directly to cover failures that have no
 * JSON body.
 */
package com.quasalix.core

import android.os.Looper
import com.quasalix.core.util.HttpManager
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class HttpManagerTest {
    private lateinit var server: HttpServer
    /**
     * Read from the bound port on each use, because port 0 lets the system choose it; the paths
     * passed to get carry no leading slash.
     */
    private val base get() = "http://127.0.0.1:${server.address.port}/"

    class Shop {
        var name: String? = null
        var visits: Int = 0
    }

    @Before
    fun startServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // Each context answers every request on its path with the fixed status and body. The
        // length is sent in the headers before the body is written, as sendResponseHeaders
        // requires.
        fun route(path: String, status: Int, body: String) = server.createContext(path) { ex ->
            val bytes = body.toByteArray()
            ex.sendResponseHeaders(status, bytes.size.toLong())
            ex.responseBody.use { it.write(bytes) }
        }
        route("/shop", 200, """{"name":"星光布行","visits":12}""")
        route("/fields", 400, """{"fieldErrors":{"name":["名称不能为空","名称太长"]},"message":"ignored"}""")
        route("/message", 500, """{"message":"服务器繁忙"}""")
        route("/broken", 200, "not json")
        server.start()
    }

    @After
    fun stopServer() = server.stop(0)

    private fun <T> get(path: String, handler: HttpManager.JsonResponseHandler<T>) {
        HttpManager.getClient().get(base + path, handler)
    }

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            // The sleep gives the client's thread time to answer, and idling then runs whatever
            // was posted to the main looper. This version does not fail on timeout, so the
            // assertions that follow report it.
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /**
     * Returns the error text, or "success" when the reply parsed, so a parse that succeeds shows
     * up as a distinct value instead of a wait.
     */
    private fun errorOf(path: String): String? {
        var error: String? = null
        get(path, object : HttpManager.JsonResponseHandler<Shop>() {
            override fun onJsonSuccess(json: Shop?) {
                error = "success"
            }

            override fun onErrorMessage(message: String) {
                error = message
            }
        })
        waitFor { error != null }
        return error
    }

    @Test
    fun jsonHandlerParsesTheReplyIntoItsType() {
        var shop: Shop? = null
        get("shop", object : HttpManager.JsonResponseHandler<Shop>() {
            override fun onJsonSuccess(json: Shop?) {
                shop = json
            }

            override fun onErrorMessage(message: String) {
            }
        })
        waitFor { shop != null }
        assertEquals("星光布行", shop!!.name)
        assertEquals(12, shop!!.visits)
    }

    @Test
    fun errorTextFollowsTheServerReply() {
        // Field errors take the place of message: each one is appended after a comma, which gives
        // the leading comma.
        assertEquals(",名称不能为空,名称太长", errorOf("fields"))
        assertEquals("服务器繁忙", errorOf("message"))
        // a reply that can't be parsed reports the parser's complaint, never success
        val broken = errorOf("broken")
        assert(broken != "success" && broken!!.isNotEmpty())
    }

    @Test
    fun errorTextWithoutAReplyBody() {
        val handler = object : HttpManager.JsonResponseHandler<Shop>() {
            var error: String? = null
            override fun onJsonSuccess(json: Shop?) {}
            override fun onErrorMessage(message: String) {
                error = message
            }
        }
        // Status 0 with a throwable gives the fixed network failure text. Another status takes the
        // throwable's message. With neither a throwable nor a JSON body, the status number itself
        // is the text.
        handler.onFailure(0, null, null as String?, RuntimeException("refused"))
        assertEquals("网络连接失败", handler.error)
        handler.onFailure(503, null, null as String?, RuntimeException("Service Unavailable"))
        assertEquals("Service Unavailable", handler.error)
        handler.onFailure(418, null, "<html/>", null)
        assertEquals("418", handler.error)
    }
}
