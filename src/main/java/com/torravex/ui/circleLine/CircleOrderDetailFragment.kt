/*
 * Shows one logistics order, whose id comes from the fragment arguments. The order is fetched on
 * open, then every five seconds, again when the cancel dialog closes, and when a payment result
 * for this class arrives. Each response goes through the callback in loadOrder. It hides every
 * status panel, shows the ones for the order's status, and fills in the driver details. For
 * statuses 10 to 59 it also fetches the driver's recent track, which places a car marker on the
 * host activity's map. The requesting flag allows only one fetch at a time. routeDrawn limits
 * route planning to one success, and the timer drives the clock shown for status 10.
 */
package com.torravex.ui.circleLine

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.model.LatLng
import com.quasalix.core.util.DateFormatter
import com.quasalix.core.util.MoneyFormatter
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.CircleImageView
import com.quasalix.core.ui.widget.ProgressDialog
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.LogisticsOrderEntity
import com.torravex.model.PayMethodDataEntity
import com.torravex.ui.logistics.CancelReasonDialog
import com.torravex.ui.logistics.track.LogisticsTrackFragment
import com.torravex.ui.logistics.track.MapRouteHelper
import com.torravex.ui.me.PayWayFragment
import com.nostra13.universalimageloader.core.ImageLoader
import com.wang.avi.AVLoadingIndicatorView

import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.Timer
import java.util.TimerTask

/**
 * The map features run only when the host activity is a CircleOrderActivity. Under any other host,
 * the route and the car marker are skipped without notice.
 */
class CircleOrderDetailFragment: CommonFragment() {
    companion object {
        /**
         * Callers must put the order id as an Int under this key. onViewCreated uses arguments!!,
         * so a fragment without arguments throws, and a missing key reads as 0.
         */
        val orderIdKey = "CircleOrderDetailFragmentOrderIdKey"
    }

    private var orderId = 0
    private var actionDialog: CancelReasonDialog? = null
    /**
     * This stays null until the first successful response. While it is null, loadOrder hides the
     * detail layout and polling keeps going.
     */
    private var order: LogisticsOrderEntity? = null
    /**
     * Only startCallTimer creates this, and only when it is null, so at most one timer exists.
     * stopTimer sets it back to null.
     */
    private var timer: Timer? = null
    /**
     * This is set before each request and cleared in onResult. Any call to loadOrder while a
     * request is in flight returns at once, whether it comes from polling, the dialog or a payment
     * event.
     */
    private var requesting = false
    private var routeDrawn = false
    /**
     * The car marker on the host map. Before a new one is added, the old one is removed so only
     * one marker shows.
     */
    private var carOverlay: Overlay? = null
    /** A payment result asked for a reload behind a spinner. */
    private var reloadAfterPay = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates without a parent, so the layout's root layout params are not applied against
        // the container.
        return inflater.inflate(R.layout.circle_order_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        orderId = arguments!!.getInt(orderIdKey)
        // Registers for PayResultEvent delivery to onEventMainThread. The matching unregister
        // happens in onDestroy, not when the view is destroyed.
        EventBus.getDefault().register(this)

        // The first fetch starts now, and the first poll tick follows 5000 ms later.
        loadOrder()

        // Polls every 5 s. loadOrder() is asynchronous, so the status checked below comes from the
        // previous response. Polling stops for good once the view is gone or the status is -10
        // or 60.
        view!!.postDelayed(object: Runnable {
            override fun run() {
                if (isViewDestroyed) {
                    return
                }

                loadOrder()

                if (this@CircleOrderDetailFragment.view == null) {
                    return
                }

                // The runnable reposts itself rather than a new one, so each onViewCreated starts
                // exactly one polling chain.
                if (order == null || (order!!.status != -10 && order!!.status != 60)) {
                    this@CircleOrderDetailFragment.view!!.postDelayed(this, 5000)
                }
            }
        }, 5000)
    }

    /**
     * Requests the order and renders the result. The rendering reads data, the response itself,
     * while the nested listeners read order, the latest stored response.
     */
    private fun loadOrder() {
        if (requesting) {
            return
        }

        // Hides the details until the first data arrives, so empty fields are not shown.
        if (order == null) {
            view!!.findViewById<LinearLayout>(R.id.llOrderDetail).visibility = View.GONE
        }

        requesting = true

        HsbApplication.instance.logisticsManager.getLogisticsOrder(orderId, object : RefreshResultCallback<LogisticsOrderEntity>() {
            override fun onSuccess(data: LogisticsOrderEntity?) {
                // This runs before the view checks, so the payment spinner is dismissed even if
                // the view is already gone.
                if (reloadAfterPay) {
                    reloadAfterPay = false
                    ProgressDialog.dismiss()
                }
                if (view?.findViewById<LinearLayout>(R.id.llOrderDetail) == null) {
                    return
                }

                if (isViewDestroyed) {
                    return
                }

                view!!.findViewById<LinearLayout>(R.id.llOrderDetail).visibility = View.VISIBLE
                // Stored before drawRoute and the listeners run, because they dereference order
                // with !!.
                order = data
                view!!.findViewById<TextView>(R.id.tvOrderNum).text = order!!.logisticsOrderNum
                view!!.findViewById<TextView>(R.id.tvOrderTime).text = "下单  "+order!!.logisticsOrderTime
                view!!.findViewById<TextView>(R.id.tvDesc).text = order!!.goodsDesc
                view!!.findViewById<TextView>(R.id.tvBookTime).visibility = View.GONE
                if (order!!.isBooking) {
                    view!!.findViewById<TextView>(R.id.tvBookTime).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tvBookTime).text = "预约时间 "+order!!.bookingTime
                }

                // Needs order set, because drawRoute reads the sender and receiver coordinates
                // from it.
                drawRoute()
                // Listeners are set again on each response. Each call replaces the previous
                // listener.
                view!!.findViewById<Button>(R.id.btnCancel).setOnClickListener(cancelListener)
                view!!.findViewById<Button>(R.id.btnPay).setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // The fragment's class name is sent as the sender, and onEventMainThread
                        // only reacts to results carrying that name.
                        PayWayFragment.startPaymentWithSender(context!!, order!!.id, "物流运费", "物流运费 "+order!!.amount, PayMethodDataEntity.PaymentType.INSTANCE.getZPT(), this@CircleOrderDetailFragment.javaClass.name)
                    }
                })
                view!!.findViewById<ImageView>(R.id.btnPhone).setOnClickListener(object :View.OnClickListener{
                    override fun onClick(p0: View?) {
                        // Uses data from the response that set this listener, and throws if
                        // driverPhone is null.
                        var intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+data!!.driverPhone!!))
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                    }
                })

                // Every status panel is reset here, and the when below shows only the ones for the
                // current status. Since the when has no else branch, any other status leaves all
                // of them hidden.
                view!!.findViewById<RelativeLayout>(R.id.rlOrderCalling).visibility = View.GONE
                view!!.findViewById<RelativeLayout>(R.id.flDriver).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.llTips).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.llPay).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.llFinish).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.llCancelBtn).visibility = View.GONE
                view!!.findViewById<LinearLayout>(R.id.llCancel).visibility = View.GONE
                when (data!!.status) {
                    10 -> {
                        view!!.findViewById<RelativeLayout>(R.id.rlOrderCalling).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llCancelBtn).visibility = View.VISIBLE
                        view!!.findViewById<AVLoadingIndicatorView>(R.id.loadingView).show()
                        // startCallTimer does nothing once a timer exists, so repeated polls at
                        // status 10 keep a single clock.
                        startCallTimer(data.modifiedDate, data.curServerDate)
                    }
                    20 -> {
                        view!!.findViewById<TextView>(R.id.tvStatus).text = "开往起点"
                        view!!.findViewById<RelativeLayout>(R.id.flDriver).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llTips).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llCancelBtn).visibility = View.VISIBLE
                    }
                    30 -> {
                        view!!.findViewById<RelativeLayout>(R.id.flDriver).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llTips).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llCancelBtn).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvStatus).text = "装货中"
                        view!!.findViewById<TextView>(R.id.tvTip1).text = "车辆已到达"
                        // Subtracting the device-to-server offset turns passTime into server time
                        // minus modifiedDate. For example, curServerDate 1,000,000 and
                        // modifiedDate 400,000 give 600,000 ms, which shows as 10 minutes after
                        // integer division.
                        val serverTimeDiff = System.currentTimeMillis() - data.curServerDate
                        val passTime = System.currentTimeMillis() - data.modifiedDate - serverTimeDiff
                        view!!.findViewById<TextView>(R.id.tvTip2).text = "装货已用时："+passTime/1000/60+"分钟"
                    }
                    40, 50 -> {
                        view!!.findViewById<RelativeLayout>(R.id.flDriver).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llPay).visibility = View.VISIBLE
                        val serverTimeDiff = System.currentTimeMillis() - data.curServerDate
                        val passTime = System.currentTimeMillis() - data.modifiedDate - serverTimeDiff
                        view!!.findViewById<TextView>(R.id.tvStatus).text = Html.fromHtml("配送中<font color=#FFAAAAAA>（已用时"+passTime/1000/60+"分钟）</font>")
                        view!!.findViewById<TextView>(R.id.tvPayTotal).text = MoneyFormatter.formatMoney(data.paymentAmount)
                        view!!.findViewById<TextView>(R.id.tvStartPrice).text = "¥"+MoneyFormatter.formatMoney(data.startAmount)
                        view!!.findViewById<LinearLayout>(R.id.llLoadingFee).visibility = View.GONE
                        // The loading fee row appears only for a positive amount. Zero or a
                        // negative amount keeps it hidden.
                        if (data.loadingAmount > 0) {
                            view!!.findViewById<LinearLayout>(R.id.llLoadingFee).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tvLoadingFee).text = "¥"+MoneyFormatter.formatMoney(data.loadingAmount)
                        }
                        view!!.findViewById<LinearLayout>(R.id.llTicket).visibility = View.GONE
                        // The discount is added to 0.0 so it becomes a Double before formatting.
                        if (data.discount > 0) {
                            view!!.findViewById<LinearLayout>(R.id.llTicket).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.tvTicketPrice).text = "-¥"+MoneyFormatter.formatMoney((0.0 + data.discount))
                        }
                        // A paymentStatus of 20 shows the paid panel. Every other value shows the
                        // unpaid panel.
                        if (data.paymentStatus == 20) {
                            view!!.findViewById<LinearLayout>(R.id.llHasPay).visibility = View.VISIBLE
                            view!!.findViewById<LinearLayout>(R.id.llNotPay).visibility = View.GONE
                        } else {
                            view!!.findViewById<LinearLayout>(R.id.llHasPay).visibility = View.GONE
                            view!!.findViewById<LinearLayout>(R.id.llNotPay).visibility = View.VISIBLE
                        }
                    }
                    60 -> {
                        view!!.findViewById<TextView>(R.id.tvStatus).text = "货物已送达"
                        view!!.findViewById<RelativeLayout>(R.id.flDriver).visibility = View.VISIBLE
                        view!!.findViewById<LinearLayout>(R.id.llFinish).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvFinishTotal).text = MoneyFormatter.formatMoney(data.paymentAmount)
                        val serverTimeDiff = System.currentTimeMillis() - data.curServerDate
                        // The total time is modifiedDate minus the order time. The order time is
                        // parsed in the device's default time zone, and SimpleDateFormat.parse
                        // throws ParseException if logisticsOrderTime does not match the pattern.
                        val passTime = data.modifiedDate - SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(data.logisticsOrderTime).time
                        view!!.findViewById<TextView>(R.id.tvAllTime).text = (passTime / 1000 / 60).toString()+"分钟"
                        view!!.findViewById<TextView>(R.id.tvAllDistance).text = data.actualMileage.toString()+"公里"
                        view!!.findViewById<TextView>(R.id.tvFinishPackTime).text = data.loadingTime.toString()+"分钟"
                        view!!.findViewById<TextView>(R.id.tvFinishCarryTime).text = data.transitTime.toString()+"分钟"
                        view!!.findViewById<TextView>(R.id.tvFinishPackCount).text = data.clothsAmount.toString()+"条"
                    }
                    -10 -> {
                        view!!.findViewById<TextView>(R.id.tvStatus).text = "已取消"
                        view!!.findViewById<LinearLayout>(R.id.llCancel).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvCancelTime).text = SimpleDateFormat("yyyy年MM月dd日  HH:mm").format(DateFormatter.toDate(data.modifiedDate))
                    }
                }

                // The driver block is filled only when the status branch made flDriver visible,
                // which happens for statuses 20 to 60.
                if (view!!.findViewById<RelativeLayout>(R.id.flDriver).visibility == View.VISIBLE) {
                    view!!.findViewById<TextView>(R.id.tvDriverName).text = data.driverName
                    view!!.findViewById<TextView>(R.id.tvCarNum).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.tvCarNum).text = data.vehiclePlateNo
                    if (TextUtils.isEmpty(data.vehiclePlateNo)) {
                        view!!.findViewById<TextView>(R.id.tvCarNum).visibility = View.GONE
                    }
                    if (!TextUtils.isEmpty(data.driverIcon)) {
                        ImageLoader.getInstance().displayImage(data.driverIcon, view!!.findViewById<CircleImageView>(R.id.ivHead))
                    }
                }

                // Track lookup runs for statuses 10 up to 59, so it stops for finished, cancelled
                // and unknown statuses.
                if (data.status >= 10 && data.status < 60) {
                    // At status 20 the placeholder is written only when tvTip2 does not already
                    // hold a wait estimate. This keeps each poll from overwriting the last
                    // computed distance with the placeholder.
                    if (data.status==20&&(TextUtils.isEmpty(view!!.findViewById<TextView>(R.id.tvTip2).text) || !view!!.findViewById<TextView>(R.id.tvTip2).text.toString().contains("预计等待时间"))) {
                        view!!.findViewById<TextView>(R.id.tvTip1).text = "距离起点：计算中"
                        view!!.findViewById<TextView>(R.id.tvTip2).text = "预计等待时间：计算中"
                    }

                    // The window covers the last 12 hours: 1000*60*60*12 is 43,200,000 ms, which
                    // still fits in an Int.
                    LogisticsTrackFragment.queryHistoryTrack(this@CircleOrderDetailFragment, data.driverId.toString(), System.currentTimeMillis()-1000*60*60*12, System.currentTimeMillis(), object: ResultCallback2<List<LatLng>>(){
                        override fun onResult(error: String?, data: List<LatLng>?) {
                            if (data == null || data.size <= 0) {
                                return
                            }
                            // At most the first 10 points are averaged. With 3 points, size
                            // becomes 3, so the average divides by the real count.
                            var list = data!!.take(10)
                            var size = 10
                            if (list.size != size) {
                                size = list.size
                            }
                            // reduce would throw on an empty list, but the early return above
                            // guarantees at least one point.
                            val avgx = list.map { it.longitude }.reduce { sum, x -> sum + x}/size
                            val avgy = list.map { it.latitude }.reduce { sum, y -> sum + y}/size

                            // This reads order, the latest stored response, rather than the outer
                            // data, which the callback parameter shadows here.
                            if (order!!.status == 20) {
                                // LatLng takes latitude first, so senderY is passed as latitude
                                // and senderX as longitude, matching drawRoute.
                                val distance:Int = MapRouteHelper.calculateDistance(LatLng(order!!.senderY, order!!.senderX), LatLng(avgy, avgx)).toInt()
                                view!!.findViewById<TextView>(R.id.tvTip1).text = "距离起点：" + distance + "米"
                                // For example, a distance of 500 gives 500/166 = 3, plus 1, so 4
                                // minutes. The +1 keeps the estimate above zero for short
                                // distances.
                                view!!.findViewById<TextView>(R.id.tvTip2).text = "预计等待时间：" + (distance/166+1) + "分钟" // roughly 166 metres per minute
                            }
                            if (activity is CircleOrderActivity) {
                                var activity = activity as CircleOrderActivity

                                val option = MarkerOptions()
                                        .position(LatLng(avgy, avgx))
                                        .icon(BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_car))

                                if (carOverlay != null) {
                                    carOverlay!!.remove()
                                }
                                carOverlay = activity.map!!.addOverlay(option)
                            }
                        }

                    })
                }
            }

            override fun onResult(error: String?, data: LogisticsOrderEntity?) {
                // Cleared on every result, success or error, so the next poll can fetch again.
                requesting = false
                super.onResult(error, data)
            }
        })
    }

    /**
     * Route planning happens once per fragment instance. Under a host of another type, routeDrawn
     * stays false and the check repeats on every response.
     */
    private fun drawRoute() {
        if (routeDrawn) {
            return
        }

        if (activity is CircleOrderActivity) {
            var activity = activity as CircleOrderActivity
            activity.planRoute(LatLng(order!!.senderY, order!!.senderX), LatLng(order!!.receiverY, order!!.receiverX))

            routeDrawn = true
        }
    }

    val cancelListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // The dialog gets the current order's id, status and paymentStatus. It throws if no
            // order has loaded yet.
            actionDialog = CancelReasonDialog(context!!, order!!.id, order!!.status, order!!.paymentStatus)
            actionDialog!!.show()
            actionDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    // Reloads on any dismissal, whatever the outcome, so the status panels reflect
                    // a cancel at once.
                    loadOrder()
                }
            })
        }
    }

    private fun stopTimer() {
        if (timer != null) {
            timer!!.cancel()
            // purge drops the cancelled tasks. Nulling the field lets a later startCallTimer
            // create a fresh timer.
            timer!!.purge()
            timer = null
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.getDefault().unregister(this)

        stopTimer()
    }

    /**
     * Timer(true) runs on a daemon thread. Each tick sends an empty message to the Handler, which
     * formats the elapsed time on the thread that created it. The no-argument Handler binds to the
     * looper of the thread running startCallTimer.
     */
    private fun startCallTimer(modifiedDate: Long, curServerDate: Long) {
        if (timer == null) {
            timer = Timer(true)
            // offset between the device clock and the server clock
            var serverTimeDiff = System.currentTimeMillis() - curServerDate
            val updateTask = object : TimerTask() {
                private val handler = object : Handler() {
                    override fun handleMessage(msg: Message) {
                        var passTime = System.currentTimeMillis() - modifiedDate - serverTimeDiff
                        // Long division makes each rounding a no-op. For example, passTime
                        // 3,725,000 gives h 1, m 2, s 5, shown as 01:02:05.
                        var h = Math.round((passTime/(60*60*1000)).toFloat())
                        var m = Math.round(((passTime - h*60*60*1000)/(60*1000)).toFloat())
                        var s = Math.round(((passTime - h*60*60*1000 - m*60*1000)/1000).toFloat())

                        // Ticks can arrive after the view is gone, so the text is written only
                        // while tvCallTime still exists.
                        if (view?.findViewById<TextView>(R.id.tvCallTime) != null) {
                            view!!.findViewById<TextView>(R.id.tvCallTime).text = ""+(if (h > 9) h else "0"+h)+":"+(if (m > 9) m else "0"+m)+":"+(if (s > 9) s else "0"+s)
                        }
                    }
                }

                override fun run() {
                    handler.sendEmptyMessage(0)
                }
            }

            // Starts with no delay, then repeats every 1000 ms until stopTimer cancels it.
            timer!!.schedule(updateTask, 0, 1000)
        }
    }

    /**
     * Under EventBus's onEventMainThread convention, this runs on the main thread. Any instance of
     * this class matches the sender name, not just the one that started the payment.
     */
    fun onEventMainThread(event: PayWayFragment.PayResultEvent) {
        if (event.senderName == this.javaClass.name) {
            ProgressDialog.show(context!!)
            // Set before loadOrder. If a request is already in flight, loadOrder returns, and that
            // request's success clears the flag and dismisses the spinner.
            reloadAfterPay = true
            loadOrder()
        }
    }
}
