package com.torravex.ui.logistics

import android.Manifest
import android.app.Activity
import android.os.Bundle
import android.os.Looper
import android.support.v7.widget.RecyclerView
import android.support.v7.view.menu.ActionMenuItemView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.model.AddressEntity
import com.torravex.model.InsuranceOrderEntity
import com.torravex.model.LogisticsHalfWaysEntity
import com.torravex.model.LogisticsOrderEntity
import com.torravex.model.LogisticsOrderParam
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import com.quasalix.core.ui.widget.DefaultListView
import java.text.SimpleDateFormat
import java.util.Calendar
import com.torravex.ui.ScreenDriver
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Stands for MainActivity, which is no CommonActivity: the screens it opens come in their own CommonActivity. */
class TabHostActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(com.torravex.R.style.AppTheme)
        super.onCreate(savedInstanceState)
    }
}

/** What the logistics tests share: waiting on the stand-in server, logging in, reaching views. */
object Ui {
    val app: HsbApplication get() = HsbApplication.instance

    fun idle() = ScreenDriver.idle()

    fun idleFor(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun waitFor(done: () -> Boolean) = ScreenDriver.waitFor("the screen", done)

    /** Logs in as LoginActivity does and loads the account's state; location is allowed. */
    fun logIn(mobile: String = "13800138000") {
        assertEquals(null, ScreenDriver.logIn(mobile))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /** Saves an address book entry through the api, as the address editor does. */
    fun saveAddress(name: String, addressName: String, lat: Double, lng: Double, serviceType: Int = 1) {
        val a = AddressEntity()
        a.name = name
        a.mobile = "1380013" + (1000 + name.hashCode() % 9000).toString().padStart(4, '0').takeLast(4)
        a.address = "广州市$addressName"
        a.addressName = addressName
        a.latitude = lat
        a.longitude = lng
        a.cityCode = "257"
        a.serviceType = serviceType
        var done = false
        app.logisticsManager.saveAddress(a, object : ResultCallback {
            override fun onResult(error: String?) {
                done = true
            }
        })
        waitFor { done }
    }

    /** An order from Baima market to Shahe (via Guangzhou station with halfway; receiver-pays insured at coverage), as LogisticsSureFragment creates it. */
    fun createOrder(type: Int = 1, halfway: Boolean = false, coverage: Double = 0.0, paymentType: Int = 1): LogisticsOrderEntity {
        val p = LogisticsOrderParam()
        p.senderX = 113.2614; p.senderY = 23.1496; p.senderAddressName = "白马服装市场"; p.senderPhone = "13800138000"
        p.receiverX = 113.3118; p.receiverY = 23.1605; p.receiverAddressName = "沙河服装城"; p.receiverPhone = "13800138001"
        if (halfway) {
            val stop = LogisticsHalfWaysEntity()
            stop.x = 113.2574; stop.y = 23.1493; stop.addressName = "广州火车站"; stop.siteName = "环市西路"; stop.street = "159号"
            p.halfways = listOf(stop)
        }
        p.goodsDesc = "布匹"; p.clothsAmount = 60; p.vehicleTypeId = if (type == 2) 100 else 1; p.type = type
        p.paymentType = paymentType
        if (coverage > 0) {
            p.paymentType = 2; p.startCityCode = "257"; p.endCityCode = "257"; p.insuranceStatus = 1
            p.insuranceOrder = InsuranceOrderEntity().apply { applicant = "张三"; this.coverage = coverage }
        }
        var order: LogisticsOrderEntity? = null
        app.logisticsManager.createLogisticsOrder(p, object : ResultCallback2<LogisticsOrderEntity>() {
            override fun onResult(error: String?, data: LogisticsOrderEntity?) {
                order = data
            }
        })
        waitFor { order != null }
        return order!!
    }

    /** The CommonActivity that activity last started (pushFragment), set up. */
    fun next(activity: Activity): ActivityController<CommonActivity> {
        val controller = Robolectric.buildActivity(CommonActivity::class.java, shadowOf(activity).nextStartedActivity).setup()
        idle()
        return controller
    }

    /** Taps the address at position in the picker host last pushed, then comes back to host. */
    fun pickAddress(host: ActivityController<out Activity>, position: Int) {
        val picker = next(host.get())
        val list = (picker.get().currentFragment!!.view as DefaultListView).rvList
        waitFor { count(list) > position }
        row(list, position).performClick()
        idle()
        assertTrue(picker.get().isFinishing)
        host.pause().resume()
        idle()
    }

    /** The time of day minutes from now. */
    fun clock(minutes: Int, pattern: String = "HH:mm:ss"): String {
        val at = Calendar.getInstance()
        at.add(Calendar.MINUTE, minutes)
        return SimpleDateFormat(pattern).format(at.time)
    }

    /** The item view at position once the list has laid it out. */
    fun row(list: RecyclerView, position: Int): View {
        waitFor {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 4000)
            list.findViewHolderForAdapterPosition(position) != null
        }
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** The rows a list's adapter holds (without its load-more footer). */
    fun count(list: RecyclerView): Int = (list.adapter as BaseListAdapter<*>).getItems().size

    fun text(root: View, id: Int): String = root.findViewById<TextView>(id).text.toString()

    fun type(root: View, id: Int, text: String) = root.findViewById<EditText>(id).setText(text)

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /** The action-bar item titled title. */
    fun menu(activity: Activity, title: String): View {
        idle()
        return findMenuItem(activity.window.decorView, title)!!
    }

    private fun findMenuItem(view: View, title: String): View? {
        if (view is ActionMenuItemView && view.itemData.title == title) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) findMenuItem(view.getChildAt(i), title)?.let { return it }
        return null
    }

    fun toast(): String? = ScreenDriver.toast()

    fun dialog() = ShadowDialog.getLatestDialog()
}
