/*
 * Checks the rules the logistics screens enforce. The order form caps destinations at five and
 * keeps the quantity from 1 to 999. The tests also cover insurance quotes and their checks, night
 * windows and bans on the car list, the gate that blocks new orders, cancelling with a reason, and
 * the geometry in TrackMath and MapRouteHelper. Each test starts from a reset server, a fresh
 * CommonActivity and a logged-in account. Screens are opened directly through
 * CommonActivity.fragmentHelper or ScreenDriver rather than through the earlier steps. Night
 * windows and bans are built with clock relative to the moment of the run, so the assertions hold
 * whatever the hour.
 */
package com.torravex.ui.logistics

import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.View
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.ResultCallback2
import com.torravex.R
import com.torravex.model.AccountStatusEntity
import com.torravex.model.LogisticsOrderParam
import com.torravex.ui.common.AppMenuFinder
import com.torravex.ui.common.PosterDialog
import com.torravex.standin.StandInServer
import com.torravex.ui.logistics.Ui.click
import com.torravex.ui.logistics.Ui.clock
import com.torravex.ui.logistics.Ui.idle
import com.torravex.ui.logistics.Ui.next
import com.torravex.ui.logistics.Ui.row
import com.torravex.ui.logistics.Ui.text
import com.torravex.ui.logistics.Ui.type
import com.torravex.ui.logistics.Ui.waitFor
import com.torravex.ui.logistics.track.MapRouteHelper
import com.torravex.ui.logistics.track.TrackMath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import java.util.Calendar

/** The rules the logistics jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class LogisticsRulesTest {
    private val server = StandInServer.start()
    private lateinit var base: ActivityController<CommonActivity>

    @After
    fun tearDown() = com.torravex.ui.ScreenDriver.closeAll(server)

    @Before
    fun setUp() {
        server.reset()
        base = Robolectric.buildActivity(CommonActivity::class.java).setup()
        Ui.logIn()
    }

    /** The order form as CarFragment opens it, with the last order's sender offered again. */
    private fun openForm(): RecyclerView {
        // Saving a last order param first makes the form open with its sender row filled, so only
        // destinations need picking.
        val last = LogisticsOrderParam()
        last.senderX = 113.2614
        last.senderY = 23.1496
        last.senderAddressName = "白马服装市场"
        last.senderContact = "张三"
        last.senderPhone = "13800138000"
        Ui.app.logisticsManager.saveLastOrderParam(last)
        val form = LogisticsCreateFragment()
        form.arguments = Bundle().apply {
            putString(LogisticsCreateFragment.titleKey, "小型面包")
            // Title and car type id are the arguments CarFragment would pass.
            putInt(LogisticsCreateFragment.carTypeKey, 1)
        }
        CommonActivity.fragmentHelper.showFragment(form)
        idle()
        return (form.view as DefaultListView).rvList
    }

    private fun pickDestination(form: RecyclerView, position: Int) {
        click(row(form, position), R.id.btnEnd)
        // Always position 0, the one address these tests save, so every destination is the same
        // place.
        Ui.pickAddress(base, 0)
    }

    @Test
    fun destinationsStopAtFiveAndQuantityStaysWithin1To999() {
        Ui.saveAddress("李四", "沙河服装城", 23.1605, 113.3118)
        val form = openForm()
        // Sender, one empty destination and the footer.
        assertEquals(3, form.adapter!!.itemCount)
        click(row(form, 2), R.id.btnAddAddress)
        // Adding while the only destination is still empty is refused with a toast.
        assertEquals("请输入目的地", Ui.toast())
        // Each pass fills destination n, then taps add on the footer, which sits at row n + 1; the
        // fifth tap is refused because five destinations already exist.
        for (n in 1..5) {
            pickDestination(form, n)
            click(row(form, n + 1), R.id.btnAddAddress)
        }
        assertEquals("目的地最多设置5个", Ui.toast())
        // Sender, five destinations and the footer: 1 + 5 + 1 = 7.
        assertEquals(7, form.adapter!!.itemCount)
        // a destination's remove button takes it out
        click(row(form, 3), R.id.iv)
        assertEquals(6, form.adapter!!.itemCount)

        // With one destination removed, the footer moves up from row 6 to row 5.
        val foot = row(form, 5)
        // 998 plus two taps stops at 999, 1 minus a tap stays 1, and an empty field counts up to
        // 1.
        type(foot, R.id.etQuantity, "998")
        click(foot, R.id.iv_increment)
        click(foot, R.id.iv_increment)
        assertEquals("999", text(foot, R.id.etQuantity))
        type(foot, R.id.etQuantity, "1")
        click(foot, R.id.iv_decrement)
        assertEquals("1", text(foot, R.id.etQuantity))
        type(foot, R.id.etQuantity, "")
        click(foot, R.id.iv_increment)
        assertEquals("1", text(foot, R.id.etQuantity))
    }

    @Test
    fun insuranceIsQuotedByCitiesAndWrittenBackToTheForm() {
        Ui.saveAddress("李四", "沙河服装城", 23.1605, 113.3118)
        val form = openForm()
        pickDestination(form, 1)
        type(row(form, 2), R.id.etGoods, "布匹")
        // The insurance page opens as its own activity, prefilled with the goods text, with the
        // name field and submit button hidden.
        click(row(form, 2), R.id.btnInsurance)
        waitFor { org.robolectric.Shadows.shadowOf(base.get()).peekNextStartedActivity() != null }
        val insurance = next(base.get())
        val page = insurance.get().window.decorView
        assertEquals("布匹", text(page, R.id.etContent))
        assertEquals(View.GONE, page.findViewById<View>(R.id.etName).visibility)
        assertEquals(View.GONE, page.findViewById<View>(R.id.btnSubmit).visibility)
        // both ends in Guangzhou: two per mille, nine tenths of it after the promotion
        type(page, R.id.etValue, "10000")
        // 10000 × 0.002 = 20.0 appears in tvRealPrice, and 20.0 × 0.9 = 18.0 in tvOriginalPrice;
        // the 18.0 is what the form later records as the premium.
        waitFor { text(page, R.id.tvRealPrice) == "20.0" }
        assertEquals("18.0", text(page, R.id.tvOriginalPrice))
        type(page, R.id.etValue, "100")
        // Waiting on the new text shows that the quote is fetched again when the value changes.
        waitFor { text(page, R.id.tvRealPrice) == "2.0" }
        click(page, R.id.btnConfirm)
        // The applicant name is checked before the value, so only the name error shows here.
        assertEquals("被保险人姓名不能为空", Ui.toast())
        type(page, R.id.etApplicant, "张三")
        type(page, R.id.etValue, ".") // a lone decimal point is no value
        click(page, R.id.btnConfirm)
        assertEquals("货物价值不能为空", Ui.toast())
        type(page, R.id.etValue, "10000")
        click(page, R.id.btnConfirm)
        waitFor { insurance.get().isFinishing }
        // Pausing and resuming the host lets the form pick up what the insurance page wrote back
        // before it finished.
        base.pause().resume()
        idle()
        // Coverage is the typed 10000, and the premium is the discounted 18.00.
        assertEquals("保额￥10000.00 保费￥18.00", text(row(form, 2), R.id.tvInsurance))

        // across cities three per mille; a value of nothing is refused
        var quote: com.torravex.model.InsuranceEntity? = null
        var error: String? = null
        // Called straight on logisticsManager with two different city codes, so the cross-city
        // rate applies: 10000 × 0.003 = 30.0.
        Ui.app.logisticsManager.calculateInsurance("257", "340", "10000", object : ResultCallback2<com.torravex.model.InsuranceEntity>() {
            override fun onResult(e: String?, data: com.torravex.model.InsuranceEntity?) {
                quote = data
            }
        })
        // A value of 0 gets an error string in place of a quote.
        Ui.app.logisticsManager.calculateInsurance("257", "257", "0", object : ResultCallback2<com.torravex.model.InsuranceEntity>() {
            override fun onResult(e: String?, data: com.torravex.model.InsuranceEntity?) {
                error = e
            }
        })
        // Both callbacks arrive asynchronously, so the test waits until each has fired.
        waitFor { quote != null && error != null }
        assertEquals(30.0, quote!!.fee, 0.001)
        assertEquals("货物价值必须大于0", error)
    }

    @Test
    fun insuranceStillQuotesAndSubmitsWhenRecreated() {
        // Built directly with two different city codes and a goods text, then re-created before
        // anything is typed.
        val order = com.torravex.model.InsuranceOrderEntity()
        order.content = "布匹"
        val insurance = com.torravex.ui.ScreenDriver.openController(LogisticsInsuranceFragment("257", "340", order))
        insurance.recreate()
        idle()
        val page = insurance.get().window.decorView
        // across cities three per mille
        type(page, R.id.etValue, "10000")
        // The re-created page still quotes at the cross-city rate: 10000 × 0.003 = 30.0.
        waitFor { text(page, R.id.tvRealPrice) == "30.0" }
        type(page, R.id.etApplicant, "张三")
        click(page, R.id.btnConfirm)
        // With a value and a name given, confirming finishes the page even though no form is
        // waiting for the result.
        waitFor { insurance.get().isFinishing }
    }

    @Test
    fun nightWindowAndBannedTimesShowOnTheCars() {
        // bans count whole minutes: begin early in a minute, so that none turns before the cars load
        Calendar.getInstance().get(Calendar.SECOND).let { if (it > 40) Thread.sleep((61 - it) * 1000L) }
        // Car 1's night window runs from an hour ago to an hour ahead, so it is in night service
        // now; cars 2 and 3 are hours from theirs.
        server.logistics().setNightService(1, clock(-60), clock(60), "25")
        for (car in 2..3) server.logistics().setNightService(car, clock(180), clock(240), "20")
        // Car 2 is banned from 30 minutes ago to 30 minutes ahead, so it is banned now; car 3's
        // ban starts 30 minutes from now.
        val banned = clock(-30, "HH:mm") + "-" + clock(30, "HH:mm")
        server.logistics().banCar(2, banned)
        server.logistics().banCar(3, clock(30, "HH:mm") + "-" + clock(90, "HH:mm"))
        CommonActivity.fragmentHelper.showFragment(CarFragment())
        idle()
        val page = base.get().currentFragment!!.view!!
        val cars = page.findViewById<DefaultListView>(R.id.listView).rvList
        waitFor { Ui.count(cars) == 3 }
        assertEquals("夜间服务: 25元/次", text(row(cars, 0), R.id.tvNight))
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tvTopHint).visibility)
        assertEquals("无禁行", text(row(cars, 0), R.id.tvLimit))
        // A car outside its night window hides its night row.
        assertEquals(View.GONE, row(cars, 1).findViewById<View>(R.id.llNight).visibility)
        assertEquals("禁行中($banned)", text(row(cars, 1), R.id.tvLimit))
        // This count of minutes is why the sleep above keeps a minute boundary from passing before
        // the list is built.
        assertEquals("30分钟后本车禁行", text(row(cars, 2), R.id.tvLimit))

        // a banned car only warns; a night order asks first
        row(cars, 1).performClick()
        idle()
        // The banned car still opens the form after its toast, so the test backs out before
        // tapping car 1.
        assertEquals("该车正在禁行", Ui.toast())
        assertTrue(base.get().currentFragment is LogisticsCreateFragment)
        base.get().handleBackPress()
        idle()
        row(cars, 0).performClick()
        idle()
        // Car 1 is in its night window, so tapping it first shows a dialog quoting its 25 fee, and
        // OK goes on to the form.
        assertTrue(text(Ui.dialog().window!!.decorView, R.id.tvTitle).contains("25元"))
        Ui.dialog().findViewById<View>(R.id.btnOk).performClick()
        idle()
        assertTrue(base.get().currentFragment is LogisticsCreateFragment)
    }

    @Test
    fun theGateStopsAtAnUnpaidOrderOrALockedMenu() {
        // A sender-pays order left unpaid makes the gate stop with a dialog instead of opening
        // CarFragment.
        val order = Ui.createOrder()
        LogisticsChecker.runIfUnlocked()
        // Waits for a dialog that has the OK button, not just any dialog.
        waitFor { Ui.dialog()?.isShowing == true && Ui.dialog().findViewById<View>(R.id.btnOk) != null }
        assertFalse(base.get().currentFragment is CarFragment)
        Ui.dialog().findViewById<View>(R.id.btnOk).performClick()
        idle()
        // OK opens that order's detail, which shows it awaiting payment.
        val detail = base.get().currentFragment as OrderLogisticsDetailFragment
        waitFor { text(detail.view!!, R.id.tvStatus) == "待支付" }

        // a receiver-pays order without insurance owes nothing now, so it does not stop the gate
        Ui.createOrder(paymentType = 2)
        // Once the first order is paid, only the receiver-pays order is unfinished, and the gate
        // opens the cars.
        server.markPaid("ZPT", order.id)
        LogisticsChecker.runIfUnlocked()
        waitFor { base.get().currentFragment is CarFragment }

        // a locked logistics menu shows its poster and opens nothing
        server.logistics().lockMenu("13800138000", AppMenuFinder.MENU_LOGISTICS, StandInServer.BASE_URL + "poster.png")
        var status: AccountStatusEntity? = null
        Ui.app.accountManager.fetchAccountStatus(object : ResultCallback2<AccountStatusEntity>() {
            override fun onResult(error: String?, data: AccountStatusEntity?) {
                status = data
            }
        })
        waitFor { status != null }
        // Requests are counted here so that only those made by the next gate call are checked for
        // the unfinished-order query.
        val before = server.requests().size
        LogisticsChecker.runIfUnlocked()
        assertTrue(Ui.dialog() is PosterDialog && Ui.dialog().isShowing)
        assertFalse(server.requests().drop(before).contains("GET logistics/getNoCompleted"))
    }

    @Test
    fun cancelNeedsAReasonAndWarnsOfTheFeeOnceAccepted() {
        val order = Ui.createOrder()
        server.markPaid("ZPT", order.id)
        // Paid and moved to status 20, which is the case in which the dialog warns of the 1% fee.
        server.logistics().setStatus(order.id, 20)
        val dialog = CancelReasonDialog(base.get(), order.id, 20, 20)
        dialog.show()
        idle()
        assertEquals("由于司机已接单，取消订单需扣除1%手续费", text(dialog.window!!.decorView, R.id.tvMsg))
        // Confirming with no reason ticked only shows a toast.
        click(dialog.window!!.decorView, R.id.btnConfirm)
        waitFor { Ui.toast() == "请选择取消原因" }

        // A fresh dialog loads the four reasons from the server. Ticking the second and confirming
        // sets status -10 on the server, with that reason's text stored.
        val again = CancelReasonDialog(base.get(), order.id, 20, 20)
        again.show()
        val reasons = again.findViewById<RecyclerView>(R.id.addressList)
        waitFor { Ui.count(reasons) == 4 }
        click(row(reasons, 1), R.id.cbSelect)
        click(again.window!!.decorView, R.id.btnConfirm)
        waitFor { server.logistics().order(order.id).get("status").asInt == -10 }
        assertEquals("司机太久未接单", server.logistics().order(order.id).get("cancelReason").asString)
    }

    @Test
    fun trackMathAndDistance() {
        // The near-zero cut lies between 0.009 and 0.01.
        assertTrue(TrackMath.isNearZero(0.009))
        assertFalse(TrackMath.isNearZero(0.01))
        // Both points share longitude 2.0, so the line is vertical and its slope is reported as
        // Double.MAX_VALUE.
        assertEquals(Double.MAX_VALUE, TrackMath.lineSlope(LatLng(1.0, 2.0), LatLng(3.0, 2.0)), 0.0)
        // At slope 1 the offset is 0.0001 / √2, while the vertical case marked by Double.MAX_VALUE
        // gets the full 0.0001.
        assertEquals(0.0001 / Math.sqrt(2.0), TrackMath.perpendicularOffset(1.0), 1e-12)
        assertEquals(0.0001, TrackMath.perpendicularOffset(Double.MAX_VALUE), 0.0)
        // From the first point to the second: going north-east gives −45 degrees, due north 0 and
        // due south 180.
        assertEquals(-45.0, TrackMath.lineAngle(LatLng(0.0, 0.0), LatLng(1.0, 1.0)), 1e-9)
        assertEquals(0.0, TrackMath.lineAngle(LatLng(0.0, 0.0), LatLng(1.0, 0.0)), 0.0)
        assertEquals(180.0, TrackMath.lineAngle(LatLng(1.0, 0.0), LatLng(0.0, 0.0)), 0.0)

        // one degree of longitude on the equator, and a city hop, agree with the haversine
        assertEquals(111195.0, MapRouteHelper.calculateDistance(LatLng(0.0, 0.0), LatLng(0.0, 1.0)), 1.0)
        val a = LatLng(23.1496, 113.2614)
        val b = LatLng(23.1605, 113.3118)
        // Within half a metre of Baidu's DistanceUtil for the two market points, and about 5.29
        // km, the hop the booking confirmation shows as 5.3 km.
        assertEquals(DistanceUtil.getDistance(a, b), MapRouteHelper.calculateDistance(a, b), 0.5)
        assertEquals(5.29, MapRouteHelper.calculateDistance(a, b) / 1000, 0.01)
    }
}
