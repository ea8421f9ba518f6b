/*
 * Robolectric tests of SMS login, industry choice, shop registration and the audit status screen,
 * driving the screens and managers through ScreenDriver's helpers against a StandInServer. Every
 * test resets the server and grants the location and SMS permissions first, and closes all screens
 * afterwards. When a test is about a later screen, the helpers log in, choose the industry and
 * create the shop through the managers directly, without the earlier screens. The server's shop,
 * status and request records then show what the screens sent.
 */
package com.torravex.ui.account

import android.Manifest
import android.support.v4.widget.SwipeRefreshLayout
import android.view.View
import com.quasalix.core.ui.CommonActivity
import com.torravex.R
import com.torravex.ui.ScreenDriver.logIn
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.openController
import com.torravex.ui.ScreenDriver.rowText
import com.torravex.ui.ScreenDriver.settle
import com.torravex.ui.ScreenDriver.tapRow
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.common.CityMarketDialog
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import org.robolectric.shadows.ShadowDialog
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.call
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.ScreenDriver.next
import com.torravex.ui.ScreenDriver.tap
import com.torravex.ui.ScreenDriver.text
import com.torravex.ui.ScreenDriver.type
import com.torravex.ui.ScreenDriver.waitFor
import com.torravex.ui.ScreenDriver.idle
import com.torravex.ui.me.ChoiceBusniessActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Login by SMS code, industry choice, shop registration and its audit, against the stand-in server. */
@RunWith(RobolectricTestRunner::class)
class RegistrationTest {
    /**
     * Each test instance takes the server from StandInServer.start(); setUp resets it before each
     * test.
     */
    private val server = StandInServer.start()

    @After
    fun tearDown() = closeAll(server)

    @Before
    fun setUp() {
        server.reset()
        // Grants location and SMS permissions up front, so no permission prompt stands between the
        // taps and the screens' work.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS)
    }

    /**
     * A fresh LoginActivity, taken through create, start and resume by setup().
     */
    private fun loginScreen() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    @Test
    fun loginFillsTheSmsCodeSendsTheLocationAndOpensIndustryChoice() {
        val login = loginScreen()
        // A valid number and get code send the request. The wait is for six characters in the code
        // field, which must then equal the code the server holds for that number.
        login.type(R.id.etMobile, "13800138000")
        login.tap(R.id.tvGetCode)
        waitFor("the code") { login.text(R.id.etCode).length == 6 }
        assertEquals(server.smsCode("13800138000"), login.text(R.id.etCode))
        // While the countdown runs, the seconds text shows and ends in "s", and the invite field
        // stays hidden.
        assertEquals(View.VISIBLE, login.findViewById<View>(R.id.tvSeconds).visibility)
        assertTrue(login.text(R.id.tvSeconds).endsWith("s"))
        assertEquals(View.GONE, login.findViewById<View>(R.id.flInvite).visibility)

        // Confirming logs in and finishes the screen; the server records the login location as
        // 23.129 then 113.264.
        login.tap(R.id.btnOk)
        waitFor("the next screen") { login.isFinishing }
        assertTrue(app.isLoggedIn)
        assertEquals(listOf(23.129, 113.264), server.loginLocation("13800138000")!!.toList())
        // The choice screen's intent carries isFrom 1, the same extra the other tests build it
        // with to stand for the login path.
        val choice = next(login, ChoiceBusniessActivity::class.java)
        assertEquals(1, choice.intent.getIntExtra("isFrom", 0))
    }

    /** Chooses the industry as ChoiceBusniessActivity does, then reloads the account status. */
    private fun chooseIndustry(id: Int) {
        // setIndustryCategory must answer without an error, and logging in again with the last
        // mobile reloads the status the next screens read.
        assertEquals(null, call { app.shopManager.setIndustryCategory(id, it) })
        logIn(app.accountManager.lastLoginMobile)
    }

    /** Logs in, chooses the industry and registers a shop in market as RegisterFragment does. */
    private fun registerShop(mobile: String, industry: Int, market: Int) {
        // Logs in, chooses the industry and calls createShop with fixed names, address and
        // contact, the mobile as phone and the given market; it must answer without an error.
        logIn(mobile)
        chooseIndustry(industry)
        assertEquals(null, call { app.shopManager.createShop(industry, 0, "宏达", "宏达公司", "一楼A12", mobile, "", "张三", market, "", it) })
    }

    @Test
    fun industryChoiceAtLoginSavesTheIndustryAndOpensRegistration() {
        // Logs in by API, then builds the choice screen directly with isFrom 1.
        assertEquals(null, logIn("13800138001"))
        val choice = Robolectric.buildActivity(ChoiceBusniessActivity::class.java,
                android.content.Intent(app, ChoiceBusniessActivity::class.java).putExtra("isFrom", 1)).setup().get()
        val list = choice.findViewById<DefaultListView>(R.id.listView).rvList
        // Row 1 is checked by name before it is tapped, so a change in the list order fails here
        // rather than saving another industry.
        assertEquals("鞋包", list.rowText(1, R.id.tvName))
        list.tapRow(1)
        waitFor("the choice") { choice.isFinishing }
        // Tapping row 1 stores industry id 2 on the server, and the account status carries the
        // same name.
        assertEquals(2, server.status("13800138001")!!.get("selectedIndustryId").asInt)
        assertEquals("鞋包", app.accountManager.accountStatus!!.selectedIndustryName)
        // After the choice, a CommonActivity hosting RegisterFragment is started.
        val host = next(choice, CommonActivity::class.java)
        assertTrue(host.currentFragment is RegisterFragment)
        assertTrue(app.isLoggedIn)
    }

    @Test
    fun registrationPicksTheMarketAndSubmitsTheShop() {
        logIn("13800138002")
        chooseIndustry(1)
        val host = open(RegisterFragment())
        host.type(R.id.etCompany, "广州宏达服饰有限公司")
        host.type(R.id.etShop, "宏达服饰")
        host.type(R.id.etPhone, "13800138002")
        // "020-87654321" typed into etSocialCode reaches the server below as contactPhone
        // "02087654321", without the dash.
        host.type(R.id.etSocialCode, "020-87654321")
        host.type(R.id.etContacts, "张三")

        // The address is edited in an AddressFragment in the same host, and its market row opens a
        // CityMarketDialog.
        host.tap(R.id.llAddress)
        waitFor("the address page") { host.currentFragment is AddressFragment }
        host.tap(R.id.llMarket)
        val dialog = ShadowDialog.getLatestDialog() as CityMarketDialog
        val markets = dialog.findViewById<DefaultListView>(R.id.lvMarket).rvList
        // Rows are read only after settled, so the dialog's loads have all been answered first.
        val settled = { settle { server.requests().size } }
        settled()
        // The default city's market list is checked at row 1 by name.
        assertEquals("沙河服装批发市场", markets.rowText(1, com.quasalix.core.R.id.tvName))
        // another city: province, then city, then its markets
        val provinceLoads = server.requests().count { it == "GET business_province" }
        // Tapping the city tab reloads the provinces; provinceLoads is the count from before, so
        // the wait sees the new request.
        dialog.findViewById<View>(R.id.tvCity).performClick()
        // the provinces load again; a tap while they load is dropped, so their answer is awaited
        waitFor("the provinces") { server.requests().count { it == "GET business_province" } > provinceLoads }
        // Six short rounds of sleeping and idling let the province answer reach the list before it
        // is read or tapped.
        repeat(6) { Thread.sleep(20); idle() }
        val cities = dialog.findViewById<DefaultListView>(R.id.lvCity).rvList
        settled()
        assertEquals("浙江省", cities.rowText(1, com.quasalix.core.R.id.tvName))
        // Tapping the province at row 1 replaces the list with its cities, one here.
        cities.tapRow(1)
        waitFor("the cities") { cities.adapter!!.itemCount == 1 }
        assertEquals("杭州市", cities.rowText(0, com.quasalix.core.R.id.tvName))
        // Tapping the only city loads its markets into the market list, which must then hold
        // exactly one item.
        cities.tapRow(0)
        waitFor("the markets of Hangzhou") { (markets.adapter as BaseListAdapter<*>).getItems().size == 1 }
        markets.tapRow(0)
        // Picking the market closes the dialog and sets the market line to province, city and
        // market joined by single spaces.
        waitFor("the dialog to close") { !dialog.isShowing }
        assertEquals("浙江省 杭州市 四季青服装市场", host.text(R.id.tvMarket))
        host.type(R.id.etAddress, "一楼A12")
        // Confirming the address goes back to the form, where the address line is the market line,
        // a space, and the street.
        host.tap(R.id.btnOk)
        waitFor("the form") { host.currentFragment is RegisterFragment }
        assertEquals("浙江省 杭州市 四季青服装市场 一楼A12", host.text(R.id.tvAddress))

        // Submitting finishes the form and starts a new host with RegisterStatusFragment, and the
        // server's shop and status show what was sent.
        host.tap(R.id.btnSubmit)
        waitFor("the status page") { host.isFinishing }
        val shop = server.shop("13800138002")!!
        assertEquals("宏达服饰", shop.get("name").asString)
        assertEquals("四季青服装市场", shop.get("marketName").asString)
        assertEquals("02087654321", shop.get("contactPhone").asString)
        assertTrue(server.status("13800138002")!!.get("isInfoFilled").asBoolean)
        assertTrue(next(host, CommonActivity::class.java).currentFragment is RegisterStatusFragment)
    }

    @Test
    fun addressPageKeepsItsTitleWhenRecreated() {
        logIn("13800138002")
        chooseIndustry(1)
        // opened as RegisterFragment opens it, then re-created as after a rotation
        val address = openController(AddressFragment("店铺地址"))
        // Lets the server requests stop before the re-creation, so no answer is still under way
        // across it.
        settle { server.requests().size }
        address.recreate()
        idle()
        assertEquals("店铺地址", address.get().supportActionBar!!.title)
    }

    @Test
    fun auditStatusFollowsTheAuditStepsAndLeavesWhenPassed() {
        // Registers a shop in market 101 with industry 1 and sets the first-login flag before the
        // status screen opens.
        registerShop("13800138003", 1, 101)
        app.meManager.setFirstLogin(true)

        val fragment = RegisterStatusFragment()
        val host = open(fragment)
        val steps = host.findViewById<android.view.ViewGroup>(R.id.step_view)
        // The step view always shows three rows, and in this first state only the first row shows
        // a date.
        waitFor("the steps") { steps.childCount == 3 }
        assertEquals("信息已提交成功,请等候系统确认", host.text(R.id.tv_state))
        assertEquals(View.VISIBLE, steps.getChildAt(0).findViewById<View>(R.id.tvDate).visibility)
        assertEquals(View.GONE, steps.getChildAt(1).findViewById<View>(R.id.tvDate).visibility)

        // each load ends by reloading the account (a new token): the next one waits for it
        val reloaded = { server.requests().last() == "POST device/android" }
        // The audit is changed only after the reload has finished, so the next refresh reads the
        // new state.
        waitFor("the reload", reloaded)
        // Audit step 5 with a visitor name and phone; the state text lists them on their own
        // lines, and the next button stays hidden.
        server.auditShop("13800138003", 5, "王五", "13900000000")
        fragment.onRefresh()
        waitFor("the visit") { host.text(R.id.tv_state).contains("王五") }
        assertEquals("已安排业务员拜访,请留意等候\n业务员：王五\n手机：13900000000", host.text(R.id.tv_state))
        assertEquals(View.GONE, host.findViewById<View>(R.id.tv_next).visibility)

        waitFor("the reload", reloaded)
        // Audit step 20 with no visitor; isRefreshing is set as a swipe would set it before
        // onRefresh is called.
        server.auditShop("13800138003", 20, null, null)
        host.findViewById<SwipeRefreshLayout>(R.id.swipe_refresh).isRefreshing = true
        fragment.onRefresh()
        waitFor("the pass") { host.text(R.id.tv_state) == "账号已开通,感谢您的信任" }
        assertEquals(3, steps.childCount)
        // Once the audit has passed, the third step's note is filled in.
        assertEquals("审核通过", steps.getChildAt(2).findViewById<android.widget.TextView>(R.id.tvNote).text.toString())
        // The next button finishes the screen, and the account reload that follows marks the
        // account as audited.
        host.tap(R.id.tv_next)
        assertTrue(host.isFinishing)
        waitFor("the reload") { app.accountManager.accountStatus!!.isAudited }

        // after a log-out, another account (industry chosen, no shop) logs in here: the form opens
        logIn("13800138007")
        // This account gets an industry and no shop, then logs out, so the login screen logs it in
        // from the start.
        chooseIndustry(1)
        app.accountManager.logout()
        val login = loginScreen()
        login.type(R.id.etMobile, "13800138007")
        login.tap(R.id.tvGetCode)
        waitFor("the code") { login.text(R.id.etCode).length == 6 }
        login.tap(R.id.btnOk)
        waitFor("the login") { login.isFinishing }
        // With an industry and no shop, the login leads to the registration form, not to the
        // industry choice.
        assertTrue(next(login, CommonActivity::class.java).currentFragment is RegisterFragment)
    }

    @Test
    fun loginChecksTheMobileAndTheCode() {
        val login = loginScreen()
        // Both mobile and code errors are read from the code field's TextInputLayout.
        val codeError = { login.findViewById<android.support.design.widget.TextInputLayout>(R.id.tlCode).error?.toString() }
        // The checks go in order: an empty mobile, then a bad mobile format for either button,
        // then a missing code.
        login.tap(R.id.btnOk)
        assertEquals("请输入手机号码!", codeError())
        login.type(R.id.etMobile, "12800138000")
        login.tap(R.id.tvGetCode)
        assertEquals("手机号码格式错误!", codeError())
        login.tap(R.id.btnOk)
        assertEquals("手机号码格式错误!", codeError())
        login.type(R.id.etMobile, "13800138004")
        login.tap(R.id.btnOk)
        assertEquals("请输入验证码!", codeError())
        // None of the refused taps sent a request.
        assertTrue(server.requests().isEmpty())

        login.tap(R.id.tvGetCode)
        waitFor("the code") { login.text(R.id.etCode).length == 6 }
        // A wrong code is typed: "111111" if the real code is "000000", otherwise "000000", so it
        // can never match.
        login.type(R.id.etCode, if (login.text(R.id.etCode) == "000000") "111111" else "000000")
        login.tap(R.id.btnOk)
        // The server refuses the code: a toast shows, and the app stays logged out with the screen
        // still open.
        waitFor("the answer") { toast() != null }
        assertEquals("验证码错误", toast())
        assertTrue(!app.isLoggedIn && !login.isFinishing)
    }

    @Test
    fun registrationChecksEachFieldBeforeSending() {
        logIn("13800138005")
        chooseIndustry(1)
        val host = open(RegisterFragment())
        // each case fills one more field; the message is the first check still failing
        val cases = listOf<Pair<() -> Unit, String>>(
                {} to "公司名字不能为空",
                { host.type(R.id.etCompany, "宏达公司") } to "店铺名称不能为空",
                { host.type(R.id.etShop, "宏达服饰") } to "店铺地址-专业市场不能为空",
                {
                    // Picks the first market of the default city and leaves the street empty.
                    host.tap(R.id.llAddress)
                    waitFor("the address page") { host.currentFragment is AddressFragment }
                    host.tap(R.id.llMarket)
                    val dialog = ShadowDialog.getLatestDialog() as CityMarketDialog
                    dialog.findViewById<DefaultListView>(R.id.lvMarket).rvList.tapRow(0)
                    waitFor("the dialog to close") { !dialog.isShowing }
                    host.tap(R.id.btnOk)
                    waitFor("the form") { host.currentFragment is RegisterFragment }
                } to "店铺地址不能为空",
                {
                    // The second visit fills only the street.
                    host.tap(R.id.llAddress)
                    waitFor("the address page") { host.currentFragment is AddressFragment }
                    host.type(R.id.etAddress, "一楼A12")
                    host.tap(R.id.btnOk)
                    waitFor("the form") { host.currentFragment is RegisterFragment }
                } to "移动电话不能为空",
                { host.type(R.id.etPhone, "12800138005") } to "移动电话格式不正确",
                { host.type(R.id.etPhone, "13800138005") } to "联系人不能为空",
                { host.type(R.id.etContacts, "张三"); host.type(R.id.etReferrer, "1380013800") } to "请输入11位的手机号码",
                { host.type(R.id.etReferrer, "12800138000") } to "推荐人手机号码格式错误")
        // The toast is read right after each submit, so it comes from the check on the device.
        for ((fill, message) in cases) {
            fill()
            host.tap(R.id.btnSubmit)
            assertEquals(message, toast())
        }
        // The first default market plus the street make up the address line.
        assertEquals("广东省 广州市 白马服装市场 一楼A12", host.text(R.id.tvAddress))
        // Every case was stopped before a shop request was sent.
        assertTrue(server.requests().none { it == "POST shop" })
    }

    @Test
    fun leavingIndustryChoiceAtLoginLogsOutAndARejectedAuditShowsIt() {
        logIn("13800138006")
        Robolectric.buildActivity(CommonActivity::class.java).setup() // the screen login was opened from
        val choice = Robolectric.buildActivity(ChoiceBusniessActivity::class.java,
                android.content.Intent(app, ChoiceBusniessActivity::class.java).putExtra("isFrom", 1)).setup().get()
        // Backing out of the choice screen at login finishes it, logs out and shows a toast.
        choice.onBackPressed()
        assertTrue(choice.isFinishing && !app.isLoggedIn)
        assertEquals("没有选择行业，登录失败", toast())
        // the log-out request goes out in the background, with the token current then
        waitFor("the log-out") { "DELETE auth" in server.requests() }

        // The same number is then registered with industry 3 in market 301, and its audit is set
        // to step -3.
        registerShop("13800138006", 3, 301)
        server.auditShop("13800138006", -3, null, null)
        val host = open(RegisterStatusFragment())
        waitFor("the steps") { host.findViewById<android.view.ViewGroup>(R.id.step_view).childCount == 3 }
        // The rejected state text includes the hotline, and no next button is shown.
        assertEquals("很抱歉,您的资料审核不通过\n如有疑问,请联系客服热线020-12345678", host.text(R.id.tv_state))
        assertEquals(View.GONE, host.findViewById<View>(R.id.tv_next).visibility)
    }
}
