/*
 * Drives the booking flow under Robolectric against the test server: the car-type list, the order
 * form, the confirmation screen with its computed cost, and the cashier that follows. Each test
 * gets a reset server, a fresh CommonActivity, a logged-in account and two saved addresses. The
 * picker positions 0 and 1 rely on the order those addresses are saved in. The night windows set
 * in setUp keep every car outside its night hours, so tapping a car goes straight to the form
 * instead of a confirmation dialog. A second test re-creates the confirmation and fee screens to
 * check that what they show survives.
 */
package com.torravex.ui.logistics

import android.support.v7.widget.RecyclerView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.MoneyFormatter
import com.torravex.R
import com.torravex.model.LogisticsOrderParam
import com.torravex.ui.ScreenDriver
import com.torravex.standin.StandInServer
import com.torravex.ui.logistics.Ui.click
import com.torravex.ui.logistics.Ui.idle
import com.torravex.ui.logistics.Ui.next
import com.torravex.ui.logistics.Ui.row
import com.torravex.ui.logistics.Ui.text
import com.torravex.ui.logistics.Ui.type
import com.torravex.ui.logistics.Ui.waitFor
import com.torravex.ui.me.PayWayFragment
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Job 2: the gate, the car types, the order form, the confirmation with its costs, the order. */
@RunWith(RobolectricTestRunner::class)
class BookingTest {
    /**
     * Started when the test instance is built; setUp clears it with reset and tearDown hands it to
     * closeAll, so no orders or addresses carry from one test to the next.
     */
    private val server = StandInServer.start()
    private lateinit var base: ActivityController<CommonActivity>

    @After
    fun tearDown() = com.torravex.ui.ScreenDriver.closeAll(server)

    @Before
    fun setUp() {
        server.reset()
        base = Robolectric.buildActivity(CommonActivity::class.java).setup()
        Ui.logIn()
        // Saved in this order because carTypeToConfirmedOrder picks position 0 for the sender and
        // position 1 for the destination.
        Ui.saveAddress("张三", "白马服装市场", 23.1496, 113.2614)
        Ui.saveAddress("李四", "沙河服装城", 23.1605, 113.3118)
        // every car's night window lies hours away, whatever the time of the run
        for (car in 1..3) server.logistics().setNightService(car, Ui.clock(180), Ui.clock(240), "20")
    }

    /**
     * Waits until the car tap has swapped in LogisticsCreateFragment, whose root DefaultListView
     * holds the sender row, the destination row, and the footer with goods, quantity and the
     * create button.
     */
    private fun formList(): RecyclerView {
        waitFor { base.get().currentFragment is LogisticsCreateFragment }
        return (base.get().currentFragment!!.view as DefaultListView).rvList
    }

    /** Clicks button on row of the form, then picks the address at position. */
    private fun pick(form: RecyclerView, row: Int, button: Int, position: Int) {
        click(row(form, row), button)
        Ui.pickAddress(base, position)
    }

    @Test
    fun confirmationAndFeeScreensKeepTheirOrderWhenRecreated() {
        // opened as LogisticsCreateFragment and OrderLogisticsDetailFragment open them, then re-created as after a rotation
        val param = LogisticsOrderParam().apply {
            senderX = 113.2614; senderY = 23.1496; senderAddressName = "白马服装市场"
            receiverX = 113.3118; receiverY = 23.1605; receiverAddressName = "沙河服装城"
            goodsDesc = "布匹"; clothsAmount = 2; vehicleTypeId = 1; type = 1; paymentType = 1
        }
        // The param carries what the form would fill in, so LogisticsSureFragment can quote
        // without going through the form.
        val sure = ScreenDriver.openController(LogisticsSureFragment(param))
        waitFor { text(sure.get().window.decorView, R.id.tvAmount).isNotEmpty() }
        // Kept before recreate so the re-created screen must show the same quote, not just any
        // non-empty text.
        val amount = text(sure.get().window.decorView, R.id.tvAmount)
        sure.recreate()
        waitFor { text(sure.get().window.decorView, R.id.tvAmount) == amount }
        assertEquals("布匹  2件", text(sure.get().window.decorView, R.id.tvGoods))
        val order = Ui.createOrder()
        // After recreate the freight line must still equal the order's paymentAmount, formatted by
        // MoneyFormatter between the currency sign and the unit.
        val fees = ScreenDriver.openController(OrderLogisticsFreeDeclareFragment(order, 0))
        fees.recreate()
        idle()
        assertEquals("￥" + MoneyFormatter.formatMoney(order.paymentAmount) + "元", text(fees.get().window.decorView, R.id.tvFreightPrice))
    }

    @Test
    fun carTypeToConfirmedOrder() {
        // With no unpaid order and no locked menu, the gate opens CarFragment in the base
        // activity.
        LogisticsChecker.runIfUnlocked()
        waitFor { base.get().currentFragment is CarFragment }
        val cars = base.get().currentFragment!!.view!!.findViewById<DefaultListView>(R.id.listView).rvList
        waitFor { Ui.count(cars) == 3 }
        assertEquals("小型面包", text(row(cars, 0), R.id.tvName))
        assertEquals("(起步30元5公里,后续3/公里)", text(row(cars, 0), R.id.tvStartPrice))
        row(cars, 0).performClick()
        idle()

        val form = formList()
        assertEquals("小型面包", base.get().supportActionBar!!.title)
        pick(form, 0, R.id.btnStart, 0)
        assertEquals("白马服装市场", text(row(form, 0), R.id.tvAddress))
        pick(form, 1, R.id.btnEnd, 1)
        assertEquals("沙河服装城", text(row(form, 1), R.id.tvaddr))
        val foot = row(form, 2)
        type(foot, R.id.etGoods, "布匹")
        // One tap up from the default quantity of 1, so the field reads 2.
        click(foot, R.id.iv_increment)
        assertEquals("2", text(foot, R.id.etQuantity))
        click(foot, R.id.btnCreateOrder)

        waitFor { base.get().currentFragment is LogisticsSureFragment }
        val sure = base.get().currentFragment!!.view!!
        waitFor { text(sure, R.id.tvAmount).isNotEmpty() }
        assertEquals("约5.3公里", text(sure, R.id.tvDistance))
        // 5.3 km against the first car's start price of 30 for 5 km and 3 per further km gives 30
        // + 0.3 × 3 = 30.90.
        assertEquals("￥30.90", text(sure, R.id.tvAmount))
        assertEquals("发货方付款", text(sure, R.id.tvPayType))
        click(sure, R.id.btnSubmit)

        // what is owed goes to the cashier; WeChat pay is asked for, and without its answer the
        // order stays unpaid when the cashier is left
        waitFor { server.logistics().orderIds().size == 1 }
        // setUp reset the server, so the submitted order is the only one and sits at index 0.
        val id = server.logistics().orderIds()[0]
        waitFor { shadowOf(base.get()).peekNextStartedActivity() != null }
        // Submitting starts the cashier as a new activity, which next builds from the recorded
        // intent.
        val cashier = next(base.get())
        val pay = cashier.get().currentFragment as PayWayFragment
        assertEquals("¥30.90", text(pay.view!!, R.id.tvPrice))
        click(pay.view!!, R.id.btnOk)
        // The pay call must be the last recorded request before the cashier is left with back.
        waitFor { server.requests().last() == "POST payment/pay" }
        cashier.get().handleBackPress()
        idle()
        assertTrue(base.get().isFinishing)
        // The flag in the app's extras marks that the confirmation was reached from the create
        // form.
        assertEquals(true, Ui.app.extras[LogisticsSureFragment.fromCreateKey])
        val order = server.logistics().order(id)
        assertEquals(10, order.get("status").asInt)
        assertEquals("布匹", order.get("goodsDesc").asString)
        assertEquals(2, order.get("clothsAmount").asInt)
        // paymentStatus stays 0 until markPaid, which moves it to 20 on the server.
        assertEquals(0, order.get("paymentStatus").asInt)
        assertTrue(server.markPaid("ZPT", id))
        assertEquals(20, server.logistics().order(id).get("paymentStatus").asInt)
    }
}
