/*
 * Drives the home page end to end under Robolectric through AppDriver and its server: each test
 * seeds server data, may open a shop and log in by API, starts MainActivity and waits for
 * HomeFragment's view before clicking. Outcomes are read from the intents the driver records in
 * started(), from the server's request log and from dialogs and toasts caught by Robolectric
 * shadows. Tests clear started() between groups of checks so each assertion sees only the screens
 * its own clicks opened. The server is reset before every test and the driver's closeAll runs
 * after it.
 */
package com.torravex.ui

import android.content.Intent
import android.net.Uri
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.R
import com.torravex.model.RedActcivityResultEntity
import com.torravex.model.WechatUserEntity
import com.torravex.standin.MainTabsRoutes
import com.torravex.standin.StandInServer.BASE_URL
import com.torravex.ui.account.LoginActivity
import com.torravex.ui.activities.RedPacketDialog
import com.torravex.ui.activities.RedPacketRainView
import com.torravex.ui.activities.WebShareActivity
import com.torravex.ui.main.HomeFragment
import com.torravex.ui.search.SearchImageResultFragment
import com.youth.banner.Banner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The home page (job 3), red-packet rain and cash-back (job 4) and the image search (job 5), from the start. */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    private val driver = AppDriver()
    private val server = driver.server
    /**
     * The same number opens the shop, logs in, and keys the server's per-account data such as wins
     * and lottery tickets.
     */
    private val mobile = "13800138000"

    @Before
    fun reset() = server.reset()

    @After
    fun close() = driver.closeAll()

    /**
     * The page can exist before its layout is built, so this waits until btnLogistics is findable
     * and then fetches the view again.
     */
    private fun homeOf(main: MainActivity): View {
        driver.waitFor { driver.page(main, HomeFragment::class.java).view!!.findViewById<View>(R.id.btnLogistics) != null }
        return driver.page(main, HomeFragment::class.java).view!!
    }

    @Test
    fun promotionsBannersHeadlinesAndEveryButtonThroughItsGate() {
        // Two banners, so the banner view later has exactly two children; the first one's link is
        // the first URL opened by the clicks below.
        server.addBanner(2, BASE_URL + "f1.png", 1, BASE_URL + "focus1")
        server.addBanner(2, BASE_URL + "f2.png", 1, BASE_URL + "focus2")
        MainTabsRoutes.addHeadline(server, "新用户首单立减10元", "活动内容")
        val headline = MainTabsRoutes.addHeadline(server, "同城物流全面开通", "开通区域")
        // Promotions are listed in type order as rows 1 to 3; the second carries three pictures,
        // which row 2's inner list counts.
        MainTabsRoutes.addPromotion(server, 1, "同城急送", "一小时送达", BASE_URL + "p1.png|1|" + BASE_URL + "p1")
        MainTabsRoutes.addPromotion(server, 2, "新品", "三张图", BASE_URL + "a.png|1|" + BASE_URL + "a", BASE_URL + "b.png", BASE_URL + "c.png")
        // With the trailing true, this promotion sends a logged-out user to LoginActivity in
        // loggedOutEveryFeatureAsksForLogin.
        MainTabsRoutes.addPromotion(server, 3, "仓储优惠", "", BASE_URL + "p3.png|1|" + BASE_URL + "p3|true")
        driver.openShop(mobile)
        // Without this grant btnCircleLine stays INVISIBLE, as the logged-out test checks.
        MainTabsRoutes.permitLoopLine(server, mobile)
        driver.logInByApi(mobile)
        val main = driver.startToMain()
        val home = homeOf(main)
        driver.waitFor { home.findViewById<Banner>(R.id.bannerView).childCount == 2 }
        driver.waitFor { home.findViewById<View>(R.id.llHeadline).visibility == View.VISIBLE }
        // Nothing on screen signals that the promotions have arrived, so the driver settles
        // instead of waiting on a view.
        driver.settle() // the promotions load beside them
        assertEquals(View.GONE, home.findViewById<View>(R.id.llAudit).visibility)
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.btnCircleLine).visibility)

        // the headline on show opens its announcement
        home.findViewById<View>(R.id.llHeadline).performClick()
        assertTrue(driver.started().last().getStringExtra("url")!!.startsWith(BASE_URL + "announcement/"))
        // Cleared so the next check sees only the banner and promotion URLs, in click order.
        driver.started().clear()
        // focus banner and promotions open their pages
        home.findViewById<Banner>(R.id.bannerView).getChildAt(0).performClick()
        val list = home.findViewById<RecyclerView>(R.id.rvList)
        driver.row(main, list, 1).findViewById<View>(R.id.btnSee).performClick()
        val twoRow = driver.row(main, list, 2).findViewById<RecyclerView>(R.id.rvImages)
        assertEquals(3, twoRow.adapter!!.itemCount)
        driver.row(main, list, 3).findViewById<View>(R.id.imageView).performClick()
        // Row 2 is not clicked, so three URLs are expected: the first banner, row 1's button and
        // row 3's picture.
        assertEquals(listOf(BASE_URL + "focus1", BASE_URL + "p1", BASE_URL + "p3"), driver.started().map { it.getStringExtra("url") })
        driver.started().clear()

        // Each home button paired with the screen name nextScreen should report once the click has
        // gone through that button's gate.
        val screens = listOf(R.id.btnQrCode to "SearchImageFragment", R.id.btnLogistics to "CarFragment",
                R.id.btnExpress to "CreateExpressOrderFragment", R.id.btnDelivery to "DeliveryHintFragment",
                R.id.btnCircleLine to "CircleOrderActivity", R.id.btnStore to "OpenHintActivity",
                R.id.btnShop to "ShopActivity", R.id.btnCollection to "FaceCreateFragment")
        for ((button, screen) in screens) {
            // Fetches row 0 of the list on every pass, after backTo has returned from the previous
            // screen, before the button is looked up in the activity.
            driver.row(main, list, 0)
            main.findViewById<View>(button).performClick()
            // The screen name labels the wait, so a stuck pass shows which button it was.
            driver.waitFor(screen) { driver.started().isNotEmpty() }
            assertEquals(screen, driver.nextScreen())
            driver.backTo(main)
        }
        // express stops where the shop's city (广州市) is not served
        server.logistics().setExpressCities("深圳市")
        // The loop's backTo calls left started() empty, so the check below shows that this click
        // opened no screen.
        main.findViewById<View>(R.id.btnExpress).performClick()
        driver.waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(com.quasalix.core.R.id.tvTitle)?.text?.toString() == "您所在区域暂未开放该服务" }
        assertTrue(driver.started().isEmpty())
    }

    @Test
    fun loggedOutEveryFeatureAsksForLogin() {
        MainTabsRoutes.addPromotion(server, 3, "仓储优惠", "", BASE_URL + "p3.png|1|" + BASE_URL + "p3|true")
        val main = driver.startToMain()
        val home = homeOf(main)
        // With no session the audit strip shows and the circle-line button keeps its space but is
        // hidden.
        assertEquals(View.VISIBLE, home.findViewById<View>(R.id.llAudit).visibility)
        assertEquals(View.INVISIBLE, home.findViewById<View>(R.id.btnCircleLine).visibility)
        assertEquals(View.GONE, home.findViewById<View>(R.id.btnRedPActivity).visibility)
        // btnQrCode is left out: image search opens without a login, as the last test shows.
        for (button in listOf(R.id.btnLogistics, R.id.btnExpress, R.id.btnDelivery, R.id.btnStore, R.id.btnShop,
                R.id.btnCollection, R.id.btnAudit)) {
            home.findViewById<View>(button).performClick()
            driver.next(LoginActivity::class.java)
            driver.backTo(main)
        }
        // Only the type-3 promotion is seeded here, so it is row 1.
        driver.row(main, home.findViewById(R.id.rvList), 1).findViewById<View>(R.id.imageView).performClick()
        driver.next(LoginActivity::class.java) // this promotion needs a login
    }

    @Test
    fun redPacketRainDrawsInsideItsWindowAndCountsDownBeforeIt() {
        val now = System.currentTimeMillis()
        // A window from one hour ago to one hour ahead, so the activity is running; type 3 is the
        // kind driven both here and after the reset.
        MainTabsRoutes.addActivity(server, 3, true, now - 3600000, now + 3600000)
        MainTabsRoutes.addActivity(server, 1, true, now - 3600000, now + 3600000) // another kind listed after it
        // The 8.8 amount reappears in the success text and as the one recorded win.
        MainTabsRoutes.addRedPackets(server, 8.8)
        driver.openShop(mobile)
        driver.logInByApi(mobile)
        val main = driver.startToMain()
        val home = homeOf(main)
        val button = home.findViewById<View>(R.id.btnRedPActivity)
        driver.waitFor { button.visibility == View.VISIBLE }
        assertEquals("活动进行中", home.findViewById<TextView>(R.id.tvRADowmTime).text.toString())

        button.performClick()
        val dialog = ShadowDialog.getLatestDialog() as RedPacketDialog
        // Lays out the dialog so the rain view has a size; Random.nextInt throws when given a
        // width or height of 0.
        driver.relayout(dialog.window!!.decorView)
        val rain = dialog.findViewById<RedPacketRainView>(R.id.rvRedPacketRain)
        // tap here and there while the packets fall, until a roll above 50 asks the server
        val random = java.util.Random(7)
        var taps = 0
        // Stops as soon as the server has logged the draw request, or after 3000 taps; if the
        // limit is hit, the success panel never shows and the wait below does not end.
        while (!server.requests().contains("POST decLotteryActivity/redPackRain") && taps++ < 3000) {
            if (taps % 30 == 0) rain.startRain() // Robolectric plays an endless animation only once
            val x = random.nextInt(rain.width).toFloat()
            val y = random.nextInt(rain.height).toFloat()
            rain.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0))
            Thread.sleep(20) // the packets fall by the wall clock
            // Moves the driver's clock 16 ms, about one frame at 60 frames a second, so the
            // falling animation progresses between taps.
            driver.advance(16)
        }
        driver.waitFor { dialog.findViewById<View>(R.id.rlRedPacketSuccess).visibility == View.VISIBLE }
        assertEquals("恭喜您抽到8.8元", dialog.findViewById<TextView>(R.id.tvSuccess).text.toString())
        assertEquals(listOf(8.8), MainTabsRoutes.wins(server, mobile))
        dialog.findViewById<View>(R.id.btnSuccess).performClick()

        // the pool is empty now, and outside the window the server says it has not started
        var code: String? = null
        // Called directly, not through the dialog; code stays null unless data arrives, and the
        // wait polls until it does.
        driver.app.activityManager.drawRedPacketRain(object : ResultCallback2<RedActcivityResultEntity>() {
            override fun onResult(error: String?, data: RedActcivityResultEntity?) {
                code = data?.code
            }
        })
        driver.waitFor { code != null }
        assertEquals("GET_FINISHED", code)

        // The reset clears the shop and login too, so both are set up again.
        server.reset()
        driver.openShop(mobile)
        driver.logInByApi(mobile)
        // Starting in 3600000 ms, one hour, the countdown first reads just under 01:00:00, so
        // after setup it shows 00:59 and some seconds.
        val start = System.currentTimeMillis() + 3600000
        MainTabsRoutes.addActivity(server, 3, true, start, start + 3600000)
        // A window from three to two hours before start is already over; the button must still
        // count down to the upcoming one.
        MainTabsRoutes.addActivity(server, 3, true, start - 3 * 3600000, start - 2 * 3600000) // one that has ended
        val later = driver.startToMain()
        val laterHome = homeOf(later)
        driver.waitFor { laterHome.findViewById<View>(R.id.btnRedPActivity).visibility == View.VISIBLE }
        val countdown = laterHome.findViewById<TextView>(R.id.tvRADowmTime)
        driver.waitFor { Regex("00:59:\\d\\d").matches(countdown.text) }
        laterHome.findViewById<View>(R.id.btnRedPActivity).performClick()
        // Before the window opens, a click leads to the countdown web page and not to the rain
        // dialog.
        assertEquals(BASE_URL + "ghb-web/countdown/index.html", driver.next(WebViewActivity::class.java).intent.getStringExtra("url"))
    }

    @Test
    fun cashBackBindsWechatFirstThenOpensTheActivityPage() {
        server.setCashBackEnabled(true)
        driver.openShop(mobile)
        // Two tickets give the count of 2 in the banner text checked below.
        MainTabsRoutes.addLotteryTickets(server, mobile, 2)
        driver.logInByApi(mobile)
        val main = driver.startToMain()
        val home = homeOf(main)
        val button = home.findViewById<View>(R.id.btnActivity)
        driver.waitFor { button.visibility == View.VISIBLE }
        driver.waitFor { home.findViewById<TextView>(R.id.tvActivity).text.toString() == "您有2个返现红包未领取！" }

        button.performClick() // no WeChat user bound: WeChat sign-in, which the stand-in SDK refuses
        // The refused sign-in surfaces only as a toast; no screen is opened.
        driver.waitFor { ShadowToast.getLatestToast() != null }
        assertTrue(driver.started().isEmpty())

        var bound = false
        // Binds a WeChat user through the account manager, skipping sign-in; bound turns true only
        // when the callback reports no error.
        driver.app.accountManager.registerWechatUser(WechatUserEntity().apply { unionid = "u1"; nickname = "王老板" }, object : ResultCallback {
            override fun onResult(error: String?) {
                bound = error == null
            }
        })
        driver.waitFor { bound }
        button.performClick()
        driver.waitFor { driver.started().isNotEmpty() }
        // Once bound, the same button opens the configured roulette page.
        assertEquals(driver.app.run { com.torravex.AppConfig.instance.rouletteUrl }, driver.next(WebViewActivity::class.java).intent.getStringExtra("url"))

        // the share page: its share button fetches the account's own link
        WebShareActivity.start(main, BASE_URL + "ghb-web/cashback/index.html")
        val share = driver.next(WebShareActivity::class.java)
        share.findViewById<View>(R.id.shareButton).performClick()
        // Counts every GET of the share-URL route since the reset, so requests made before the
        // click also add to the two.
        driver.waitFor { server.requests().count { it == "GET cbShareActivity/getShareUrl" } >= 2 }
    }

    @Test
    fun imageSearchResultKeepsItsPictureWhenRecreated() {
        // The same bytes go to the server's product and to the picked file.
        val picture = "stand-in picture of a red coat".toByteArray()
        MainTabsRoutes.addSearchProduct(server, MainTabsRoutes.addSearchShop(server, "白马女装", "白马服装市场三楼", "", 23.13, 113.26), BASE_URL + "coat.png", picture)
        driver.startToMain()
        val file = File(driver.app.cacheDir, "coat.jpg").apply { writeBytes(picture) }
        // Location is granted up front because no permission prompt is answered in this test.
        driver.app.let { org.robolectric.Shadows.shadowOf(it).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.ACCESS_FINE_LOCATION) }
        // opened as SearchImageFragment opens it, then re-created as after a rotation
        val search = ScreenDriver.openController(SearchImageResultFragment(Uri.fromFile(file)))
        driver.waitFor { search.get().findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount == 1 }
        search.recreate()
        // The second wait shows the result list is filled again after re-creation, and the row
        // check confirms it is the same shop.
        driver.waitFor { search.get().findViewById<RecyclerView>(R.id.rvList).adapter!!.itemCount == 1 }
        assertEquals("白马女装", driver.row(search.get(), search.get().findViewById(R.id.rvList), 0).findViewById<TextView>(R.id.tvName).text.toString())
    }

    @Test
    fun imageSearchFindsTheShopsSellingThePicturedGoods() {
        val picture = "stand-in picture of a red coat".toByteArray()
        val near = MainTabsRoutes.addSearchShop(server, "白马女装", "白马服装市场三楼", "", 23.13, 113.26)
        MainTabsRoutes.addSearchProduct(server, near, BASE_URL + "coat.png", picture)
        // Three products in two shops; the list below ends up with two rows, the first named for
        // the nearer shop.
        val far = MainTabsRoutes.addSearchShop(server, "沙河服饰", "沙河服装批发市场", "", 23.16, 113.30)
        MainTabsRoutes.addSearchProduct(server, far, BASE_URL + "coat2.png", picture)
        MainTabsRoutes.addSearchProduct(server, far, BASE_URL + "hat.png", "a hat".toByteArray())
        val main = driver.startToMain()
        homeOf(main).findViewById<View>(R.id.btnQrCode).performClick()
        val search = driver.next(CommonActivity::class.java)
        // Lets the search screen finish starting before its pick button is pressed.
        driver.idle()
        search.findViewById<View>(R.id.btnPick).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnSelect).performClick()
        val file = File(driver.app.cacheDir, "coat.jpg").apply { writeBytes(picture) }
        // Answers the pick started by the dialog with the cached file's Uri, which moves the
        // screen on to SearchImageResultFragment.
        driver.answerSystem(search, Intent().setData(Uri.fromFile(file)))
        driver.waitFor { search.currentFragment is SearchImageResultFragment }
        driver.answerPermissions(search, true) // location, for the distances
        val list = search.findViewById<RecyclerView>(R.id.rvList)
        driver.waitFor { list.adapter!!.itemCount == 2 }
        val first = driver.row(search, list, 0)
        assertEquals("白马女装", first.findViewById<TextView>(R.id.tvName).text.toString())
        // The first shop has one matching product, so only the first picture slot is shown.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.imageView1).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.imageView2).visibility)
        // Distances need the location granted above; the second shop's is shown in kilometres.
        assertTrue(driver.row(search, list, 1).findViewById<TextView>(R.id.tvDistance).text.endsWith("km"))
    }
}
