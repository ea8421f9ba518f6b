/*
 * Fetches one city-logistics order by the Int id stored in the arguments, then fills the layout
 * and wires each button from that result. onViewCreated registers on EventBus and calls loadOrder.
 * loadOrder's callback stores the order and hands it to bind, which sets every text and builds
 * every click handler from the order it was given. Dismissing the cancel dialog calls loadOrder
 * again, and so does a PayResultEvent carrying this class's name, so each change rebuilds the page
 * from a fresh fetch instead of patching it. The EventBus registration lasts until onDestroy.
 */
package com.torravex.ui.logistics

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.baidu.mapapi.model.LatLng
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.util.MoneyFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.LogisticsOrderEntity
import com.torravex.model.PayMethodDataEntity
import com.torravex.ui.logistics.baidu.OverlayFragment
import com.torravex.ui.logistics.track.LogisticsLocationFragment
import com.torravex.ui.logistics.track.LogisticsTrackFragment
import com.torravex.ui.me.PayWayFragment
import de.greenrobot.event.EventBus

/**
 * One city-logistics order (argument orderIdKey): its status, route, goods, driver and amount,
 * with the fee breakdown, the vehicle's position and track, cancel and pay.
 */
class OrderLogisticsDetailFragment : CommonFragment() {
    companion object {
        /**
         * Argument key under which the order id is stored as an Int. loadOrder reads it with
         * getInt, and the arguments must be set or the !! throws.
         */
        val orderIdKey = "OrderLogisticsDetailFragmentOrderIdKey"
    }

    /**
     * Holds the last order delivered by loadOrder; bind works from its parameter rather than from
     * this field.
     */
    private var order: LogisticsOrderEntity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_order_detail, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "订单详情"
        EventBus.getDefault().register(this)
        loadOrder()
    }

    private fun loadOrder() {
        // Every call fetches the order anew. A result that arrives after the view is destroyed is
        // dropped, because bind dereferences view!!. A null result leaves the page as it was.
        HsbApplication.instance.logisticsManager.getLogisticsOrder(arguments!!.getInt(orderIdKey),
                object : RefreshResultCallback<LogisticsOrderEntity>() {
                    override fun onSuccess(data: LogisticsOrderEntity?) {
                        if (!isViewDestroyed && data != null) {
                            order = data
                            bind(data)
                        }
                    }
                })
    }

    /**
     * text and show both need the view to exist, which is why loadOrder checks isViewDestroyed
     * before calling bind.
     */
    private fun text(id: Int): TextView = view!!.findViewById(id)

    /**
     * Returns the view so the caller can chain setOnClickListener; a hidden (GONE) button still
     * gets its listener, it just cannot be tapped.
     */
    private fun show(id: Int, visible: Boolean): View {
        val v = view!!.findViewById<View>(id)
        v.visibility = if (visible) View.VISIBLE else View.GONE
        return v
    }

    private fun bind(o: LogisticsOrderEntity) {
        text(R.id.tvStatus).text = statusText(o)
        text(R.id.tvOrderNum).text = "订单号  " + o.logisticsOrderNum
        text(R.id.tvOrderTime).text = "下单  " + o.logisticsOrderTime
        text(R.id.tvSender).text = "${o.senderAddressName}\n${o.senderSiteName}  ${o.senderStreet}\n${o.senderContact}  ${o.senderPhone}"
        text(R.id.tvReceiver).text = "${o.receiverAddressName}\n${o.receiverSiteName}  ${o.receiverStreet}\n${o.receiverContact}  ${o.receiverPhone}"
        text(R.id.tvSender).setOnClickListener {
            // OverlayFragment takes latitude before longitude, and the Y fields hold latitude, so
            // Y is passed ahead of X.
            CommonActivity.fragmentHelper.showFragment(OverlayFragment("起点", o.senderY, o.senderX))
        }
        text(R.id.tvReceiver).setOnClickListener {
            CommonActivity.fragmentHelper.showFragment(OverlayFragment("终点", o.receiverY, o.receiverX))
        }
        val halfways = view!!.findViewById<LinearLayout>(R.id.llHalfways)
        // bind runs again after every reload, so the old halfway rows are cleared first or they
        // would pile up.
        halfways.removeAllViews()
        // A null halfway list adds no rows.
        o.listOfHalfwayAddress?.forEach {
            val row = View.inflate(context, R.layout.logistics_order_halfways_item, null)
            row.findViewById<TextView>(R.id.tvMorePoint).text = it.addressName
            row.findViewById<TextView>(R.id.tvMorePointStree).text = it.siteName + "  " + it.street
            halfways.addView(row)
        }
        text(R.id.tvGoods).text = "${o.goodsDesc}  ${o.clothsAmount}件"
        text(R.id.tvCarType).text = o.carTypeName
        // A null list of extra services shows an empty line; a list ["A","B"] shows A,B.
        text(R.id.tvServices).text = o.additionalRequests?.joinToString(",") ?: ""
        show(R.id.tvBookTime, o.isBooking)
        // The text is set even when the line is hidden because isBooking is false.
        text(R.id.tvBookTime).text = "预约时间  " + o.bookingTime

        // The driver block appears once a driver name is present; the dial button is wired either
        // way.
        show(R.id.llDriver, !TextUtils.isEmpty(o.driverName))
        text(R.id.tvDriver).text = o.driverName
        text(R.id.tvCarNum).text = o.vehiclePlateNo
        view!!.findViewById<View>(R.id.btnPhone).setOnClickListener {
            startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + o.driverPhone)))
        }

        // Until the order is done it shows what the orders list shows (freight plus premium); a
        // receiver-pays order labels it an estimate.
        val finished = o.status == 50 || o.status == 60
        // The label reads 预计金额 only for paymentType 2 before status 60. For example, paymentType 2
        // at status 50 still shows the estimate label, while the amount below has already switched
        // to actualAmount.
        text(R.id.tvAmountName).text = if (o.paymentType == 2 && o.status != 60) "预计金额" else "订单金额"
        // finished covers statuses 50 and 60, so status 40 shows paymentAmount and status 50 shows
        // actualAmount.
        text(R.id.tvAmount).text = "¥" + MoneyFormatter.formatMoney(if (finished) o.actualAmount else o.paymentAmount)
        view!!.findViewById<View>(R.id.btnFee).setOnClickListener {
            CommonActivity.fragmentHelper.showFragment(OrderLogisticsFreeDeclareFragment(o, 0))
        }

        // Live position is offered for statuses 20, 30 and 40 and centres on the sender and
        // receiver points plus the driver id.
        show(R.id.btnLocation, o.status in 20..40).setOnClickListener {
            CommonActivity.fragmentHelper.showFragment(LogisticsLocationFragment(LatLng(o.senderY, o.senderX),
                    LatLng(o.receiverY, o.receiverX), o.driverId.toString()))
        }
        show(R.id.btnTrack, o.status >= 40 && o.deliveryStartTime > 0).setOnClickListener {
            // An order still in transit has deliveryEndTime 0, so its track runs from
            // deliveryStartTime up to the current time.
            val end = if (o.deliveryEndTime > 0) o.deliveryEndTime else System.currentTimeMillis()
            CommonActivity.fragmentHelper.showFragment(LogisticsTrackFragment(o.deliveryStartTime, end, o.driverId.toString()))
        }
        // Cancel is offered for statuses 10 to 30. Whatever the dialog does, dismissing it reloads
        // the order so the status and buttons follow the server.
        show(R.id.btnCancel, o.status in 10..30).setOnClickListener {
            val dialog = CancelReasonDialog(context!!, o.id, o.status, o.paymentStatus)
            dialog.setOnDismissListener { loadOrder() }
            dialog.show()
        }
        // Pay shows for statuses 10 to 50 when paymentStatus is not 20 and either paymentType is 1
        // or insuranceStatus is 1. The amount shown is paymentAmount for type 1 and
        // insuranceAmount otherwise, so a type 2 order with insurance pays only insuranceAmount
        // here.
        show(R.id.btnPay, o.status in 10..50 && o.paymentStatus != 20 && (o.paymentType == 1 || o.insuranceStatus == 1)).setOnClickListener {
            PayWayFragment.startPaymentWithSender(context!!, o.id, "物流运费", "物流运费 " + (if (o.paymentType == 1) o.paymentAmount else o.insuranceAmount),
                    PayMethodDataEntity.PaymentType.INSTANCE.getZPT(), this.javaClass.name)
        }
    }

    private fun statusText(o: LogisticsOrderEntity): String = when (o.status) {
        -10 -> "已取消"
        // Uses the same condition as the pay button, so status 10 reads 待支付 exactly when Pay is
        // visible, and 正在寻找司机 otherwise.
        10 -> if (o.paymentStatus != 20 && (o.paymentType == 1 || o.insuranceStatus == 1)) "待支付" else "正在寻找司机"
        20 -> "已有司机接单"
        30 -> "正在装货"
        40 -> "运送中"
        // At status 50 a receiver-pays order (paymentType 2) says the goods arrived but the other
        // party has not paid.
        50 -> if (o.paymentType == 2) "货已送达，对方未付款" else "已送达目的地"
        60 -> "已完成"
        else -> ""
    }

    fun onEventMainThread(event: PayWayFragment.PayResultEvent) {
        // Only results whose sender is this class trigger a reload, and the reload happens whether
        // the payment succeeded or failed.
        if (event.senderName == this.javaClass.name) {
            loadOrder()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
