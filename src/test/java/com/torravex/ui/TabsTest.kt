/*
 * Robolectric tests of the orders, money and me tabs and of the logged-out tabs, each run through
 * AppDriver against a reset StandInServer. A test sets up the account on the server, logs in by
 * API and starts to MainActivity. It then switches tabs with the tab helper and finds the tab
 * fragment's view with driver.page. The assertions read that view's widgets, the bottom bar's dots
 * and the server's request log. Each screen a tab opens is checked by name through nextScreen and
 * left with backTo(main), so a loop can press the next button from the same main screen.
 */
package com.torravex.ui

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.gson.JsonObject
import com.quasalix.core.ui.widget.DefaultViewPager
import com.torravex.R
import com.torravex.ui.account.LoginActivity
import com.torravex.ui.main.MeFragment
import com.torravex.ui.main.MoneyFragment
import com.torravex.ui.main.OrderFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The orders (job 6), money (job 7) and me (job 8) tabs, from the start; and the logged-out tabs. */
@RunWith(RobolectricTestRunner::class)
class TabsTest {
    /**
     * A new driver comes with every test instance, and server is taken from it.
     */
    private val driver = AppDriver()
    private val server = driver.server
    private val mobile = "13800138000"

    /**
     * Clears the server before each test, so accounts, coupons and requests start empty.
     */
    @Before
    fun reset() = server.reset()

    /**
     * Closes the screens and waits out the requests this test left, whether it passed or failed.
     */
    @After
    fun close() = driver.closeAll()

    /**
     * Presses a bottom-bar button, lets 200 ms pass for the page change and returns the pager;
     * callers ignore the result and fetch the fragment through driver.page.
     */
    private fun tab(main: MainActivity, button: Int): View {
        main.findViewById<View>(button).performClick()
        driver.advance(200)
        return main.findViewById(R.id.vPager)
    }

    @Test
    fun ordersListTheLogisticsOrdersCountTheOnesUnderWayAndPay() {
        // openShop returns a token, used to create an order over plain http before the app logs
        // in, so the tabs find the order on their first load.
        val token = driver.openShop(mobile)
        // An order of type 1 with payment type 1 and vehicle type 1, two nearby points, and both
        // parties' phones and contacts; the sender phone is the shop's mobile.
        val order = JsonObject().apply {
            addProperty("type", 1); addProperty("goodsDesc", "服装 20 箱"); addProperty("paymentType", 1)
            addProperty("vehicleTypeId", 1); addProperty("senderX", 113.26); addProperty("senderY", 23.13)
            addProperty("receiverX", 113.30); addProperty("receiverY", 23.16)
            addProperty("senderPhone", mobile); addProperty("receiverPhone", "13900000002")
            addProperty("senderContact", "王老板"); addProperty("receiverContact", "李先生")
        }
        // The create answer's id is kept for setStatus further down.
        val id = com.google.gson.JsonParser().parse(driver.http("POST", "logistics/logisticsorder", order, token)).asJsonObject.get("id").asInt
        driver.logInByApi(mobile)
        val main = driver.startToMain()
        tab(main, R.id.btnOrder)
        // A visible llContent is the logged-in layout; loggedOutTabsShowNothingOfAnAccount checks
        // the opposite.
        val orders = driver.page(main, OrderFragment::class.java).view!!
        assertEquals(View.VISIBLE, orders.findViewById<View>(R.id.llContent).visibility)
        // the in-progress list counts its rows as it shows them
        val pages = orders.findViewById<DefaultViewPager>(R.id.vPagerLogistics).views
        // Page 1 of the logistics pager holds the orders under way, and page 0 below holds all
        // orders.
        val underWay = pages[1].findViewById<RecyclerView>(R.id.rvList)
        driver.waitFor { underWay.adapter!!.itemCount >= 1 }
        // Rows are bound only once the list is laid out. With one order under way, the badge then
        // reads 1 and the bottom bar's vOrderPoint2 dot shows.
        driver.layOut(underWay)
        assertEquals(View.VISIBLE, orders.findViewById<View>(R.id.flLogisticsCount).visibility)
        assertEquals("1", orders.findViewById<TextView>(R.id.tvLogisticsCount).text.toString())
        driver.waitFor { main.findViewById<View>(R.id.vOrderPoint2).visibility == View.VISIBLE }

        val all = pages[0].findViewById<RecyclerView>(R.id.rvList)
        driver.waitFor { all.adapter!!.itemCount >= 1 }
        // The single order is row 0 and unpaid; tapping its pay view must reach a payment
        // endpoint, GET or POST.
        assertEquals("未支付运费", driver.row(main, all, 0).findViewById<TextView>(R.id.tvStatus).text.toString())
        driver.row(main, all, 0).findViewById<View>(R.id.tvPay).performClick()
        driver.waitFor { server.requests().any { it.startsWith("GET payment") || it.startsWith("POST payment") } }
        // done, it leaves the list: the badge and the dot go with it
        server.logistics().setStatus(id, 60)
        (underWay.adapter as com.quasalix.core.ui.widget.BaseListAdapter<*>).loadData()
        // After status 60 and a loadData on the list under way, the dot and the count badge must
        // hide.
        driver.waitFor { main.findViewById<View>(R.id.vOrderPoint2).visibility == View.GONE }
        assertEquals(View.GONE, orders.findViewById<View>(R.id.flLogisticsCount).visibility)
    }

    @Test
    fun moneyShowsTheWalletAndOpensItsScreens() {
        driver.openShop(mobile)
        driver.logInByApi(mobile)
        val main = driver.startToMain()
        tab(main, R.id.btnMoney)
        val money = driver.page(main, MoneyFragment::class.java).view!!
        // The wallet and bank card loads can finish in either order, so containsAll waits for
        // both, and idle lets their answers reach the views.
        driver.waitFor { server.requests().containsAll(listOf("GET wallet", "GET bankcard")) }
        driver.idle()
        // A new shop: a zero balance, no payment password and no bound card.
        assertEquals("0.00", money.findViewById<TextView>(R.id.tvCanCashMoney).text.toString())
        assertEquals("未设置", money.findViewById<TextView>(R.id.tvTraPwd).text.toString())
        assertEquals("未绑卡", money.findViewById<TextView>(R.id.tvBank).text.toString())

        // no card yet: withdrawing asks to bind one first
        money.findViewById<View>(R.id.btnCash).performClick()
        // The bind prompt is the latest dialog, and its OK opens the card-adding screen.
        val bind = ShadowDialog.getLatestDialog()
        assertEquals("尚未绑定银行卡，现在绑定?", bind.findViewById<TextView>(R.id.tvTitle).text.toString())
        bind.findViewById<View>(R.id.btnOk).performClick()
        assertEquals("BankCardAddPersonFragment", driver.nextScreen())
        driver.backTo(main)
        // Each remaining button must start its named screen; backTo(main) between presses makes
        // every check start from the main screen.
        for ((button, screen) in listOf(R.id.btnBank to "BankCardFragment", R.id.btnBusniessHistory to "RecordFragment",
                R.id.btnBuyCar to "BuyPrepaidCarFragment")) {
            money.findViewById<View>(button).performClick()
            assertEquals(screen, driver.nextScreen())
            driver.backTo(main)
        }
    }

    @Test
    fun meShowsTheAuditTheCouponsTheMessagesAndOpensItsScreens() {
        // audited = false keeps the shop under audit, which the me tab shows as text and as the
        // head icon.
        driver.openShop(mobile, audited = false)
        // Two unused coupons, so the coupon line must read 2 available.
        server.addCoupon(mobile, "满100减10", 10.0, 100.0, 30, false)
        server.addCoupon(mobile, "满200减30", 30.0, 200.0, 30, false)
        server.addMessage(1, "系统通知", "欢迎使用")
        driver.logInByApi(mobile)
        val main = driver.startToMain()
        tab(main, R.id.btnMe)
        val me = driver.page(main, MeFragment::class.java).view!!
        // Coupons and the audit state come from separate loads, so each text is waited for on its
        // own.
        driver.waitFor { me.findViewById<TextView>(R.id.tvTicket).text.toString() == "2张可用" }
        driver.waitFor { me.findViewById<TextView>(R.id.tvIdManager).text.toString() == "审核中" }
        // The head icon is checked by the resource it was made from, ic_auditing.
        assertEquals(R.mipmap.ic_auditing, shadowOf(me.findViewById<ImageView>(R.id.ivHead).drawable).createdFromResId)
        assertEquals("白马女装", me.findViewById<TextView>(R.id.tvName).text.toString())
        assertEquals(mobile, me.findViewById<TextView>(R.id.tvNumber).text.toString())
        driver.waitFor { me.findViewById<View>(R.id.ivMessage).visibility == View.VISIBLE }

        for ((button, screen) in listOf(R.id.btnTicket to "TicketsFragment", R.id.btnMessage to "MsgActivity",
                R.id.btnSetting to "SettingFragment", R.id.btnIdManager to "RegisterStatusFragment",
                R.id.btnAddress to "AddressActivity")) {
            me.findViewById<View>(button).performClick()
            // Waits until an activity has been started before reading its name, since some screens
            // start only after the main looper has run.
            driver.waitFor(screen) { driver.started().isNotEmpty() }
            assertEquals(screen, driver.nextScreen())
            driver.backTo(main)
        }
    }

    @Test
    fun loggedOutTabsShowNothingOfAnAccount() {
        // With no login, each tab shows its logged-out form: no order content, a zero balance, no
        // cash button, a login button and no account button.
        val main = driver.startToMain()
        val orders = driver.page(main, OrderFragment::class.java).view!!
        assertEquals(View.GONE, orders.findViewById<View>(R.id.llContent).visibility)
        val money = driver.page(main, MoneyFragment::class.java).view!!
        assertEquals("0.00", money.findViewById<TextView>(R.id.tvAccountMoney).text.toString())
        assertEquals(View.GONE, money.findViewById<View>(R.id.btnCash).visibility)
        val me = driver.page(main, MeFragment::class.java).view!!
        assertEquals(View.VISIBLE, me.findViewById<View>(R.id.btnLogin).visibility)
        assertEquals(View.GONE, me.findViewById<View>(R.id.btnAccount).visibility)
        assertEquals("未认证", me.findViewById<TextView>(R.id.tvIdManager).text.toString())
        // A logged-out coupon press leads to login. No wallet or seller status request was sent at
        // any point in the test.
        me.findViewById<View>(R.id.btnTicket).performClick()
        driver.next(LoginActivity::class.java)
        assertTrue(server.requests().none { it == "GET wallet" || it == "GET seller/status" })
    }
}
