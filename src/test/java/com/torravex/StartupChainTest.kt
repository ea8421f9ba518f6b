package com.torravex

import android.os.Looper
import android.view.View
import android.widget.TextView
import cn.jpush.android.api.JPushInterface
import com.quasalix.core.R
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.ui.widget.ConfirmDialog
import com.torravex.model.SmsCodeEntity
import com.torravex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class StartupChainTest {
    /**
     * reset before each test clears what the server holds, so requests() lists only this test's
     * calls.
     */
    private val server = StandInServer.start()
    private val app get() = HsbApplication.instance

    @Before
    fun resetServer() = server.reset()

    private fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        // Checked once more after the loop, so a timeout fails here with its own message rather
        // than at a later assertion.
        assertTrue("timed out", done())
    }

    /** Logs in as the login screen does: asks for an SMS code, then sends it back. */
    private fun logIn(mobile: String, code: String? = null): String? {
        var sms: SmsCodeEntity? = null
        app.commonManager.sendSmsCode(1, mobile, object : ResultCallback2<SmsCodeEntity>() {
            override fun onResult(error: String?, data: SmsCodeEntity?) {
                sms = data
            }
        })
        waitFor { sms != null }
        var result: String? = null
        var answered = false
        // A given code replaces the one the server sent, so a wrong code can be tried. The result
        // is null on success or the error text otherwise.
        app.accountManager.login(mobile, code ?: sms!!.code, "", 113.26, 23.13, object : ResultCallback {
            override fun onResult(error: String?) {
                result = error
                answered = true
            }
        })
        waitFor { answered }
        return result
    }

    private fun runChain(): () -> Boolean {
        var finished = false
        // The Runnable sets the flag, and the returned closure reads it later, so a caller can
        // start the chain, answer dialogs, then wait.
        StartupLoader().loadAll(Runnable { finished = true })
        return { finished }
    }

    @Test
    fun loggedOutChainOnlyChecksTheVersion() {
        Robolectric.buildActivity(CommonActivity::class.java).setup()
        waitFor(runChain())
        assertEquals(listOf("GET appVersion"), server.requests())
    }

    @Test
    fun loggedInChainRunsEveryStepInOrder() {
        Robolectric.buildActivity(CommonActivity::class.java).setup()
        assertEquals(null, logIn("13800138000"))
        assertTrue(app.isLoggedIn)
        // Counted after login, so the dropped prefix removes the login's requests and only the
        // chain's remain.
        val before = server.requests().size
        val tokenBefore = app.accountManager.getToken()

        waitFor(runChain())
        // refresh comes first and renews the token, which the comparison with the token from login
        // confirms.
        assertEquals(listOf("GET refresh", "GET appVersion", "GET seller/status", "GET shop/myshop", "POST device/android"),
                server.requests().drop(before))
        assertFalse(tokenBefore == app.accountManager.getToken())
        assertNotNull(app.accountManager.accountStatus)
        // The device step sends the JPush registration ID, which the server keeps under the
        // account's mobile.
        assertEquals(JPushInterface.getRegistrationID(app), server.deviceId("13800138000"))
    }

    @Test
    fun failingStepAsksOnceAndRetryResumesTheChain() {
        Robolectric.buildActivity(CommonActivity::class.java).setup()
        // Two queued failures make the first two appVersion calls fail. The third, after the
        // second retry, succeeds, so there are three requests in all and the chain finishes.
        server.failNext("appVersion", 500, "服务器繁忙")
        server.failNext("appVersion", 500, "服务器繁忙")
        val finished = runChain()

        repeat(2) {
            waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as ConfirmDialog
            assertEquals("数据加载出错\n服务器繁忙\n是否重试？", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
            assertFalse(finished())
            dialog.findViewById<View>(R.id.btnOk).performClick()
        }
        waitFor(finished)
        assertEquals(listOf("GET appVersion", "GET appVersion", "GET appVersion"), server.requests())
    }

    @Test
    fun cancellingTheRetryClosesTheApp() {
        val activity = Robolectric.buildActivity(CommonActivity::class.java).setup().get()
        server.failNext("appVersion", 500, "服务器繁忙")
        runChain()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        // Cancel on the retry dialog finishes the activity the chain was started over.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnCancel).performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun apiErrorsReachTheScreenAsText() {
        // With a wrong code, the server's error text comes back as the result and no login is
        // kept.
        assertEquals("验证码错误", logIn("13800138001", "000000x"))
        assertFalse(app.isLoggedIn)

        // no server at the configured host
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)
                .applicationInfo.metaData.putString("AppHost", "http://127.0.0.1:9/")
        // The host is read from the AppHost metadata, changed above to port 9 where nothing
        // answers. The call therefore fails to connect and gives the network failure text.
        var error: String? = null
        app.commonManager.fetchAppVersion(false, object : ResultCallback2<com.torravex.model.VersionEntity>() {
            override fun onResult(error2: String?, data: com.torravex.model.VersionEntity?) {
                error = error2
            }
        })
        waitFor { error != null }
        assertEquals("网络连接失败", error)
    }
}
