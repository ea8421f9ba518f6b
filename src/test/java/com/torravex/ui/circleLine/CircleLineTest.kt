/*
 * Drives the circle-line order screen against a reset StandInServer with the logistics user logged
 * in, and follows one order from the form through the states the server is told to report. Hours,
 * order status, track points and payment are set on the server directly. The screen only picks up
 * those changes by polling, so each state check first advances the clock. A second test narrows
 * the opening hours so the form opens in its closed state.
 */
package com.torravex.ui.circleLine

import android.view.View
import android.widget.Button
import com.baidu.mapapi.map.Marker
import com.quasalix.core.ui.CommonActivity
import com.torravex.R
import com.torravex.standin.StandInServer
import com.torravex.ui.logistics.Ui
import com.torravex.ui.logistics.Ui.click
import com.torravex.ui.logistics.Ui.text
import com.torravex.ui.logistics.Ui.type
import com.torravex.ui.logistics.Ui.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Job 4: the circle-line form, then the live states of the order it places. */
@RunWith(RobolectricTestRunner::class)
class CircleLineTest {
    /**
     * Reset before each test and closed by ScreenDriver.closeAll after it.
     */
    private val server = StandInServer.start()

    @After
    fun tearDown() = com.torravex.ui.ScreenDriver.closeAll(server)

    @Before
    fun setUp() {
        server.reset()
        Robolectric.buildActivity(CommonActivity::class.java).setup()
        Ui.logIn()
    }

    /**
     * Opens the sender or receiver picker from the given button and picks the saved address at
     * position; 0 and 1 follow the order the addresses were saved in.
     */
    private fun pick(circle: ActivityController<CircleOrderActivity>, button: Int, position: Int) {
        click(circle.get().window.decorView, button)
        Ui.pickAddress(circle, position)
    }

    /** CircleOrderDetailFragment polls every five seconds. */
    private fun poll(done: (View) -> Boolean, page: View) {
        // Advancing five seconds lets one poll fire before waitFor checks the page.
        Ui.idleFor(5000)
        waitFor { done(page) }
    }

    @Test
    fun formPlacesAnOrderFollowedThroughItsStates() {
        Ui.saveAddress("张三", "白马服装市场", 23.1496, 113.2614)
        Ui.saveAddress("李四", "沙河服装城", 23.1605, 113.3118)
        // the night window lies hours away, whatever the time of the run
        server.logistics().setNightService(100, Ui.clock(180), Ui.clock(240), "10")
        // in opening hours HomeFragment opens the form itself
        val circle = Robolectric.buildActivity(CircleOrderActivity::class.java).setup()
        val page = circle.get().window.decorView
        // The service-hours dialog shows first and is dismissed before any input.
        waitFor { Ui.dialog()?.isShowing == true }
        assertTrue(text(Ui.dialog().window!!.decorView, R.id.tvTitle).startsWith("服务时间 00:00:00-23:59:59"))
        Ui.dialog().findViewById<View>(R.id.btnOk).performClick()

        pick(circle, R.id.btnSender, 0)
        pick(circle, R.id.btnReceiver, 1)
        assertTrue(text(page, R.id.tvReceiver).startsWith("沙河服装城"))
        type(page, R.id.etGoods, "成衣")
        type(page, R.id.etQuantity, "60")
        click(page, R.id.btnSubmit)

        // 5.3 km: start 20 + 0.3 km × 2.5, and 10 pieces past the free 50 at 0.5
        waitFor { server.logistics().orderIds().size == 1 }
        val id = server.logistics().orderIds()[0]
        // 20 + 0.75 + 5 = 25.75, read from the amount the server stored for the order.
        assertEquals(25.75, server.logistics().order(id).get("amount").asDouble, 0.001)
        waitFor { page.findViewById<View>(R.id.rlOrderCalling)?.visibility == View.VISIBLE }
        assertEquals("成衣", Ui.app.logisticsManager.getLastCircleLineOrderParam()!!.goodsDesc)
        // The call timer has just started, so it reads under ten seconds.
        waitFor { text(page, R.id.tvCallTime).startsWith("00:00:0") }

        server.logistics().setStatus(id, 20)
        server.logistics().addTrackPoint("9001", 23.1400, 113.2560)
        // The wait rejects the placeholder text, so it lasts until a real distance in 米 has been
        // computed from the track point.
        poll({ text(it, R.id.tvTip1).endsWith("米") && text(it, R.id.tvTip1) != "距离起点：计算中" }, page)
        assertEquals("开往起点", text(page, R.id.tvStatus))
        assertTrue(text(page, R.id.tvTip2).startsWith("预计等待时间："))
        // The track point appears on the map as a marker with the car icon.
        assertTrue(circle.get().map!!.overlays.any { it is Marker && it.icon.resourceId == R.mipmap.ic_gps_car })

        server.logistics().setStatus(id, 40)
        // At status 40 the pay panel shows the same 25.75 together with the unpaid section.
        poll({ it.findViewById<View>(R.id.llPay).visibility == View.VISIBLE }, page)
        assertEquals("25.75", text(page, R.id.tvPayTotal))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.llNotPay).visibility)

        // Payment is recorded before status 60; the finished panel then shows the 60 pieces typed
        // into the form.
        server.markPaid("ZPT", id)
        server.logistics().setStatus(id, 60)
        poll({ it.findViewById<View>(R.id.llFinish).visibility == View.VISIBLE }, page)
        assertEquals("货物已送达", text(page, R.id.tvStatus))
        assertEquals("60条", text(page, R.id.tvFinishPackCount))
        circle.pause().stop().destroy()
    }

    @Test
    fun outsideOpeningHoursTheFormTakesNoOrder() {
        // A one-second window at six in the morning, so for almost any run time the form opens
        // outside hours.
        server.logistics().setCircleLineHours("06:00:00", "06:00:01")
        CircleOrderActivity.launcher.launch(true)
        // The activity is built from the intent the launcher started from the current activity, so
        // it receives the launcher's extras.
        val circle = Robolectric.buildActivity(CircleOrderActivity::class.java,
                shadowOf(com.quasalix.core.ui.BaseActivity.currentActivity).nextStartedActivity).setup()
        waitFor { Ui.dialog()?.isShowing == true }
        assertTrue(text(Ui.dialog().window!!.decorView, R.id.tvTitle).startsWith("服务时间 06:00:00-06:00:01"))
        val submit = circle.get().findViewById<Button>(R.id.btnSubmit)
        // Outside hours, submit is disabled and its text changes to 不在服务时间.
        assertFalse(submit.isEnabled)
        assertEquals("不在服务时间", submit.text.toString())
    }
}
