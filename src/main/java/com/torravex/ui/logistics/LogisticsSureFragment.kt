/*
 * Shows the order built in LogisticsCreateFragment for confirmation and places it. The parameters
 * arrive through the constructor and are kept as JSON in the arguments so onCreate can rebuild
 * them. onViewCreated fills the summary, registers with the EventBus and asks the server for
 * costs. Closing PayTypeDialog updates paymentType and asks again. Submit needs costs, creates the
 * order, saves the parameters and sets fromCreateKey. When something is owed now it opens the
 * cashier and waits for its PayResultEvent; otherwise it finishes at once. Either way the hosting
 * activity is finished. The EventBus registration lasts until onDestroy.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MoneyFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.LogisticsCalculateEntity
import com.torravex.model.LogisticsOrderEntity
import com.torravex.model.LogisticsOrderParam
import com.torravex.model.PayMethodDataEntity
import com.torravex.ui.me.PayWayFragment
import de.greenrobot.event.EventBus

/**
 * Confirms the order LogisticsCreateFragment filled in: the route, goods and time, who pays
 * (PayTypeDialog), and the costs the server calculates. Submitting creates the order; what is
 * owed now goes to the cashier, and the booking screens close with fromCreateKey set, so the
 * Orders tab shows the logistics orders.
 */
@SuppressLint("ValidFragment")
class LogisticsSureFragment() : CommonFragment() {
    companion object {
        /** Set to true in HsbApplication.extras once an order has been created here. */
        val fromCreateKey = "LogisticsSureFragmentFromCreateKey"
        private const val paramKey = "LogisticsSureFragmentParamKey"
    }

    /**
     * Set by the secondary constructor, or rebuilt in onCreate from the arguments JSON.
     */
    private lateinit var param: LogisticsOrderParam

    constructor(param: LogisticsOrderParam) : this() {
        this.param = param
        arguments = Bundle().apply { putString(paramKey, Gson().toJson(param)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::param.isInitialized) param = Gson().fromJson(arguments!!.getString(paramKey), LogisticsOrderParam::class.java)
    }

    /**
     * Created on the first tap and reused afterwards, so it keeps the last pick.
     */
    private var payTypeDialog: PayTypeDialog? = null
    /**
     * Stays null until the first calculation answers; submit refuses to go on without it.
     */
    private var costs: LogisticsCalculateEntity? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_sure, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "确认订单"
        EventBus.getDefault().register(this)

        // Each stop adds its own line. For example, stops A and B give "从 X\n经 A\n经 B\n到 Y".
        val halfways = param.halfways?.joinToString("") { "\n经 " + it.addressName } ?: ""
        text(R.id.tvRoute).text = "从 ${param.senderAddressName}$halfways\n到 ${param.receiverAddressName}"
        text(R.id.tvGoods).text = "${param.goodsDesc}  ${param.clothsAmount}件"
        text(R.id.tvTime).text = if (param.isBooking) "预约 ${param.bookingTime}" else "现在用车"
        // A null service list shows empty, and a null name shows as an empty entry.
        text(R.id.tvServices).text = param.listOfAdditionalRequest?.joinToString(",") { it.name ?: "" } ?: ""
        val insurance = param.insuranceOrder
        // Coverage and premium show only when insuranceStatus is 1 and an insurance order exists.
        text(R.id.tvInsurance).text = if (param.insuranceStatus == 1 && insurance != null)
            "保额￥${MoneyFormatter.formatMoney(insurance.coverage)} 保费￥${MoneyFormatter.formatMoney(insurance.insuranceAmount)}"
        else "未投保"
        showPayType()

        view.findViewById<View>(R.id.btnPayType).setOnClickListener {
            if (payTypeDialog == null) {
                payTypeDialog = PayTypeDialog(context!!)
                // Runs on every close, even when the pick is unchanged, and then recalculates.
                payTypeDialog!!.setOnDismissListener {
                    param.paymentType = payTypeDialog!!.getPayType()
                    showPayType()
                    calculate()
                }
            }
            payTypeDialog!!.show()
        }
        view.findViewById<Button>(R.id.btnSubmit).setOnClickListener { submit() }
        calculate()
    }

    /**
     * Valid only while the view exists; callbacks check isViewDestroyed before calling it.
     */
    private fun text(id: Int): TextView = view!!.findViewById(id)

    private fun showPayType() {
        // 2 means the receiver pays; every other value means the sender pays.
        text(R.id.tvPayType).text = if (param.paymentType == 2) "收货方付款（到付）" else "发货方付款"
    }

    private fun calculate() {
        val insurance = param.insuranceOrder
        HsbApplication.instance.logisticsManager.calculateCosts(param.senderX, param.senderY, param.receiverX,
                param.receiverY, param.vehicleTypeId, param.paymentType, param.isBooking.toString(), param.bookingTime,
                param.couponCodeId, param.insuranceStatus == 1, insurance?.coverage ?: 0.0, param.startCityCode,
                param.endCityCode, param.type, param.clothsAmount, param.needLoading, param.halfways,
                object : RefreshResultCallback<LogisticsCalculateEntity>() {
                    override fun onSuccess(data: LogisticsCalculateEntity?) {
                        // An answer that arrives after the view is gone, or a null answer, leaves
                        // costs unchanged.
                        if (isViewDestroyed || data == null) return
                        costs = data
                        text(R.id.tvDistance).text = "约${data.dist}公里"
                        text(R.id.tvFreight).text = "￥" + MoneyFormatter.formatMoney(data.zptFreight)
                        // The night fee row shows only when the fee is above zero.
                        view!!.findViewById<View>(R.id.llNightFee).visibility = if (data.nightServiceFee > 0) View.VISIBLE else View.GONE
                        text(R.id.tvNightFee).text = "￥" + MoneyFormatter.formatMoney(data.nightServiceFee)
                        // The premium is added on the client. For example, amount 100 with premium
                        // 5 shows ￥105.
                        val premium = if (param.insuranceStatus == 1) insurance?.insuranceAmount ?: 0.0 else 0.0
                        text(R.id.tvAmount).text = "￥" + MoneyFormatter.formatMoney(data.amount + premium)
                    }
                })
    }

    private fun submit() {
        // Tapping before costs arrive starts a new calculation and places nothing.
        if (costs == null) {
            Toast.makeText(context, "正在计算费用，请稍候", Toast.LENGTH_SHORT).show()
            calculate()
            return
        }
        ProgressDialog.show(context!!)
        HsbApplication.instance.logisticsManager.createLogisticsOrder(param, object : RefreshResultCallback<LogisticsOrderEntity>() {
            override fun onSuccess(data: LogisticsOrderEntity?) {
                ProgressDialog.dismiss()
                // The parameters are saved and the flag is set only after the server has created
                // the order.
                HsbApplication.instance.logisticsManager.saveLastOrderParam(param)
                HsbApplication.instance.extras[fromCreateKey] = true
                // Something is owed now when the sender pays or the order is insured, unless
                // paymentStatus is 20. For example, paymentType 2 with insuranceStatus 1 opens the
                // cashier for the insurance amount alone.
                if (data != null && (data.paymentType == 1 || data.insuranceStatus == 1) && data.paymentStatus != 20) {
                    // The amount is added to the text unformatted: paymentAmount when the sender
                    // pays, otherwise insuranceAmount.
                    PayWayFragment.startPaymentWithSender(context!!, data.id, "物流运费", "物流运费 " + (if (data.paymentType == 1) data.paymentAmount else data.insuranceAmount),
                            PayMethodDataEntity.PaymentType.INSTANCE.getZPT(), this@LogisticsSureFragment.javaClass.name)
                } else {
                    finishCreate()
                }
            }
        })
    }

    /** The order stands, paid or not (an unpaid one waits in the Orders tab): the booking screens close. */
    private fun finishCreate() {
        Toast.makeText(context, "下单成功", Toast.LENGTH_SHORT).show()
        // Finishes the hosting activity, which closes the booking screens.
        activity?.finish()
    }

    fun onEventMainThread(event: PayWayFragment.PayResultEvent) {
        // Only cashier runs started by this class match; success and failure both finish, since an
        // unpaid order stays in the Orders tab.
        if (event.senderName == this.javaClass.name && !TextUtils.isEmpty(event.senderName)) {
            finishCreate()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The unregister pairs with the register in onViewCreated.
        EventBus.getDefault().unregister(this)
    }
}
