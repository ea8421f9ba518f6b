/*
 * Runs the circle-line screen over a Baidu map in one of two modes, chosen in onCreate from
 * orderIdKey. Detail mode replaces the form with CircleOrderDetailFragment. Form mode starts from
 * the last saved parameters with a fresh uuid. The address and route pickers are pushed as
 * fragments and their picks are collected in onResume. The line notice is loaded first, and only
 * after it arrives can estimate and submit work, because both need line. A successful submit saves
 * the parameters and switches to detail mode in place. MapView's lifecycle is forwarded from
 * onResume, onPause and onDestroy.
 */
package com.torravex.ui.circleLine

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MoneyFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.LogisticeCircleLineEntity
import com.torravex.model.LogisticsCalculateEntity
import com.torravex.model.LogisticsOrderEntity
import com.torravex.model.LogisticsOrderParam
import com.torravex.ui.logistics.LogisticsAddressSelectFragment
import com.torravex.ui.logistics.PathSelectFragment
import com.torravex.ui.logistics.deliverTo
import com.torravex.ui.logistics.sendFrom
import com.torravex.ui.logistics.track.MapRouteHelper
import com.torravex.ui.logistics.track.MarkerIcons
import java.text.SimpleDateFormat
import java.util.Date
import java.util.UUID

/**
 * The circle line over a map. With orderIdKey it follows that order (CircleOrderDetailFragment);
 * without it, it is the order form: sender and receiver (or a usual route), goods, pieces and
 * loading, priced by the server, the last order's parameters offered again. Opened outside the opening hours it shows
 * the hours and takes no order.
 */
class CircleOrderActivity : BaseActivity() {

    /**
     * launch never sets orderIdKey, so it always opens form mode; the caller decides whether the
     * line is closed.
     */
    companion object launcher {
        val orderIdKey = "CircleOrderActivityOrderIdKey"
        private val closedKey = "CircleOrderActivityClosedKey"

        fun launch(closed: Boolean) {
            val intent = Intent(BaseActivity.currentActivity, CircleOrderActivity::class.java)
            intent.putExtra(closedKey, closed)
            BaseActivity.currentActivity.startActivity(intent)
        }
    }

    /**
     * Set once in onCreate from mapView and readable from outside; planRoute draws on it.
     */
    var map: BaiduMap? = null
        private set
    private lateinit var mapView: MapView
    /**
     * The markers and line of the route currently drawn, removed before each new route.
     */
    private val routeOverlays = ArrayList<Overlay>()

    /**
     * The form's state; replaced by the last saved parameters when there are any.
     */
    private var param = LogisticsOrderParam()
    /**
     * Stays null until the notice arrives; estimate returns early and submit refuses while it is
     * null.
     */
    private var line: LogisticeCircleLineEntity? = null
    /**
     * Set when a picker is pushed, then read and cleared in onResume once this activity is shown
     * again.
     */
    private var senderSelect: LogisticsAddressSelectFragment? = null
    private var receiverSelect: LogisticsAddressSelectFragment? = null
    private var pathSelect: PathSelectFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.circle_order)
        supportActionBar?.title = "环线配送"
        mapView = findViewById(R.id.bmapView)
        map = mapView.map
        MarkerIcons.loadIcons()

        val orderId = intent.getIntExtra(orderIdKey, 0)
        // A missing extra reads as 0, which opens the form.
        if (orderId > 0) showOrder(orderId) else showForm()
    }

    private fun showOrder(orderId: Int) {
        findViewById<View>(R.id.llForm).visibility = View.GONE
        val fragment = CircleOrderDetailFragment()
        // The detail fragment gets the order id only through its arguments.
        fragment.arguments = Bundle().apply { putInt(CircleOrderDetailFragment.orderIdKey, orderId) }
        // The form panel is hidden and the detail fragment fills flContent.
        supportFragmentManager.beginTransaction().replace(R.id.flContent, fragment).commit()
    }

    private fun showForm() {
        val closed = intent.getBooleanExtra(closedKey, false)
        val last = HsbApplication.instance.logisticsManager.getLastCircleLineOrderParam()
        if (last != null) {
            // The saved object itself is reused, so its addresses and other fields carry over
            // along with the restored inputs.
            param = last
            findViewById<EditText>(R.id.etGoods).setText(last.goodsDesc)
            findViewById<EditText>(R.id.etQuantity).setText(last.clothsAmount.toString())
            findViewById<CheckBox>(R.id.cbLoading).isChecked = last.needLoading
        }
        // every order placed here is a new one
        param.uuid = UUID.randomUUID()
        // type and paymentType are set to these fixed values for every order from this form,
        // whatever was saved.
        param.type = 2
        param.paymentType = 1
        // With saved parameters, the previous addresses show and the route is drawn at once.
        bindAddresses()

        findViewById<View>(R.id.btnSender).setOnClickListener {
            senderSelect = LogisticsAddressSelectFragment().apply { title = "起点地址" }
            CommonActivity.fragmentHelper.pushFragment(senderSelect)
        }
        findViewById<View>(R.id.btnReceiver).setOnClickListener {
            receiverSelect = LogisticsAddressSelectFragment().apply { title = "终点地址" }
            CommonActivity.fragmentHelper.pushFragment(receiverSelect)
        }
        // a usual route fills both ends
        findViewById<View>(R.id.btnPath).setOnClickListener {
            pathSelect = PathSelectFragment()
            CommonActivity.fragmentHelper.pushFragment(pathSelect)
        }
        val submit = findViewById<Button>(R.id.btnSubmit)
        // A closed line leaves the form visible, but the disabled button takes no order.
        if (closed) {
            submit.isEnabled = false
            submit.text = "不在服务时间"
        }
        submit.setOnClickListener { submit() }

        HsbApplication.instance.logisticsManager.getLoopLineNotice(object : RefreshResultCallback<LogisticeCircleLineEntity>() {
            override fun onSuccess(data: LogisticeCircleLineEntity?) {
                // The response may come after the activity is destroyed, so it is dropped then.
                if (data == null || isDestroyed) return
                line = data
                // clothsStartAmount is truncated by toInt, so for example 5.0 shows as 5 pieces.
                val notice = "服务时间 ${data.openingTime}-${data.closingTime}\n起步价${data.startPrice}元（${data.startRange}${data.mileageUnit}）" +
                        "，超出${data.price}${data.priceUnit}；超过${data.clothsStartAmount.toInt()}件每件${data.clothsUnitPrice}元"
                findViewById<TextView>(R.id.tvNotice).text = notice
                // The notice pops up once a day, and every time the line is closed.
                val day = SimpleDateFormat("yyyyMMdd")
                val api = HsbApplication.instance.logisticsManager
                // Days are compared as yyyyMMdd strings. For example, if the notice was last shown
                // yesterday the strings differ, so it pops up and today is recorded.
                if (closed || day.format(api.getLastCircleLineNoticeDate()) != day.format(Date())) {
                    api.setLastCircleLineNoticeDate(Date())
                    ConfirmDialog(this@CircleOrderActivity).setMessage(notice).setOkText("知道了").show()
                }
                // This is the first estimate that can run, because line is set only here.
                estimate()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        mapView.onResume()
        // Returning from a picker resumes this activity, so the picks are read here.
        var sender = senderSelect?.selectedAddress
        var receiver = receiverSelect?.selectedAddress
        val path = pathSelect?.selectedPath
        // A route chosen from the usual routes overrides both single picks.
        if (path != null) {
            sender = path.senderAddress
            receiver = path.receiverAddress
        }
        // Cleared so that a later resume does not apply the same pick again.
        senderSelect = null
        receiverSelect = null
        pathSelect = null
        if (sender != null) {
            param.sendFrom(sender)
        }
        if (receiver != null) {
            param.deliverTo(receiver)
        }
        // Rebinding and repricing happen only when something was picked.
        if (sender != null || receiver != null) {
            bindAddresses()
            estimate()
        }
    }

    private fun bindAddresses() {
        // An X of 0 or below means the end is not chosen yet.
        if (param.senderX > 0) {
            findViewById<TextView>(R.id.tvSender).text = "${param.senderAddressName}  ${param.senderContact} ${param.senderPhone}"
        }
        if (param.receiverX > 0) {
            findViewById<TextView>(R.id.tvReceiver).text = "${param.receiverAddressName}  ${param.receiverContact} ${param.receiverPhone}"
        }
        if (param.senderX > 0 && param.receiverX > 0) {
            // LatLng takes latitude first, so the Y values come before the X values.
            planRoute(LatLng(param.senderY, param.senderX), LatLng(param.receiverY, param.receiverX))
        }
    }

    private fun readForm() {
        param.goodsDesc = findViewById<EditText>(R.id.etGoods).text.toString().trim()
        // Input that is not a number becomes 0, which submit rejects.
        param.clothsAmount = findViewById<EditText>(R.id.etQuantity).text.toString().toIntOrNull() ?: 0
        param.needLoading = findViewById<CheckBox>(R.id.cbLoading).isChecked
        // The line's id is used as the vehicle type, and 0 while the line is not loaded.
        param.vehicleTypeId = line?.id ?: 0
    }

    /** The server's price for the form as it stands, once both ends are chosen. */
    private fun estimate() {
        // Returns without a request until both ends are chosen and the line is loaded.
        if (param.senderX <= 0 || param.receiverX <= 0 || line == null) return
        readForm()
        // The price asks for no booking, no coupon, no insurance and no stops between, with the
        // form's pieces and loading.
        HsbApplication.instance.logisticsManager.calculateCosts(param.senderX, param.senderY, param.receiverX, param.receiverY,
                param.vehicleTypeId, param.paymentType, "false", null, null, false, 0.0, param.startCityCode,
                param.endCityCode, param.type, param.clothsAmount, param.needLoading, null,
                object : RefreshResultCallback<LogisticsCalculateEntity>() {
                    override fun onSuccess(data: LogisticsCalculateEntity?) {
                        if (data != null && !isDestroyed) {
                            findViewById<TextView>(R.id.tvCost).text = "预计￥${MoneyFormatter.formatMoney(data.amount)}（约${data.dist}公里）"
                        }
                    }
                })
    }

    private fun submit() {
        readForm()
        // The first failing check decides the message, so a missing line is reported before
        // missing addresses.
        val message = when {
            line == null -> "正在加载环线信息"
            param.senderX <= 0 -> "请选择起点地址"
            param.receiverX <= 0 -> "请选择终点地址"
            param.clothsAmount < 1 -> "请输入货物件数"
            else -> null
        }
        if (message != null) {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
            return
        }
        ProgressDialog.show(this)
        HsbApplication.instance.logisticsManager.createLogisticsOrder(param, object : RefreshResultCallback<LogisticsOrderEntity>() {
            override fun onSuccess(data: LogisticsOrderEntity?) {
                ProgressDialog.dismiss()
                // The parameters are saved only when the server answers, so the next form starts
                // from them.
                HsbApplication.instance.logisticsManager.saveLastCircleLineOrderParam(param)
                if (data != null && !isDestroyed) {
                    // Putting the id in the intent makes a re-created activity open detail mode in
                    // onCreate.
                    intent.putExtra(orderIdKey, data.id)
                    showOrder(data.id)
                }
            }
        })
    }

    /** Marks start and end, joins them and fits both into view. */
    fun planRoute(start: LatLng, end: LatLng) {
        // Earlier overlays are removed first, so only one route is ever shown.
        for (overlay in routeOverlays) overlay.remove()
        routeOverlays.clear()
        routeOverlays.add(map!!.addOverlay(MarkerOptions().position(start).icon(MarkerIcons.startIcon)))
        routeOverlays.add(map!!.addOverlay(MarkerOptions().position(end).icon(MarkerIcons.endIcon)))
        // A straight line between the two points, not a road route.
        routeOverlays.add(map!!.addOverlay(PolylineOptions().width(8).color(0xFF3388FF.toInt()).points(listOf(start, end))))
        MapRouteHelper.zoomToFit(map!!, start, end)
    }

    override fun onPause() {
        super.onPause()
        mapView.onPause()
    }

    override fun onDestroy() {
        // The map is destroyed before the activity's own teardown.
        mapView.onDestroy()
        super.onDestroy()
    }
}
