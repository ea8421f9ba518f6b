/*
 * Shows the freight for an express order and lets the sender pay it. The passed order is bound at
 * once, then reload fetches a fresh copy through ExpressOrderFragment.loadOrder and binds again.
 * The pay button sends the order id and paymentAmount to the cashier through
 * PayWayFragment.startPaymentWithSender. The fragment is on the EventBus from onCreate to
 * onDestroy, so a successful PayResultEvent triggers another reload that shows the order as paid.
 */
package com.torravex.ui.Express

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.gson.Gson
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.MoneyFormatter
import com.torravex.R
import com.torravex.model.ExpressOrderEntity
import com.torravex.model.PayMethodDataEntity
import com.torravex.ui.me.PayWayFragment
import de.greenrobot.event.EventBus

/**
 * An express order whose freight is not settled: picked up and waiting to be weighed (status 20),
 * or weighed and, when the sender pays (paymentType 1), not yet paid. The sender pays the freight
 * with the insurance fee here, through the cashier.
 */
@SuppressLint("ValidFragment")
class ExpressUnKnowFreightFragment() : CommonFragment() {
    private lateinit var order: ExpressOrderEntity

    constructor(order: ExpressOrderEntity) : this() {
        this.order = order
        arguments = Bundle().apply { putString(orderKey, Gson().toJson(order)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::order.isInitialized) order = Gson().fromJson(arguments!!.getString(orderKey), ExpressOrderEntity::class.java)
        // Registered for the fragment's whole life, so events can arrive while the view is gone;
        // reload checks isViewDestroyed for that reason.
        EventBus.getDefault().register(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.express_unknow_freight, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "运费详情"
        bind()
        findView<View>(R.id.btnPay).setOnClickListener {
            // The amount shown to the cashier is paymentAmount, and this class's name is sent
            // along as the sender.
            PayWayFragment.startPaymentWithSender(context!!, order.id, "小件快跑运费",
                    "小件快跑运费 ￥" + MoneyFormatter.formatMoney(order.paymentAmount),
                    PayMethodDataEntity.PaymentType.INSTANCE.getEXPRESS(), javaClass.name)
        }
        reload()
    }

    private fun reload() {
        ExpressOrderFragment.loadOrder(order.id) {
            order = it
            // The fetched order is always kept, but it is only bound while the view still exists.
            if (!isViewDestroyed) bind()
        }
    }

    private fun bind() {
        ExpressOrderFragment.bindSummary(view!!, order)
        // Only status 20 counts as not weighed; every other status is treated as weighed.
        val weighed = order.status != 20
        findView<TextView>(R.id.tvFreight).text = if (weighed) "￥" + MoneyFormatter.formatMoney(order.freightAmount) else "运费待确认"
        findView<TextView>(R.id.tvPayAmount).text = if (weighed) "￥" + MoneyFormatter.formatMoney(order.paymentAmount) else "--"
        // The cases are checked in order. For example, status 30 with paymentType 2 shows pay on
        // arrival whatever paymentStatus is.
        findView<TextView>(R.id.tvTips).text = when {
            !weighed -> "快递员已揽件，称重后确认运费"
            order.paymentType != 1 -> "运费由收件人到付"
            order.paymentStatus == 0 -> "请支付运费，支付后安排配送"
            else -> "运费已支付，等待配送"
        }
        // The button shows only when the order is weighed, the sender pays (paymentType 1) and
        // paymentStatus is 0, which matches the "please pay" tip.
        findView<View>(R.id.btnPay).visibility = if (weighed && order.paymentType == 1 && order.paymentStatus == 0) View.VISIBLE else View.GONE
    }

    /** The cashier's answer: a finished payment shows the order as paid. */
    fun onEventMainThread(event: PayWayFragment.PayResultEvent) {
        // A failed payment leaves the screen as it is.
        if (event.isSuccess) reload()
    }

    companion object {
        private const val orderKey = "ExpressUnKnowFreightFragmentOrderKey"
    }
}
