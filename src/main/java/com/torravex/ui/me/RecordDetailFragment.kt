/*
 * Shows the detail of one record: onViewCreated shows a progress dialog and asks meManager for the
 * detail using the type stored in the arguments. detailCallback then fills the me_record_detail
 * layout, adjusting labels and row visibility by the record's type and sign by its direction. It
 * also adds one StepView entry per flow step. The constructor taking a type must be used, because
 * the type getter reads it back from the arguments.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.DateFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.RecordDetailEntity
import com.torravex.ui.widget.StepView
import java.text.SimpleDateFormat

@SuppressLint("ValidFragment")
class RecordDetailFragment() : CommonFragment() {
    /**
     * Read on each access; requires arguments to be set, or the !! throws.
     */
    private val type: Int get() = arguments!!.getInt(typeKey)

    /**
     * Storing type in arguments lets it survive the system recreating the fragment through the
     * no-arg constructor.
     */
    constructor(type: Int) : this() {
        arguments = Bundle().apply { putInt(typeKey, type) }
    }

    /**
     * Fills the layout from the response; the blocks run in order, so the type 2/9/11–14 block
     * near the end overrides labels set earlier.
     */
    private val detailCallback = object : RefreshResultCallback<RecordDetailEntity>() {
        override fun onSuccess(data: RecordDetailEntity?) {
            ProgressDialog.dismiss()
            // The dialog is dismissed first so it does not stay on screen when the view is already
            // gone.
            if (view == null) return
            // Type 1 shows payment labels and the money row; type 3 shows withdrawal labels and
            // hides it; other types keep the layout's defaults here.
            if (data!!.type == 1) {
                view!!.findViewById<TextView>(R.id.tvLabel1).text = "支付时间"
                view!!.findViewById<TextView>(R.id.tvLabel2).text = "货物订单"
                view!!.findViewById<TextView>(R.id.tvLabel3).text = "支付单号"
                view!!.findViewById<TextView>(R.id.tvValue2).text = data.memberOrderNo
                if (data.memberOrderId > 0) {
                    view!!.findViewById<FrameLayout>(R.id.item2).setOnClickListener {
                    }
                }
                view!!.findViewById<FrameLayout>(R.id.flMoney).visibility = View.VISIBLE
                view!!.findViewById<TextView>(R.id.tvMoney).text = "¥ ${data.amount}"
            } else if (data.type == 3) {
                view!!.findViewById<TextView>(R.id.tvLabel1).text = "提现申请时间"
                view!!.findViewById<TextView>(R.id.tvLabel2).text = "提现到"
                view!!.findViewById<TextView>(R.id.tvLabel3).text = "提现单号"
                view!!.findViewById<TextView>(R.id.tvValue2).text = data.bankCard
                view!!.findViewById<FrameLayout>(R.id.flMoney).visibility = View.GONE
            }
            // Fee, time, order number, name and total are filled for every type.
            view!!.findViewById<TextView>(R.id.tvFee).text = "¥ ${data.fee}"
            view!!.findViewById<TextView>(R.id.tvValue1).text =
                SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DateFormatter.toDate(data.createDate))
            view!!.findViewById<TextView>(R.id.tvValue3).text = data.orderNo
            view!!.findViewById<TextView>(R.id.tvName).text = data.name
            // Direction 1 is shown as income; any other value gets a minus sign. For example,
            // total 5 with direction 2 shows "-5".
            if (data.direction == 1) {
                view!!.findViewById<TextView>(R.id.tvPayTotal).text = "+${data.total}"
            } else {
                view!!.findViewById<TextView>(R.id.tvPayTotal).text = "-${data.total}"
            }
            // Each flow step adds one StepView item: shown steps pass their date and true, and the
            // others pass null for both.
            data.statFlowVos!!.forEach {
                if (it.isShow) {
                    view!!.findViewById<StepView>(R.id.stepView).addItem(
                        it.name!!,
                        DateFormatter.toDate(it.createDate),
                        true
                    )
                } else {
                    view!!.findViewById<StepView>(R.id.stepView).addItem(
                        it.name!!,
                        null,
                        null
                    )
                }
            }
            // These types hide the fee row and reuse the money title and value for the
            // description, then relabel rows 1–3.
            if (data.type == 2 || data.type == 9 || data.type == 11 || data.type == 12 || data.type == 13 || data.type == 14) {
                view!!.findViewById<FrameLayout>(R.id.flFee).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.tvMoneyTitle).text = "交易描述"
                view!!.findViewById<TextView>(R.id.tvMoney).text = data.description
                // This local `type` shadows the fragment's `type` and holds only the income or
                // expense label.
                val type = if (data.direction == 1) {
                    "收入"
                } else {
                    "支出"
                }
                view!!.findViewById<TextView>(R.id.tvLabel1).text = "记账时间"
                view!!.findViewById<TextView>(R.id.tvLabel3).text = "业务单号"
                view!!.findViewById<TextView>(R.id.tvLabel2).text = "入账类型"
                view!!.findViewById<TextView>(R.id.tvValue2).text = type
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false, since the fragment manager attaches the returned view.
        return inflater.inflate(R.layout.me_record_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "记录详情"
        // Shown before the request; detailCallback's onSuccess dismisses it.
        ProgressDialog.show(context!!)
        // The fragment's stored type is sent as the request parameter; the response arrives in
        // detailCallback.
        HsbApplication.instance.meManager.getRecordDetail(type, detailCallback)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Bundle key under which the constructor stores type and the getter reads it.
         */
        private const val typeKey = "RecordDetailFragmentTypeKey"
    }
}
