/*
 * Walks orders through the Orders tab: the list, the detail, the fee breakdown, cancelling, and
 * the map screens for the sender, the live vehicle and the track. The host is TabHostActivity
 * rather than a CommonActivity, so each row tap starts a separate CommonActivity, which open
 * builds with next and keeps in screen. detail, back and reload all act on that screen, so open
 * must run first. Order state is changed on the server with markPaid, setStatus and addTrackPoint,
 * and reload then posts the payment-result event so the detail fetches again. Each map screen is
 * re-created after opening to check that its overlays survive.
 */
package com.torravex.ui.logistics

import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.Polyline
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.R
import com.torravex.model.LogisticsOrderEntity
import com.torravex.standin.StandInServer
import com.torravex.ui.logistics.Ui.click
import com.torravex.ui.logistics.Ui.idle
import com.torravex.ui.logistics.Ui.next
import com.torravex.ui.logistics.Ui.row
import com.torravex.ui.logistics.Ui.text
import com.torravex.ui.logistics.Ui.waitFor
import com.torravex.ui.logistics.baidu.OverlayFragment
import com.torravex.ui.logistics.track.LogisticsLocationFragment
import com.torravex.ui.logistics.track.LogisticsTrackFragment
import com.torravex.ui.me.PayWayFragment
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController

/** Job 3: the Orders tab's list, the order detail, the fee breakdown, cancel, the vehicle on the map. */
@RunWith(RobolectricTestRunner::class)
class OrdersTest {
    private val server = StandInServer.start()
    private lateinit var host: ActivityController<TabHostActivity>
    /**
     * Null until open runs; detail, back and reload dereference it.
     */
    private var screen: ActivityController<CommonActivity>? = null

    @After
    fun tearDown() = com.torravex.ui.ScreenDriver.closeAll(server)

    @Before
    fun setUp() {
        server.reset()
        host = Robolectric.buildActivity(TabHostActivity::class.java).setup()
        Ui.logIn()
    }

    /** The order detail the list opened in its own screen. */
    private fun open(row: View) {
        row.performClick()
        idle()
        // The detail comes in its own CommonActivity started by the host.
        screen = next(host.get())
    }

    private fun detail(): View {
        // Waits because the fee screen is pushed into the same activity, and the detail is current
        // again only after back.
        waitFor { screen!!.get().currentFragment is OrderLogisticsDetailFragment }
        return screen!!.get().currentFragment!!.view!!
    }

    private fun back() {
        // From the fee screen this returns to the detail; from the detail it finishes the screen.
        screen!!.get().handleBackPress()
        idle()
    }

    /** The detail reloads as it does when the cashier reports back. */
    private fun reload() {
        // Posting the event the cashier sends, addressed by the detail fragment's class name,
        // makes the detail fetch the order again.
        EventBus.getDefault().post(PayWayFragment.PayResultEvent(true, false, OrderLogisticsDetailFragment::class.java.name))
        idle()
    }

    @Test
    fun listDetailFeesCancelAndTheVehicleOnTheMap() {
        // Created first, so it is older and sits second in the list; the coverage makes it
        // receiver-pays and insured within one city.
        val cancelled = Ui.createOrder(coverage = 20000.0)
        val order = Ui.createOrder(halfway = true)
        // the Orders tab: all logistics orders, newest first, with the pay button of an unpaid one
        val list = DefaultListView(host.get())
        host.get().setContentView(list)
        val paid = ArrayList<LogisticsOrderEntity>()
        // onPay is overridden to record which order the pay button hands over.
        list.setDataAdapter(object : LogisticsOrderAdapter(host.get(), list.loadingLayout, 1) {
            override fun onPay(item: LogisticsOrderEntity?) {
                paid.add(item!!)
            }
        })
        waitFor { Ui.count(list.rvList) == 2 }
        val first = row(list.rvList, 0)
        assertEquals("未支付运费", text(first, R.id.tvStatus))
        // The halfway stop from createOrder shows as the first child of the halfway row.
        assertEquals("广州火车站", text((first.findViewById<ViewGroup>(R.id.tvHalfPoint)).getChildAt(0), R.id.tvMorePoint))
        click(first, R.id.tvPay)
        assertEquals(order.id, paid[0].id)

        // the older one the receiver pays, insured within the city: its amount with the premium
        val amount = "¥" + com.quasalix.core.util.MoneyFormatter.formatMoney(cancelled.expectedAmount + 36)
        assertEquals("预计金额 $amount 未支付保费", listOf(R.id.tvName, R.id.tvHsbAmount, R.id.tvStatus).joinToString(" ") { text(row(list.rvList, 1), it) })

        // cancel the older one from its detail
        open(row(list.rvList, 1))
        waitFor { text(detail(), R.id.tvStatus) == "待支付" }
        assertEquals(amount, text(detail(), R.id.tvAmount))
        click(detail(), R.id.btnFee)
        val owed = screen!!.get().currentFragment!!.view!!
        // The total is shown without the ¥ sign, so the sign is added before comparing; the
        // insurance price is the 36.00 premium.
        assertEquals(amount + " ¥36.00", "¥" + text(owed, R.id.tvPriceTotal) + " " + text(owed, R.id.tvInsurancePrice))
        back()
        click(detail(), R.id.btnCancel)
        val reasons = Ui.dialog().findViewById<android.support.v7.widget.RecyclerView>(R.id.addressList)
        waitFor { Ui.count(reasons) == 4 }
        // Any one of the four reasons is enough; the first is ticked.
        click(row(reasons, 0), R.id.cbSelect)
        click(Ui.dialog().window!!.decorView, R.id.btnConfirm)
        waitFor { text(detail(), R.id.tvStatus) == "已取消" }
        assertEquals(View.GONE, detail().findViewById<View>(R.id.btnCancel).visibility)
        assertEquals(-10, server.logistics().order(cancelled.id).get("status").asInt)
        back()
        // Back from the detail finishes its screen, so the next open builds a fresh one.
        assertTrue(screen!!.get().isFinishing)

        // the newer one: fees, then a driver takes it and drives
        open(row(list.rvList, 0))
        waitFor { text(detail(), R.id.tvStatus) == "待支付" }
        click(detail(), R.id.btnFee)
        val fees = screen!!.get().currentFragment!!.view!!
        // This order was created with paymentType 1 and no coverage, so the sender pays the
        // freight.
        assertEquals("由发货方支付", text(fees, R.id.tvPayType))
        assertEquals("￥" + com.quasalix.core.util.MoneyFormatter.formatMoney(order.expectedAmount) + "元", text(fees, R.id.tvFreightPrice))
        back()
        // the map screens keep what they show when the system re-creates them (rotation)
        click(detail(), R.id.tvSender)
        screen!!.recreate()
        idle()
        val sender = ((screen!!.get().currentFragment as OverlayFragment).view as MapView).map.overlays[0] as Marker
        assertEquals("起点 23.1496 113.2614", "${screen!!.get().supportActionBar!!.title} ${sender.position.latitude} ${sender.position.longitude}")
        back()

        server.markPaid("ZPT", order.id)
        server.logistics().setStatus(order.id, 20)
        // Two driver points whose mean, 23.15 and 113.27, is where the vehicle marker should land.
        server.logistics().addTrackPoint("9001", 23.14, 113.26)
        server.logistics().addTrackPoint("9001", 23.16, 113.28)
        reload()
        waitFor { text(detail(), R.id.tvStatus) == "已有司机接单" }
        assertEquals("李师傅", text(detail(), R.id.tvDriver))
        click(detail(), R.id.btnLocation)
        screen!!.recreate()
        val location = screen!!.get().currentFragment as LogisticsLocationFragment
        // Moves the main looper clock on by 1100 ms so delayed posts due by then run before the
        // map is read.
        Ui.idleFor(1100)
        val map = location.view!!.findViewById<MapView>(R.id.bmapView).map
        waitFor { map.overlays.any { it is Marker && it.icon.resourceId == R.mipmap.ic_gps_car } }
        val car = map.overlays.first { it is Marker && it.icon.resourceId == R.mipmap.ic_gps_car } as Marker
        // the mean of the track points, shifted from GPS to Baidu coordinates
        assertEquals(23.15, car.position.latitude, 0.01)
        assertEquals(113.27, car.position.longitude, 0.02)
        back()

        // Status 40 with further points makes the detail show the track button; the re-created
        // track screen must draw a polyline through at least two points.
        server.logistics().setStatus(order.id, 40)
        server.logistics().addTrackPoint("9001", 23.16, 113.28)
        server.logistics().addTrackPoint("9001", 23.17, 113.30)
        reload()
        waitFor { detail().findViewById<View>(R.id.btnTrack).visibility == View.VISIBLE }
        click(detail(), R.id.btnTrack)
        screen!!.recreate()
        idle()
        val track = screen!!.get().currentFragment as LogisticsTrackFragment
        val trackMap = track.view!!.findViewById<MapView>(R.id.track_query_mapView).map
        waitFor { trackMap.overlays.any { it is Polyline } }
        assertTrue((trackMap.overlays.first { it is Polyline } as Polyline).points.size >= 2)
    }
}
