/*
 * Robolectric tests that launch the app through an AppDriver and check the start sequence and the
 * main screen against a StandInServer. Each test first resets the server and always ends by
 * closing what the driver opened. Tests prepare server state first (banners, a failing step, a
 * version, a poster, messages, shops, rights). They then drive the screens and assert on dialogs,
 * started activities and the server's request log.
 */
package com.torravex.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import com.quasalix.core.ui.ImageCacheManager
import com.quasalix.core.ui.webView.WebViewActivity
import com.torravex.R
import com.torravex.standin.MainTabsRoutes
import com.torravex.standin.StandInServer.BASE_URL
import com.torravex.ui.account.LoginActivity
import com.torravex.ui.common.PosterDialog
import com.torravex.ui.welcome.WelcomeFirstActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The start (job 1) and the main tabs' own work (job 2), from the launcher. */
@RunWith(RobolectricTestRunner::class)
class StartTest {
    /**
     * JUnit builds a new StartTest for every test method, so each test gets its own AppDriver, and
     * server is that driver's server.
     */
    private val driver = AppDriver()
    private val server = driver.server
    /**
     * The account number passed to every server and driver call that sets up or logs in the shop's
     * account.
     */
    private val mobile = "13800138000"

    /**
     * Runs before every test, so requests() holds only this test's requests and no banner, failure
     * or account from an earlier test remains.
     */
    @Before
    fun reset() = server.reset()

    /**
     * Runs after every test, pass or fail, so no screen or request from this test reaches the next
     * one.
     */
    @After
    fun close() = driver.closeAll()

    @Test
    fun firstStartShowsTheIntroThenMainWithLoginAboveAndLaterStartsSkipIt() {
        // Gives the splash a banner image and a link target; the link is checked on the second
        // start, when the splash is tapped.
        server.addBanner(1, BASE_URL + "splash.png", 1, BASE_URL + "welcome")
        val main = driver.startToMain(login = true)
        // After the login screen, the request log without image downloads must start with the
        // banner fetch and then the version check, in that order.
        driver.next(LoginActivity::class.java)
        // the splash image loads beside the version check, in either order
        assertEquals(listOf("GET setting/focuspictures", "GET appVersion"), server.requests().filterNot { it.endsWith(".png") }.take(2))

        driver.backTo(main)
        // Marks how long the log is now, so drop(before) reads only the second start's requests.
        val before = server.requests().size
        val welcome = driver.launch()
        driver.waitFor { server.requests().drop(before).contains("GET appVersion") }
        // Tapping the splash image opens a WebViewActivity whose url extra must be the link given
        // to addBanner.
        welcome.findViewById<View>(R.id.ivSplash).performClick()
        val page = driver.next(WebViewActivity::class.java)
        assertEquals(BASE_URL + "welcome", page.intent.getStringExtra("url"))
        driver.advance(400) // the page has synced its cookies and loaded
        driver.backTo(welcome)
        // Coming back to the welcome screen and moving the clock on lets it go on to its next
        // screen.
        driver.advance(2100)
        // no intro this time; storage is already allowed
        driver.next(MainActivity::class.java)
    }

    @Test
    fun aFailedStepAsksToRetryAndDeniedStorageClosesTheApp() {
        // The first appVersion request answers 500 with a message, and that message becomes the
        // middle line of the retry dialog's title, between a fixed first line and a fixed
        // question.
        server.failNext("appVersion", 500, "服务器繁忙")
        driver.launch()
        driver.waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("数据加载出错\n服务器繁忙\n是否重试？", dialog.findViewById<TextView>(R.id.tvTitle).text.toString())
        driver.advance(4200)
        assertTrue(driver.started().isEmpty()) // the splash waits for the chain
        // Confirming retries the failed step, so appVersion shows up twice in the log.
        dialog.findViewById<View>(R.id.btnOk).performClick()
        driver.waitFor { server.requests().count { it == "GET appVersion" } == 2 }

        driver.waitFor { driver.started().isNotEmpty() } // the splash leaves once the chain is done
        val intro = driver.next(WelcomeFirstActivity::class.java)
        val pager = intro.findViewById<ViewPager>(R.id.vPager)
        // The intro's button row is hidden on its first page.
        assertEquals(View.GONE, intro.findViewById<View>(R.id.llButtons).visibility)
        // Jumps to page 3 without smooth scrolling before pressing OK there.
        pager.setCurrentItem(3, false)
        intro.findViewById<View>(R.id.btnOk).performClick()
        // Storage is denied: the intro finishes and starts no activity.
        driver.answerPermissions(intro, false)
        assertTrue(intro.isFinishing)
        assertTrue(driver.started().isEmpty())
    }

    @Test
    fun tabsAreGatedForLoggedOutUsersAndAccountsWithoutRights() {
        val main = driver.startToMain()
        assertNull(ShadowAlertDialog.getLatestAlertDialog()) // the published version is this one
        // The orders tab needs a login: it starts LoginActivity, and after coming back the home
        // tab is still checked.
        main.findViewById<View>(R.id.btnOrder).performClick()
        driver.next(LoginActivity::class.java)
        driver.backTo(main)
        assertTrue(main.findViewById<RadioButton>(R.id.rbHome).isChecked)

        driver.openShop(mobile)
        // The account gets a shop with only the logistics right, logs in by API and fetches its
        // status, so the tabs see those rights.
        MainTabsRoutes.setAuthorities(server, mobile, "seller:logistics")
        driver.logInByApi(mobile)
        driver.fetchStatus()
        // The money tab is refused for this account: a hint dialog shows and the home tab stays
        // checked.
        main.findViewById<View>(R.id.btnMoney).performClick()
        val hint = ShadowDialog.getLatestDialog()
        assertTrue(hint.findViewById<TextView>(R.id.tvTitle).text.contains("子账号不具备该功能使用权限"))
        assertTrue(main.findViewById<RadioButton>(R.id.rbHome).isChecked)
        main.findViewById<View>(R.id.btnMe).performClick()
        // The me tab is allowed and turns the pager to page 3.
        assertEquals(3, main.findViewById<ViewPager>(R.id.vPager).currentItem)
    }

    @Test
    fun mainChecksTheVersionShowsThePosterAndTheMessageDotAndNeedsTwoBacks() {
        driver.openShop(mobile)
        driver.logInByApi(mobile)
        // Everything the main screen checks is prepared before it starts: a logged-in shop,
        // version 2 with release notes, a poster and one message.
        server.publishVersion(2, BASE_URL + "download/app-2.apk", "修复问题", false)
        server.setPoster(2, "公告", "新功能上线", "", "", 7)
        server.addMessage(1, "系统通知", "欢迎使用")
        val main = driver.startToMain()
        // The update alert, a PosterDialog and the vOrderPoint4 message dot arrive separately, so
        // each one is waited for on its own.
        driver.waitFor { ShadowAlertDialog.getLatestAlertDialog() != null }
        driver.waitFor { ShadowDialog.getShownDialogs().any { it is PosterDialog } }
        driver.waitFor { main.findViewById<View>(R.id.vOrderPoint4).visibility == View.VISIBLE }

        val update = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        // The update alert's message carries the release notes given to publishVersion.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().let { org.robolectric.Shadows.shadowOf(it).message.toString() }.contains("修复问题"))
        // Accepting downloads the apk into the image cache directory under the url's last path
        // segment; the wait is for at least 64 × 1024 = 65536 bytes before the content is read.
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val apk = File(ImageCacheManager.instance.getCacheDir(), "app-2.apk")
        driver.waitFor { apk.length() >= 64 * 1024 }
        assertTrue(apk.readText().startsWith("stand-in package of version 2"))

        driver.settle() // the tabs' loads end first: exiting ends the process, and no answer comes after it
        // The first back press only shows the exit toast and leaves the activity running.
        main.onBackPressed()
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(main.isFinishing)
        // The second back press exits; catchExit gives back the exit code, which must be 0.
        val exited = driver.catchExit { main.onBackPressed() }
        assertEquals(0, exited)
        assertTrue(main.isFinishing)
    }
}
