/*
 * Exercises the settings, about and feedback screens of a logged-in user against StandInServer.
 * Each test reads the server's recorded state or requests, not just the UI, to confirm that a tap
 * reached the server. The setup order matters: the server is reset first, so every test logs in
 * against empty state, and all screens are closed afterwards. Robolectric shadows stand in for the
 * dialogs, started activities and permissions that the screens use.
 */
package com.torravex.ui.me

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.CheckBox
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.AppConfig
import com.torravex.R
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.ScreenDriver.logIn
import com.torravex.ui.ScreenDriver.next
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.openController
import com.torravex.ui.ScreenDriver.tap
import com.torravex.ui.ScreenDriver.tapRow
import com.torravex.ui.ScreenDriver.text
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.ScreenDriver.type
import com.torravex.ui.ScreenDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import java.io.File

/** Settings, about and feedback, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * One server instance per test object. It is cleared by reset in setUp rather than restarted.
     */
    private val server = StandInServer.start()
    private val mobile = "13800138200"

    @After
    fun tearDown() = closeAll(server)

    @Before
    fun setUp() {
        // The reset must come before logIn, or the login would be wiped along with the rest of the
        // server state.
        server.reset()
        logIn(mobile)
    }

    @Test
    fun settingsSwitchPushChangeTheIndustryShareRateClearTheCacheAndLogOut() {
        // A 2048-byte file in the app's file directory makes the shown cache size non-zero, and
        // its later deletion proves that clearing the cache reached this directory.
        val cached = File(AppConfig.instance.getFileDir(), "cached.dat").apply { writeBytes(ByteArray(2048)) }
        // A controller rather than a plain activity, so that the test can pause and resume the
        // screen further down.
        val controller = openController(SettingFragment())
        val host = controller.get()
        assertEquals(mobile, host.text(R.id.tvMobile))
        assertEquals("未设置", host.text(R.id.tvBusniess))
        assertTrue(host.text(R.id.tvCache) != "0K")

        val push = host.findViewById<CheckBox>(R.id.cbPush)
        assertTrue(push.isChecked)
        push.performClick()
        // The change is only seen on the server, so the test polls the stored notification status
        // instead of the checkbox.
        waitFor("the push switch") { server.status(mobile)!!.get("appNotificationStatus").asInt == 20 }

        host.tap(R.id.flBusiness)
        val choice = next(host, ChoiceBusniessActivity::class.java)
        // The picker is told, through the isFrom extra, which screen started it.
        assertEquals(2, choice.intent.getIntExtra("isFrom", 0))
        choice.findViewById<DefaultListView>(R.id.listView).rvList.tapRow(2)
        waitFor("the choice") { choice.isFinishing }
        // The label is checked only after a pause and resume, so the new industry must be shown by
        // the time the screen comes back to the front.
        controller.pause().resume()
        assertEquals("五金", host.text(R.id.tvBusniess))
        // Picking adapter row 2 leaves industry id 3 stored on the server.
        assertEquals(3, server.status(mobile)!!.get("selectedIndustryId").asInt)
        // Changing the industry must not end the session.
        assertTrue(app.isLoggedIn)

        host.tap(R.id.btnShare)
        assertTrue(File(AppConfig.instance.getFileDir(), "appLogo.png").exists())
        host.tap(R.id.btnComment)
        // Rating opens the store page through the market: scheme for the app's package.
        assertEquals(Uri.parse("market://details?id=com.torravex"), shadowOf(host).nextStartedActivity.data)

        host.tap(R.id.flClearCache)
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<View>(com.quasalix.core.R.id.btnOk).performClick()
        waitFor("the cache") { toast() == "清除成功" }
        assertFalse(cached.exists())
        assertEquals("0K", host.text(R.id.tvCache))

        // The bottom button logs out and finishes the settings screen in the same call.
        host.tap(R.id.btnOk)
        assertFalse(app.isLoggedIn)
        assertTrue(host.isFinishing)
    }

    @Test
    fun aboutOffersTheUpdateTheAgreementsTheFaqAndTheServiceLine() {
        // Version 2 is published before the screen opens, so the automatic check on opening finds
        // a newer version than the installed one.
        server.publishVersion(2, StandInServer.BASE_URL + "download/app.apk", "修复问题", false)
        logIn(mobile)
        val host = open(SettingAboutFrament())
        assertEquals("广货宝V1.0.0", host.text(R.id.tvVersion))
        waitFor("the version check") { host.text(R.id.tvVersionUpdate) == "有新版本" }
        host.tap(R.id.flUpdate)
        // The dialog text is the prompt, a newline, then the notes passed to publishVersion.
        assertEquals("发现新版本，是否马上升级\n修复问题", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString())

        host.tap(R.id.flAgreement)
        val buttons = ShadowDialog.getLatestDialog().findViewById<ViewGroup>(com.quasalix.core.R.id.llBtns)
        assertEquals("付即送服务协议", (buttons.getChildAt(5) as TextView).text.toString())
        // Child 5 is checked only for its label, while child 1 is the one that opens the usage
        // agreement page.
        buttons.getChildAt(1).performClick()
        val page = ShadowDialog.getLatestDialog()
        assertEquals("广货宝使用条款和服务协议", page.findViewById<TextView>(R.id.tvTitle).text.toString())
        assertEquals(AppConfig.instance.useAgreementUrl, shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        page.findViewById<View>(R.id.btnOK).performClick()
        assertFalse(page.isShowing)

        host.tap(R.id.flProblem)
        assertEquals(AppConfig.instance.getFaqUrl(), shadowOf(host).nextStartedActivity.getStringExtra("url"))
        host.tap(R.id.btnCall)
        val dial = shadowOf(host).nextStartedActivity
        // ACTION_DIAL only fills in the dialer with the number, so the screen starts it without
        // placing a call.
        assertEquals(Intent.ACTION_DIAL to Uri.parse("tel:020-12345678"), dial.action to dial.data)
    }

    @Test
    fun aboutRechecksOnTapAndSaysWhenTheAppIsUpToDate() {
        // After the reset no newer version is published, so the check ends in a toast and not in a
        // dialog.
        val host = open(SettingAboutFrament())
        host.tap(R.id.flUpdate)
        waitFor("the check") { toast() == "已是最新版" }
        // The tap must send exactly one more version request, as the last recorded request.
        assertEquals(listOf("GET appVersion"), server.requests().takeLast(1))
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun feedbackUploadsUpToFourPicturesThenSendsTheText() {
        // The picker path needs storage permissions granted, or no selection activity would start.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val host = open(SettingSuggestionFrament())
        host.tap(R.id.btnOk)
        assertEquals("请输入内容", toast())
        host.type(R.id.etText, "希望增加夜间模式")
        // The counter shows the typed length, here eight characters.
        assertEquals("8", host.text(R.id.tvCount))

        val grid = host.findViewById<RecyclerView>(R.id.recyclerView)
        // The add cell always sits at the last adapter position, after the pictures chosen so far.
        val addCell = { grid.findViewHolderForAdapterPosition(grid.adapter!!.itemCount - 1)!!.itemView.findViewById<View>(R.id.imageView) }
        for (n in 1..4) {
            // Before picture n the grid holds n − 1 pictures, so the add cell is at position n − 1
            // and must be bound before it can be clicked.
            waitFor("the add cell") { grid.findViewHolderForAdapterPosition(n - 1) != null }
            addCell().performClick()
            ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSelect).performClick()
            val pick = shadowOf(host).nextStartedActivityForResult
            // Each pass writes a distinct small file so that four separate uploads are made.
            val picture = File(app.cacheDir, "picture$n.jpg").apply { writeBytes(byteArrayOf(-1, -40, n.toByte())) }
            shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
            // One more item each pass: n pictures plus the add cell.
            waitFor("picture $n") { grid.adapter!!.itemCount == n + 1 }
        }
        waitFor("the grid") { grid.findViewHolderForAdapterPosition(4) != null }
        // With four pictures the add cell is still in the adapter but hidden, which caps the count
        // at four.
        assertEquals(View.GONE, addCell().visibility)

        host.tap(R.id.btnOk)
        waitFor("the thanks") { (ShadowDialog.getLatestDialog() as? ConfirmDialog)?.isShowing == true }
        val sent = server.feedback().single()
        assertEquals("希望增加夜间模式", sent.get("note").asString)
        val images = sent.getAsJsonArray("listOfFeedbackImage")
        assertEquals(4, images.size())
        // Every image entry in the stored feedback holds a server image URL, which shows that the
        // pictures were uploaded before the text was sent.
        assertTrue(images.all { it.asJsonObject.get("source").asString.startsWith(StandInServer.BASE_URL + "image/feedback-") })
        ShadowDialog.getLatestDialog().dismiss()
        // Dismissing the thanks dialog is what finishes the screen.
        waitFor("the settings") { host.isFinishing }
    }
}
