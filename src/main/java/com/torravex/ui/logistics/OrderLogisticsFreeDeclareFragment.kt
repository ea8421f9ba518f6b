/*
 * Shows one logistics order's fee breakdown. The secondary constructor keeps the order as JSON in
 * the arguments, and onCreate rebuilds it from there when the field is not yet set. onViewCreated
 * sets the title, then bindFeeDetails fills the rows from the order. Optional rows are hidden
 * first and shown only when their amount or flag applies.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.google.gson.Gson
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.MoneyFormatter
import com.torravex.R
import com.torravex.model.LogisticsOrderEntity

/**
 * The order and mode arrive through the constructor, which also keeps them in the arguments, so
 * they are restored if the system recreates this fragment.
 */
@SuppressLint("ValidFragment")
class OrderLogisticsFreeDeclareFragment() : CommonFragment() {
    private lateinit var order: LogisticsOrderEntity
    /**
     * Read from the arguments on every access, so it throws if the fragment has no arguments.
     */
    private val mode: Int get() = arguments!!.getInt(modeKey)

    /**
     * Serialising the whole order with Gson means every field it carries survives recreation, not
     * just the ones shown here.
     */
    constructor(order: LogisticsOrderEntity, mode: Int) : this() {
        this.order = order
        arguments = Bundle().apply {
            putString(orderKey, Gson().toJson(order))
            putInt(modeKey, mode)
        }
    }

    /**
     * Must finish before onViewCreated, because bindFeeDetails reads order and fails on an
     * uninitialised lateinit field.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::order.isInitialized) order = Gson().fromJson(arguments!!.getString(orderKey), LogisticsOrderEntity::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.logistics_order_freedeclare, null)
    }

    @SuppressLint("SetTextI18n")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = "费用明细"
        this.bindFeeDetails()
    }

    private fun bindFeeDetails() {
        view!!.findViewById<TextView>(R.id.tvPriceTotal).text = MoneyFormatter.formatMoney(order.paymentAmount)

        view!!.findViewById<FrameLayout>(R.id.flInsurance).visibility=View.GONE
        // This text is provisional: both branches of the status check below overwrite
        // tvFreightPrice, so paymentAmount only stays in tvPriceTotal.
        view!!.findViewById<TextView>(R.id.tvFreightPrice).text= "￥" + MoneyFormatter.formatMoney(order.paymentAmount) + "元"

        // The wait row appears only when loadingTime converts to a positive Int. The line then
        // shows both loading and waiting minutes.
        if (order.loadingTime.toInt() > 0) {
            view!!.findViewById<FrameLayout>(R.id.flWait).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvWait).text = "总" + order.loadingTime.toInt() + "分钟，超时" + order.waitingTime.toInt() + "分钟"
        } else {
            view!!.findViewById<FrameLayout>(R.id.flWait).visibility = View.GONE
        }

        //等待费
        if (order.waitingCost > 0) {
            view!!.findViewById<TextView>(R.id.tvWaitPrice).text= "￥" + MoneyFormatter.formatMoney(order.waitingCost) + "元"
        }else{
            view!!.findViewById<TextView>(R.id.tvWaitPrice).text= "￥"+MoneyFormatter.formatMoney(0.toDouble())+"元"
        }
        view!!.findViewById<TextView>(R.id.tvWaitPrice).visibility = View.VISIBLE

        view!!.findViewById<FrameLayout>(R.id.flDiscount).visibility=View.GONE
        if (order.discount > 0) {
            view!!.findViewById<TextView>(R.id.tvDiscountName).text = order.couponName
            // Adding 0.0 passes the discount to formatMoney as a Double. For example, a discount
            // of 5 gives "-￥" plus formatMoney(5.0) plus "元".
            view!!.findViewById<TextView>(R.id.tvDiscount).text= "-￥" + MoneyFormatter.formatMoney(order.discount + 0.0) + "元"
            view!!.findViewById<FrameLayout>(R.id.flDiscount).visibility = View.VISIBLE
        }

        //夜间费
        view!!.findViewById<FrameLayout>(R.id.flNightPrice).visibility=View.GONE
        if (order.nightServiceFee > 0) {
            view!!.findViewById<TextView>(R.id.tvNightPrice).text= "￥" + MoneyFormatter.formatMoney(order.nightServiceFee + 0.0) + "元"
            view!!.findViewById<FrameLayout>(R.id.flNightPrice).visibility = View.VISIBLE
        }

        // For status 50 or 60 the freight row shows actualAmount and tvPayType is left unchanged.
        // Any other status shows expectedAmount, and the label depends on paymentType.
        if (order.status == 50 || order.status == 60) {
            view!!.findViewById<TextView>(R.id.tvFeeName).text = "运        费"
            view!!.findViewById<TextView>(R.id.tvFreightPrice).text= "￥" + MoneyFormatter.formatMoney(order.actualAmount) + "元"
        } else {
            // Only paymentType 1 is read as the sender paying. Every other value, including
            // unknown ones, is shown as the receiver paying, with the label "预计运费".
            if (order.paymentType == 1) {
                view!!.findViewById<TextView>(R.id.tvPayType).text = "由发货方支付"
                view!!.findViewById<TextView>(R.id.tvFeeName).text = "运        费"
            } else {
                view!!.findViewById<TextView>(R.id.tvPayType).text = "由收货方支付"
                view!!.findViewById<TextView>(R.id.tvFeeName).text = "预计运费"
            }
            view!!.findViewById<TextView>(R.id.tvFreightPrice).text= "￥" + MoneyFormatter.formatMoney(order.expectedAmount) + "元"
        }

        view!!.findViewById<FrameLayout>(R.id.flInsurance).visibility=View.GONE
        // Only insuranceStatus 1 shows the row, with the coverage and the premium each formatted
        // with a "¥" prefix.
        if (order.insuranceStatus == 1) {
            view!!.findViewById<FrameLayout>(R.id.flInsurance).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.tvInsurance).text ="保额 ¥" +  MoneyFormatter.formatMoney(order.insuranceCoverage)
            view!!.findViewById<TextView>(R.id.tvInsurancePrice).text= "¥" +  MoneyFormatter.formatMoney(order.insuranceAmount)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Argument keys shared by the constructor, the mode getter and onCreate; changing one breaks
     * restoring fragments saved with the old key.
     */
    companion object {
        private const val orderKey = "OrderLogisticsFreeDeclareFragmentOrderKey"
        private const val modeKey = "OrderLogisticsFreeDeclareFragmentModeKey"
    }
}
