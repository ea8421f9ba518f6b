package com.torravex.ui.store

import android.app.Activity
import android.app.Instrumentation
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.DefaultViewPager
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.R
import com.torravex.model.StoreOutEntity
import com.torravex.model.StoreOutParam
import com.torravex.standin.StandInServer
import com.torravex.standin.StoreRoutes
import com.torravex.ui.ScreenDriver.app
import com.torravex.ui.logistics.CarFragment
import com.torravex.ui.ScreenDriver.closeAll
import com.torravex.ui.shop.ShopDescFragment
import com.torravex.ui.ScreenDriver.idle
import com.torravex.ui.ScreenDriver.logIn
import com.torravex.ui.ScreenDriver.next
import com.torravex.ui.ScreenDriver.open
import com.torravex.ui.ScreenDriver.recreated
import com.torravex.ui.ScreenDriver.rowText
import com.torravex.ui.ScreenDriver.startedIntent
import com.torravex.ui.ScreenDriver.tap
import com.torravex.ui.ScreenDriver.tapRow
import com.torravex.ui.ScreenDriver.text
import com.torravex.ui.ScreenDriver.toast
import com.torravex.ui.ScreenDriver.type
import com.torravex.ui.ScreenDriver.waitFor
import de.greenrobot.event.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The warehouse against the stand-in server: opening, logs, stock search and stock-out. */
@RunWith(RobolectricTestRunner::class)
class StoreScreensTest {
    /**
     * Built with the test instance; setUp resets it and tearDown passes it to closeAll.
     */
    private val server = StandInServer.start()
    private val mobile = "13800138009"

    @Before
    fun setUp() {
        server.reset()
        // Every test starts logged in; logIn's result is expected to be null for a successful
        // login.
        assertEquals(null, logIn(mobile))
    }

    /**
     * Screens left open keep their EventBus subscriptions, and a page left on its way back
     * (openPage) its listener: the next test starts without them.
     */
    @After
    fun tearDown() {
        // Walks a snapshot of the open activities and unregisters only those fragments that are
        // subscribed.
        for (activity in BaseActivity.activities.toList()) {
            for (f in activity.supportFragmentManager.fragments) {
                if (EventBus.getDefault().isRegistered(f)) EventBus.getDefault().unregister(f)
            }
        }
        // Status listeners are cleared before closeAll, so none is carried into the next test.
        BaseActivity.clearStatusListeners()
        closeAll(server)
    }

    /**
     * Adds one stock line under a fixed product name, length 6.0 and weight 0.5 per piece, and
     * returns the line's id for the later stock-out and quantity checks.
     */
    private fun stock(code: String, color: String, pile: String, quantity: Int) =
            StoreRoutes.addStock(server, mobile, code, "钢管", color, pile, "1", 6.0, 0.5, quantity)

    private fun list(activity: Activity, id: Int) = activity.findViewById<DefaultListView>(id).rvList

    private fun RecyclerView.rowCount(count: Int): RecyclerView {
        // Waits until the adapter reports exactly count rows, then returns the same list so calls
        // can be chained.
        waitFor("$count rows") { adapter?.itemCount == count }
        return this
    }

    private fun RecyclerView.tapIn(position: Int, id: Int) {
        // The row is first reached through rowText, with its text discarded, before its view
        // holder is looked up and the control inside is clicked.
        rowText(position, R.id.tvCount)
        findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(id).performClick()
    }

    /** Store → 出仓 → the first stock group's goods selection: the three screens in that order. */
    private fun openSelection(): List<Activity> {
        // The search results show one row per stock group; the first group's 5 is the sum of two
        // lines of 3 and 2 from the same code and colour.
        val store = open(StoreFragment())
        store.tap(R.id.btnOut)
        val results = next(store, StoreSearchResultActivity::class.java)
        list(results, R.id.listView).rowCount(2).apply { assertEquals("5", rowText(0, R.id.tvCount)) }.tapRow(0)
        return listOf(store, results, next(results, CommonActivity::class.java))
    }

    @Test
    fun logsListStockOutAndStockInAndOpenTheirLines() {
        StoreRoutes.auditWarehouse(server, mobile, 20, null, null)
        val line = stock("A100", "红", "P1", 3)
        val out = stockOut(line, 2)

        val store = open(StoreFragment())
        val pager = store.findViewById<DefaultViewPager>(R.id.pagerGoods)
        // The pager holds the stock-out log at index 0 and the stock-in log at index 1.
        val outList = (pager.views[0] as DefaultListView).rvList.rowCount(2)
        assertEquals(out, outList.rowText(0, R.id.tvUserName))
        assertEquals("已申请", outList.rowText(0, R.id.tvStatus))
        assertTrue(outList.rowText(0, R.id.tvCount).startsWith("2"))
        val inList = (pager.views[1] as DefaultListView).rvList.rowCount(2)
        assertTrue(inList.rowText(0, R.id.tvUserName).startsWith("RK"))
        // Stock-in rows carry an RK code and keep their status view hidden.
        assertEquals(View.GONE, inList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tvStatus).visibility)

        outList.tapRow(0)
        val detail = next(store, CommonActivity::class.java)
        assertEquals(out, detail.supportActionBar!!.title)
        val lines = list(detail, R.id.listView).rowCount(1)
        assertEquals(listOf("A100", "钢管", "红", "P1", "2"), listOf(R.id.tvUserName, R.id.tvName, R.id.tv0, R.id.tv1, R.id.tvTotal).map { lines.rowText(0, it) })
        assertEquals("共计2件", detail.text(R.id.tvStatistics))
        // an answer without a result shows the empty state
        (lines.adapter as StoreLogDetailFragment.StoreLogDetailAdapter).StoreLogDetailCallback {}.onResult(null, null)
        assertEquals(LoadingLayout.LoadingResult.None, detail.findViewById<DefaultListView>(R.id.listView).loadingLayout.result)
    }

    private fun goodsItem(lineId: Int, count: Int): StoreOutParam.GoodsItem {
        val item = StoreOutParam.GoodsItem()
        item.itemQuantity = count
        // The server finds the line through the "id" entry, which holds the line id as a string.
        item.productDetail = mapOf("id" to lineId.toString())
        return item
    }

    /** Takes count pieces of a line out through the app's own request; returns the log's code. */
    private fun stockOut(lineId: Int, count: Int): String {
        val param = StoreOutParam()
        param.orderItems = listOf(goodsItem(lineId, count))
        // id stays 0 until the callback runs; waitFor polls until it is set.
        var id = 0
        app.storeManager.stockOut(param, object : ResultCallback2<StoreOutEntity>() {
            override fun onResult(error: String?, data: StoreOutEntity?) {
                id = data!!.id
            }
        })
        waitFor("the stock-out") { id > 0 }
        // The log code is "CK" and the id zero-padded to six digits, for example id 7 gives
        // "CK000007".
        return "CK" + String.format("%06d", id)
    }

    @Test
    fun stockOutPicksCappedCountsSendsThemAndLeavesForLogistics() {
        StoreRoutes.auditWarehouse(server, mobile, 20, null, null)
        val first = stock("A100", "红", "P1", 3)
        val second = stock("A100", "红", "P2", 2)
        stock("B200", "蓝", "P3", 4)

        // Four taps on a line of three pick three; one on the next line brings the bill to four.
        val (store, results, select) = openSelection()
        val lines = list(select, R.id.list).rowCount(2)
        // Adding stops at the line's stock: four taps on the line of 3 pick 3, and one tap on the
        // second line picks 1.
        repeat(4) { lines.tapIn(0, R.id.btnAdd) }
        lines.tapIn(1, R.id.btnAdd)
        select.tap(R.id.btnBill)
        val form = next(select, CommonActivity::class.java)
        assertTrue(form.currentFragment is StoreOutFragment)
        val selected = list(form, R.id.listView).rowCount(2)
        assertEquals(listOf("3", "1"), listOf(0, 1).map { selected.rowText(it, R.id.tvTotal) })
        assertEquals("立即出仓", form.text(R.id.btnOk))

        form.tap(R.id.btnOk)
        waitFor("the result") { form.findViewById<View>(R.id.logistics_layout).visibility == View.VISIBLE }
        // Sending took 3 from the line of 3 and 1 from the line of 2, leaving 0 and 1.
        assertEquals(listOf(0, 1), listOf(first, second).map { StoreRoutes.stockQuantity(server, mobile, it) })
        // A sent stock-out empties the shared selection.
        assertTrue(StoreUtil.getGoodsItems()!!.isEmpty())

        // Back to the warehouse one screen at a time: each one coming back that is not it closes.
        form.tap(R.id.btnLogistics)
        assertTrue(form.isFinishing)
        // Resuming the screens in stack order closes the selection and the results, while the
        // store page stays open.
        for (screen in listOf(select, results, store)) Instrumentation().callActivityOnResume(screen)
        assertEquals(listOf(true, true, false), listOf(select, results, store).map { it.isFinishing })
        // Half a second later the logistics booking opens, after its unpaid-order check.
        waitFor("the logistics booking") { (store as CommonActivity).currentFragment is CarFragment }
        assertTrue("GET logistics/getNoCompleted" in server.requests())
        // Back from there only pops the booking; no screen opened later is closed on its way.
        (store as CommonActivity).openPage(StoreFragment::class.java)
        // A page opened after the booking has been popped is not finished.
        assertFalse(open(ShopDescFragment()).isFinishing)
    }

    @Test
    fun searchShowsGroupsAndTheirLinesWithoutASelection() {
        stock("A100", "红", "P1", 3)
        stock("B200", "蓝", "P3", 4)
        val store = open(StoreFragment())
        store.tap(R.id.btnStore)
        val results = next(store, StoreSearchResultActivity::class.java)
        val rows = list(results, R.id.listView).rowCount(2)
        // The group row multiplies per-piece values by the quantity: 6.0 × 4 gives length 24, and
        // 0.5 × 4 gives weight 2.
        assertEquals(listOf("B200", "蓝", "24", "2", "4"), listOf(R.id.tvCode, R.id.tvColor, R.id.tvLong, R.id.tvWeight, R.id.tvCount).map { rows.rowText(1, it) })
        rows.tapRow(1)
        val details = next(results, CommonActivity::class.java)
        assertTrue(details.currentFragment is StoreSearchDetailsFragment)
        val lines = list(details, R.id.listView).rowCount(2)
        assertEquals(listOf("B200", "蓝"), listOf(R.id.tvCode, R.id.tvColor).map { lines.rowText(0, it) })
        // Row 0 holds the group's code and colour; the line with its pile, per-piece values and
        // count follows at row 1.
        assertEquals(listOf("P3", "1", "6", "0.5", "4"), listOf(R.id.tvPile, R.id.tvNum, R.id.tvLong, R.id.tvWeight, R.id.tvCount).map { lines.rowText(1, it) })
        (lines.adapter as StoreSearchDetailsFragment.DetailsAdapter).DetailsLoadCallback(null).onResult(null, null)
        assertEquals(LoadingLayout.LoadingResult.None, details.findViewById<DefaultListView>(R.id.listView).loadingLayout.result)
    }

    @Test
    fun screensKeepTheirDataWhenRecreated() {
        StoreRoutes.auditWarehouse(server, mobile, 20, null, null)
        val out = stockOut(stock("B200", "蓝", "P3", 4), 1)
        // The group row as the search results hand it to the detail screens.
        val row = mapOf("code" to "B200", "name" to "钢管", "color" to "蓝")
        fun CommonActivity.cell(list: Int, position: Int, id: Int) = findViewById<DefaultListView>(list)?.rvList
                ?.findViewHolderForAdapterPosition(position)?.itemView?.findViewById<TextView>(id)?.text?.toString()
        // opened as their callers open them, then re-created as after a rotation
        recreated(server, StoreLogDetailFragment(1, out, out.substring(2).toInt())) {
            it.supportActionBar!!.title.toString() == out && it.cell(R.id.listView, 0, R.id.tv1) == "P3"
        }
        recreated(server, StoreSearchDetailsFragment(row, listOf("code", "name", "color", "length", "weight", "quantity"))) {
            it.cell(R.id.listView, 0, R.id.tvColor) == "蓝" && it.cell(R.id.listView, 1, R.id.tvPile) == "P3"
        }
        // A stock-out selection is begun first, so the select-details screen works within one.
        StoreUtil.beginSelection(StoreUtil.StoreSelectType.Out)
        recreated(server, StoreSelectDetailsFragment(HashMap(row))) { it.cell(R.id.list, 0, R.id.tv3) == "P3" }
    }

    @Test
    fun batchSelectionStaysWithinStockAndPicksLinesInOrder() {
        stock("A100", "红", "P1", 3)
        stock("A100", "红", "P2", 2)
        stock("B200", "蓝", "P3", 4)
        val select = openSelection()[2]
        val lines = list(select, R.id.list).rowCount(2)

        select.tap(R.id.btnMuti)
        val dialog = ShadowDialog.getLatestDialog()
        // An empty count, 6 against 5 in stock, and a number beyond Int range each get a hint
        // toast while the dialog stays open.
        for ((typed, hint) in listOf("" to "出货数量不能为空", "6" to "出货数量超出现有库存", "99999999999" to "出货数量超出现有库存")) {
            dialog.findViewById<EditText>(R.id.etBatch).setText(typed)
            dialog.findViewById<View>(R.id.confirmButton).performClick()
            assertEquals(hint, toast())
            assertTrue(dialog.isShowing)
        }
        dialog.findViewById<EditText>(R.id.etBatch).setText("4")
        // A batch of 4 fills the lines in order: 3 from the first line and 1 from the second.
        dialog.findViewById<View>(R.id.confirmButton).performClick()
        val bill = select.findViewById<View>(R.id.btnBill).findViewById<TextView>(R.id.tvCount)
        waitFor("the picks") { bill.text.toString() == "4" }
        assertEquals(listOf("3", "1"), listOf(0, 1).map { lines.rowText(it, R.id.tvCount) })

        // Minus takes a line back out of the bill once it reaches 0.
        lines.tapIn(1, R.id.btnReduce)
        // The second line drops to 0 and the bill to 3; a line at 0 is removed, so one goods item
        // is left.
        assertEquals(listOf("3", "0", "3"), listOf(lines.rowText(0, R.id.tvCount), lines.rowText(1, R.id.tvCount), bill.text.toString()))
        assertEquals(1, StoreUtil.getGoodsItems()!!.size)
    }

    @Test
    fun emptySelectionSendsNothingAndStockGoneMeanwhileIsRefused() {
        StoreRoutes.auditWarehouse(server, mobile, 20, null, null)
        val line = stock("A100", "红", "P1", 3)

        // An empty stock-out opens the search first; its query goes into the history.
        StoreUtil.beginSelection(StoreUtil.StoreSelectType.Out)
        val form = open(StoreOutFragment())
        val search = next(form, CommonActivity::class.java)
        // Submitting a query records it in the search history and starts the results with it as
        // the "search" extra.
        search(search, "A100")
        assertEquals(listOf("A100"), app.storeManager.getSearchHistory())
        assertEquals("A100", startedIntent(search)!!.getStringExtra("search"))
        // Back returns from the search to the form, still with nothing picked.
        search.handleBackPress()
        idle()
        form.tap(R.id.btnOk)
        assertEquals("请选择货物", toast())
        // The empty form is refused on the client, with no stock-out request sent.
        assertFalse(server.requests().contains("POST xy/outStock"))

        // Picked 3, but 2 leave by another stock-out before this one is sent.
        StoreUtil.getGoodsItems()!!.add(goodsItem(line, 3))
        stockOut(line, 2)
        form.tap(R.id.btnOk)
        waitFor("the answer") { toast() == "库存不足" }
        // The refused send leaves the 1 piece that the other stock-out did not take, and the
        // logistics section stays hidden.
        assertEquals(1, StoreRoutes.stockQuantity(server, mobile, line))
        assertEquals(View.GONE, form.findViewById<View>(R.id.logistics_layout).visibility)
    }

    private fun search(page: CommonActivity, query: String) =
            (page.currentFragment as StoreSearchFragment).view!!.findViewById<SearchView>(R.id.searchView).setQuery(query, true)

    @Test
    fun transferPicksGoBackToTheSelectionThatBeganThem() {
        val line = stock("A100", "红", "P1", 3)
        // A Select-type selection begins with one piece of the line already picked.
        StoreUtil.beginSelection(StoreUtil.StoreSelectType.Select).add(goodsItem(line, 1))
        val select = open(StoreSelectFragment())
        select.tap(R.id.btnOk)
        // The select screen is paused as it would be under the next screen, so resuming it later
        // counts as a return.
        Instrumentation().callActivityOnPause(select)
        val move = next(select, CommonActivity::class.java)
        move.tap(R.id.btnGoods)
        val search = next(move, CommonActivity::class.java)
        search(search, "A100")
        val results = next(search, StoreSearchResultActivity::class.java)
        list(results, R.id.listView).rowCount(1).tapRow(0)
        val pick = next(results, CommonActivity::class.java)
        // Two add taps pick 2 of the line's 3 pieces.
        list(pick, R.id.list).rowCount(1).apply { repeat(2) { tapIn(0, R.id.btnAdd) } }
        pick.tap(R.id.btnBill)
        for (screen in listOf(results, search, move, select)) Instrumentation().callActivityOnResume(screen)
        // Resuming in stack order closes every screen opened for the pick and leaves only the
        // selection that began it.
        assertEquals(listOf(true, true, true, false), listOf(results, search, move, select).map { it.isFinishing })
        // The selection's list then shows 2 for the line.
        waitFor("the picks") { list(select, R.id.listView).rowText(0, R.id.tvTotal) == "2" }
    }

    @Test
    fun transferNeedsSignerPhoneTargetAndGoods() {
        StoreRoutes.auditWarehouse(server, mobile, 20, null, null)
        val line = stock("A100", "红", "P1", 3)
        val form = open(StoreMoveFragment())
        // Each required field is first left empty to get its hint, then filled before the next
        // tap.
        for ((field, text, hint) in listOf(Triple(R.id.etName, "李四", "请输入签收人"), Triple(R.id.etPhone, "13900000000", "请输入联系电话"))) {
            form.tap(R.id.btnOk)
            assertEquals(hint, toast())
            form.type(field, text)
        }
        form.tap(R.id.btnOk)
        assertEquals("请选择调往仓库", toast())

        // The target page opens in the same activity; after it is confirmed, tvEnd shows the typed
        // address.
        form.tap(R.id.btnEnd)
        idle()
        form.type(R.id.etAddress, "广州市白云区二号仓")
        // The click goes through the current page's own view, since the form below it holds a view
        // with the same id.
        form.currentFragment!!.view!!.findViewById<View>(R.id.btnOk).performClick()
        idle()
        assertEquals("广州市白云区二号仓", form.text(R.id.tvEnd))
        form.tap(R.id.btnOk)
        assertEquals("请选择货物", toast())

        StoreUtil.getGoodsItems()!!.add(goodsItem(line, 2))
        form.tap(R.id.btnOk)
        waitFor("the waybill") { form.findViewById<View>(R.id.llSuccess).visibility == View.VISIBLE }
        assertTrue(form.text(R.id.tvSuccess).startsWith("调仓申请已提交,运单号:"))
        // The submitted transfer takes 2 of the 3 pieces, leaving 1.
        assertEquals(1, StoreRoutes.stockQuantity(server, mobile, line))
    }

    /** Stands in for the home screen, whose warehouse button runs StoreUtil.checkAuditStatus. */
    class Home : BaseActivity()

    /** Registers the account's shop and has it audited, then reloads the account as the start does. */
    private fun auditedShop() {
        /**
         * "none" marks no answer yet, since a null error is a valid answer.
         */
        var answer: String? = "none"
        app.shopManager.createShop(1, 0, "宏达服饰", "宏达公司", "一楼A12", mobile, "", "张三", 101, "", object : ResultCallback {
            override fun onResult(error: String?) {
                answer = error
            }
        })
        waitFor("the shop") { answer != "none" }
        /**
         * The shop audit only takes effect once logIn reloads the account.
         */
        server.auditShop(mobile, 20, null, null)
        assertEquals(null, logIn(mobile))
    }

    /** Back at home, taps the warehouse button; returns the page it opens. */
    private fun openWarehouse(home: Home): Fragment {
        // Resumes home as after a return, then runs the warehouse button's check.
        Instrumentation().callActivityOnResume(home)
        StoreUtil.checkAuditStatus(home)
        // The check starts its page asynchronously, so this waits until a start is queued.
        waitFor("the next page") { shadowOf(home).peekNextStartedActivity() != null }
        return next(home, CommonActivity::class.java).currentFragment!!
    }

    @Test
    fun openingGoesFromTheHintThroughTheContactFormToTheSteps() {
        auditedShop()
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        StoreUtil.checkAuditStatus(home)
        waitFor("the hint") { shadowOf(home).peekNextStartedActivity() != null }
        val hint = next(home, OpenHintActivity::class.java)
        // Reaching the hint marks the opening as pending in storeManager.
        assertTrue(app.storeManager.isOpenStatusPending)
        hint.tap(R.id.bnSubmit)
        assertTrue(hint.isFinishing)

        val form = next(hint, CommonActivity::class.java)
        // The contact form starts with the account's number as its mobile.
        assertEquals(mobile, form.text(R.id.etMobile))
        form.type(R.id.etContacts, "")
        form.tap(R.id.bnSubmit)
        assertEquals("请输入联系人", toast())
        form.type(R.id.etContacts, "赵六")
        form.type(R.id.etPhone, "020-87654321")
        form.tap(R.id.bnSubmit)
        waitFor("the request") { form.isFinishing }
        // The typed phone is stored without the dash: "020-87654321" becomes "02087654321".
        assertEquals(listOf("赵六", "02087654321"), listOf("contacts", "contactPhone").map { server.shop(mobile)!!.get(it).asString })

        val status = next(home, CommonActivity::class.java)
        val steps = status.currentFragment as OpenStatusFragment
        waitFor("the first step") { status.text(R.id.tvStatus) == "信息已提交成功,请等候系统确认" }
        // Each server audit change shows only after onRefresh reloads the steps.
        StoreRoutes.auditWarehouse(server, mobile, 5, "王五", "13900000000")
        steps.onRefresh()
        waitFor("the visit") { status.text(R.id.tvStatus) == "已安排业务员拜访,请留意等候\n业务员：王五\n手机：13900000000" }
        StoreRoutes.auditWarehouse(server, mobile, 20, null, null)
        steps.onRefresh()
        waitFor("the opening") { status.text(R.id.tvStatus) == "账号已开通,感谢您的信任" }
        // Reaching the opened state clears the pending flag.
        assertFalse(app.storeManager.isOpenStatusPending)
        status.tap(R.id.bnSubmit)
        assertTrue(status.isFinishing)
        // Confirming the opened state closes the steps page, and home then opens the warehouse.
        assertTrue(next(home, CommonActivity::class.java).currentFragment is StoreFragment)
    }

    @Test
    fun auditStatesDecideWhereTheWarehouseButtonLeads() {
        // No audited shop: the gate stops before asking for the audit.
        val home = Robolectric.buildActivity(Home::class.java).setup().get()
        StoreUtil.checkAuditStatus(home)
        // With no audited shop, the button leads to the shop certification page, and no audit log
        // request is sent.
        assertTrue(next(home, CommonActivity::class.java).currentFragment is ShopDescFragment)
        assertFalse(server.requests().any { it.startsWith("GET tradeFunctionRequestOplog") })

        auditedShop()
        var answered = false
        // The contact is sent first; once it is answered, the warehouse button leads to the steps
        // page.
        app.storeManager.updateShopContact(mobile, "", "张三", object : ResultCallback {
            override fun onResult(error: String?) {
                answered = true
            }
        })
        waitFor("the request") { answered }

        // Submitted, or rejected: the steps, and a later opening shows them once more.
        val submitted = openWarehouse(home) as OpenStatusFragment
        assertTrue(app.storeManager.isOpenStatusPending)
        waitFor("the steps") { submitted.view!!.findViewById<View>(R.id.rlStep1).findViewById<View>(R.id.tvDate).visibility == View.VISIBLE }
        // After the server records a rejection, the next opening shows it on step 3 and hides the
        // submit button.
        StoreRoutes.auditWarehouse(server, mobile, -3, null, null)
        val rejected = openWarehouse(home).view!!
        val third = rejected.findViewById<View>(R.id.rlStep3)
        waitFor("the rejection") { third.findViewById<TextView>(R.id.tvTag).text.toString() == "审核不通过" }
        assertTrue(rejected.findViewById<TextView>(R.id.tvStatus).text.startsWith("很抱歉,您的资料审核不通过"))
        assertEquals(View.GONE, rejected.findViewById<View>(R.id.bnSubmit).visibility)

        StoreRoutes.auditWarehouse(server, mobile, 20, null, null)
        // Once the warehouse is opened, the steps show one more time, which clears the pending
        // flag.
        assertTrue(openWarehouse(home) is OpenStatusFragment)
        assertFalse(app.storeManager.isOpenStatusPending)
        // Only the tap after that leads to the warehouse itself.
        assertTrue(openWarehouse(home) is StoreFragment)
    }
}
