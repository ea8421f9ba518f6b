/*
 * Tests the pay-and-give order screens against StandInServer. Orders are created and moved along
 * on the server, and then the list pages, search, detail, logistics and price-adjustment screens
 * are read. Detail buttons are compared as the visible subset of a fixed list, so a test sees
 * exactly which actions each status allows. Some steps act on the server and then wait for a
 * screen to reload, so the checks show that the lists and detail pick up changes made elsewhere.
 */
package com.torravex.ui.order

import android.content.Intent
import android.view.View
import android.widget.Button
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.R
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.ScreenDriver.idle
import com.torravex.ui.ScreenDriver.next
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.recreated
import com.torravex.ui.ScreenDriver.rowText
import com.torravex.ui.ScreenDriver.tap
import com.torravex.ui.ScreenDriver.tapRow
import com.torravex.ui.ScreenDriver.text
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.ScreenDriver.type
import com.torravex.ui.ScreenDriver.view
import com.torravex.ui.ScreenDriver.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowDialog

/** Pay-and-give order management: the list, its search, the detail's status buttons, price adjustment. */
@RunWith(RobolectricTestRunner::class)
class OrderScreensTest {
    private val server = StandInServer.start()

    @Before
    fun setUp() = server.reset()

    @After
    fun tearDown() = closeAll(server)

    /**
     * Fixed order of the detail's action buttons; shownButtons keeps this order.
     */
    private val buttons = listOf(R.id.btnUpdate, R.id.btnCancel, R.id.btnStoreOut, R.id.btnBuyer, R.id.btnCustomer)

    /**
     * An empty list when the whole button bar is hidden, otherwise only the visible buttons in
     * list order.
     */
    private fun CommonActivity.shownButtons() =
            if (view<View>(R.id.llBtns).visibility != View.VISIBLE) emptyList() else buttons.filter { view<View>(it).visibility == View.VISIBLE }

    /**
     * The pager's page at the index, as the RecyclerView inside its list.
     */
    private fun page(orders: OrderActivity, index: Int) = (orders.viewPager.views[index] as DefaultListView).rvList

    private fun confirm() = ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnOk).performClick()

    @Test
    fun listPagesOpenTheDetailWhoseButtonsFollowTheStatus() {
        payGiveSeller(server, "13800138010")
        createOrder("梨", 100f, 30f)
        val apples = createOrder("苹果", 200f, 50f)
        // Only the apple order is moved along, with buyer name, phone and address, so the two
        // orders end up in different states.
        server.advanceOrder(apples.id, 30, "李四", "13900000001", "北京路2号")

        val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        val all = page(orders, 0)
        // Rows are newest first, so the apples created second come before the pears.
        assertEquals("苹果", all.rowText(0, R.id.tvGoods))
        assertEquals("待收货", all.rowText(0, R.id.tvStatus))
        assertEquals("梨", all.rowText(1, R.id.tvGoods))
        orders.viewPager.currentItem = 1
        idle()
        val unpaid = page(orders, 1)
        assertEquals("待付定金", unpaid.rowText(0, R.id.tvStatus))
        // Page 1 holds only unpaid orders; the count of 2 includes the footer row.
        assertEquals(2, unpaid.adapter!!.itemCount) // one order and the load-more footer

        // a new order: adjust, cancel, share
        unpaid.tapRow(0)
        val detail = next(orders, CommonActivity::class.java)
        waitFor("the detail") { detail.text(R.id.tvStatus) == "订单已生成，待支付定金" }
        assertEquals(listOf(R.id.btnUpdate, R.id.btnCancel), detail.shownButtons())
        // The address block stays hidden while no buyer details are attached.
        assertEquals(View.GONE, detail.view<View>(R.id.llAddress).visibility)
        detail.tap(R.id.btnCancel)
        // Cancelling only happens once the confirm dialog is accepted.
        confirm()
        waitFor("the cancel") { detail.text(R.id.tvStatus) == "商家已取消订单" }
        assertEquals(emptyList<Int>(), detail.shownButtons())
        // The unpaid page drops to zero items, footer included, and the all page shows the new
        // status. Both lists therefore refresh after a change made from the detail.
        waitFor("the lists") { unpaid.adapter!!.itemCount == 0 }
        assertEquals("已取消", all.rowText(1, R.id.tvStatus))

        // a shipped order: the buyer and customer service, and its logistics steps
        detail.handleBackPress()
        all.tapRow(0)
        val shipped = next(orders, CommonActivity::class.java)
        waitFor("the detail") { shipped.text(R.id.tvStatus) == "货物已出仓，运送途中" }
        assertEquals(listOf(R.id.btnBuyer, R.id.btnCustomer), shipped.shownButtons())
        shipped.tap(R.id.btnBuyer)
        // The buyer button dials the phone number given to advanceOrder.
        assertEquals("tel:13900000001", shadowOf(shipped).nextStartedActivity.data.toString())
        shipped.tap(R.id.btnLogistics)
        // the order and its logistics load side by side
        waitFor("the steps") { shipped.findViewById<View>(R.id.rlStep4)?.visibility == View.VISIBLE && shipped.text(R.id.tvMobile) != "" }
        val step = { n: Int -> shipped.findViewById<View>(n).findViewById<android.widget.TextView>(R.id.tvDesc).text.toString() }
        assertEquals(listOf("订单已生成", "买家已付定金", "货物已出仓", "货物已送达"), listOf(R.id.rlStep1, R.id.rlStep2, R.id.rlStep3, R.id.rlStep4).map(step))
        // Only the steps reached so far are shown; step 5 stays hidden.
        assertEquals(View.GONE, shipped.findViewById<View>(R.id.rlStep5).visibility)
        assertEquals("13900000001", shipped.text(R.id.tvMobile))
    }

    @Test
    fun searchFindsOrdersByKeyword() {
        payGiveSeller(server, "13800138011")
        createOrder("梨", 100f, 30f)
        createOrder("苹果", 200f, 50f)
        val orders = Robolectric.buildActivity(OrderActivity::class.java).setup().get()
        orders.onOptionsItemSelected(RoboMenuItem(R.id.action_search))
        val search = next(orders, OrderSearchActivity::class.java)
        // Search history shows before any query and is hidden once results arrive.
        assertEquals(View.VISIBLE, search.view<View>(R.id.flHistory).visibility)
        search.onQueryTextSubmit("苹果")
        val results = search.view<DefaultListView>(R.id.listView).rvList
        assertEquals("苹果", results.rowText(0, R.id.tvGoods))
        assertEquals(2, results.adapter!!.itemCount)
        assertEquals(View.GONE, search.view<View>(R.id.flHistory).visibility)
        assertTrue(server.requests().contains("GET order"))
        // The submitted keyword is kept in the order manager's search history.
        assertEquals(listOf("苹果"), com.torravex.ui.ScreenDriver.app.orderManager.getSearchHistory())
    }

    @Test
    fun priceAdjustmentChecksReasonDepositAndTotal() {
        payGiveSeller(server, "13800138012")
        val order = createOrder("梨", 100f, 30f)
        val detail = open(OrderDetailFragment(order.id))
        waitFor("the detail") { detail.text(R.id.tvTotal) == "100.0" }
        detail.tap(R.id.btnUpdate)
        idle()
        detail.tap(R.id.btnOk)
        // The reason is checked before any amount.
        assertEquals("请选择调整原因", toast())
        detail.tap(R.id.btnReasonType)
        val reasons = ShadowDialog.getLatestDialog()
        // Finds a dialog button by its label, since the reason buttons are matched by text and not
        // by id.
        fun button(dialog: android.app.Dialog, text: String): Button {
            val all = ArrayList<View>()
            dialog.window!!.decorView.findViewsWithText(all, text, View.FIND_VIEWS_WITH_TEXT)
            return all.first() as Button
        }
        button(reasons, "买家议价").performClick()
        assertEquals("买家议价", detail.text(R.id.tvReasonType))
        detail.type(R.id.etTargetTotal, "100")
        detail.type(R.id.etTargetDeposit, "100")
        // Balance is total minus deposit: 100 − 100 = 0.00.
        assertEquals("0.00", detail.text(R.id.tvTargetBalance))
        detail.tap(R.id.btnOk)
        // A total equal to the deposit is rejected.
        assertEquals("调整总金额必须大于定金", toast())
        detail.type(R.id.etTargetDeposit, "0")
        detail.tap(R.id.btnOk)
        assertEquals("定金必须大于0", toast())
        // Deposit is still 0 here, yet the missing-total message wins, so the total is checked for
        // a valid amount before the deposit is checked for zero.
        detail.type(R.id.etTargetTotal, ".") // a lone decimal point is no amount
        detail.tap(R.id.btnOk)
        assertEquals("请输入调整总金额", toast())
        detail.type(R.id.etTargetTotal, "120")
        detail.type(R.id.etTargetDeposit, "30")
        detail.tap(R.id.btnOk)
        waitFor("the adjusted order") { toast() == "价格已调整" }
        // The new balance is 120 − 30 = 90.
        waitFor("the detail") { detail.text(R.id.tvBalance) == "90.0" }
        assertEquals("120.0", detail.text(R.id.tvTotal))

        // once the deposit is paid it stays: only the total changes
        server.advanceOrder(order.id, 20, "李四", "13900000001", "北京路2号")
        (detail.currentFragment as OrderDetailFragment).onRefresh()
        waitFor("the paid order") { detail.text(R.id.tvStatus) == "已付定金，仓库准备拣货" }
        assertEquals(listOf(R.id.btnUpdate, R.id.btnCancel, R.id.btnStoreOut), detail.shownButtons())
        detail.tap(R.id.btnUpdate)
        idle()
        // Once the deposit is paid its field is hidden and only the total can be adjusted.
        assertEquals(View.GONE, detail.view<View>(R.id.llDeposit).visibility)
        detail.tap(R.id.btnReasonType)
        button(ShadowDialog.getLatestDialog(), "运费变化").performClick()
        detail.type(R.id.etTargetTotal, "150")
        detail.tap(R.id.btnOk)
        waitFor("the detail") { detail.text(R.id.tvTotal) == "150.0" }
        // The balance becomes 150 − 30 (the deposit already paid) = 120.
        assertEquals("120.0", detail.text(R.id.tvBalance))
    }

    @Test
    fun screensKeepTheirOrderWhenRecreated() {
        payGiveSeller(server, "13800138013")
        val order = createOrder("梨", 100f, 30f)
        server.advanceOrder(order.id, 30, "李四", "13900000001", "北京路2号")
        // opened as their callers open them, then re-created as after a rotation
        recreated(server, OrderDetailFragment(order.id)) { it.text(R.id.tvGoods) == "梨" && it.text(R.id.tvStatus) == "货物已出仓，运送途中" }
        recreated(server, OrderLogisticsFragment(order.id)) { it.text(R.id.tvMobile) == "13900000001" }
        recreated(server, OrderUpdatePriceFragment(order)) { it.text(R.id.tvTotal) == "100.0" && it.text(R.id.tvGoods) == "梨 2箱" }
        val qr = recreated(server, OrderQrCodeFragment(order, app.orderManager.getPayUrl(order))) { it.view<android.widget.ImageView>(R.id.ivQrCode).drawable != null }
        // The re-created QR screen must still hold the same order, compared by order number.
        assertEquals(order.orderNum, (qr.currentFragment as OrderQrCodeFragment).order.orderNum)
    }
}
