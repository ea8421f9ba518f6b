/*
 * Shows one express order and lets the user cancel it. The order comes in through the secondary
 * constructor and is also stored as JSON in the arguments, so that onCreate can rebuild it after
 * the system re-creates the fragment. onViewCreated binds that copy at once, then loadOrder
 * fetches a fresh copy by id and binds it again. Cancelling needs a confirmation, and a true
 * answer from cancelExpressOrder leaves the screen. The companion's loadOrder and bindSummary are
 * also called by the other express screens.
 */
package com.torravex.ui.Express

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.DateFormatter
import com.quasalix.core.util.MoneyFormatter
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ExpressOrderEntity
import java.text.SimpleDateFormat

/**
 * An express order waiting for the courier (status 10): its details, fetched again by id, and
 * the only place an order can still be cancelled.
 */
@SuppressLint("ValidFragment")
class ExpressOrderFragment() : CommonFragment() {
    /**
     * Set by the secondary constructor, or in onCreate from the arguments JSON; it must be set
     * before onViewCreated reads it.
     */
    private lateinit var order: ExpressOrderEntity

    constructor(order: ExpressOrderEntity) : this() {
        this.order = order
        // The system re-creates a fragment through the no-argument constructor, so the JSON in the
        // arguments is the only copy that survives.
        arguments = Bundle().apply { putString(orderKey, Gson().toJson(order)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::order.isInitialized) order = Gson().fromJson(arguments!!.getString(orderKey), ExpressOrderEntity::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.express_order, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "订单详情"
        // Bound twice: first with the copy passed in, so the screen is filled at once, and again
        // when loadOrder returns.
        bindSummary(view, order)
        findView<View>(R.id.btnCancel).setOnClickListener {
            // Only index 1 from the dialog leads to cancel(); any other index leaves the order as
            // it is.
            ConfirmDialog(context!!).setMessage("确定取消该订单吗？").setOnConfirmListener(ConfirmDialog.OnConfirmListener { index ->
                if (index == 1) cancel()
            }).show()
        }
        // The field is replaced as well, so later reads of order see the fetched copy.
        loadOrder(order.id) { order = it; bindSummary(view, it) }
    }

    private fun cancel() {
        // The progress dialog is dismissed in the callback whatever the outcome.
        ProgressDialog.manager.show(context!!)
        HsbApplication.instance.logisticsManager.cancelExpressOrder(order.id, object : ResultCallback2<Boolean>() {
            override fun onResult(error: String?, data: Boolean?) {
                ProgressDialog.dismiss()
                // An error is shown and wins over data; no error with a null or false result just
                // closes the progress dialog.
                if (!TextUtils.isEmpty(error)) {
                    Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                } else if (data == true) {
                    Toast.makeText(BaseActivity.currentActivity, "订单已取消", Toast.LENGTH_SHORT).show()
                    // Only a true result leaves the screen.
                    BaseActivity.currentActivity.handleBackPress()
                }
            }
        })
    }

    companion object {
        private const val orderKey = "ExpressOrderFragmentOrderKey"

        /** Fetches the order again, since the list's copy may be older; errors are shown. */
        fun loadOrder(id: Int, onLoaded: (ExpressOrderEntity) -> Unit) {
            HsbApplication.instance.logisticsManager.getExpressOrder(id, object : ResultCallback2<ExpressOrderEntity>() {
                override fun onResult(error: String?, data: ExpressOrderEntity?) {
                    // onLoaded runs only with non-null data and an empty error; otherwise the
                    // error text is toasted, even when it is empty.
                    if (!TextUtils.isEmpty(error) || data == null) {
                        Toast.makeText(BaseActivity.currentActivity, error, Toast.LENGTH_SHORT).show()
                    } else {
                        onLoaded(data)
                    }
                }
            })
        }

        /** Fills the rows of express_order_summary, which every order screen includes. */
        fun bindSummary(view: View, order: ExpressOrderEntity) {
            fun text(id: Int, value: String?) {
                // Every id passed here must exist in view, otherwise findViewById returns null and
                // the assignment fails.
                view.findViewById<TextView>(id).text = value
            }
            text(R.id.tvOrderNo, order.id.toString())
            // expressOrderTime goes through DateFormatter.toDate and is shown as year-month-day
            // with 24-hour time to the second.
            text(R.id.tvTime, SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(DateFormatter.toDate(order.expressOrderTime)))
            text(R.id.tvSender, order.senderAddress)
            // A null contact or phone shows as empty, with two spaces between them.
            text(R.id.tvReceiver, (order.receiverContact ?: "") + "  " + (order.receiverPhone ?: ""))
            text(R.id.tvReceiverAddress, order.receiverAddress)
            // For example goodsDesc "书" and goodsAmount 3 show as "书 × 3".
            text(R.id.tvGoods, (order.goodsDesc ?: "") + " × " + order.goodsAmount)
            text(R.id.tvServiceType, order.serviceTypeName)
            // paymentType 1 means the sender pays; every other value is shown as pay on arrival.
            text(R.id.tvPayType, if (order.paymentType == 1) "寄付" else "到付")
            // A fee of zero or less shows as not insured.
            text(R.id.tvInsurance, if (order.insuranceFee > 0) "￥" + MoneyFormatter.formatMoney(order.insuranceFee) else "未投保")
            val codRow = view.findViewById<View>(R.id.llCod)
            // The row is hidden unless codAmount is above zero, but its text is still set below.
            codRow.visibility = if (order.codAmount > 0) View.VISIBLE else View.GONE
            text(R.id.tvCod, "￥" + MoneyFormatter.formatMoney(order.codAmount))
            // Tapping the collection row opens ExpressCollectionInfoFragment for this order.
            codRow.setOnClickListener { CommonActivity.showFragment(ExpressCollectionInfoFragment(order)) }
        }
    }
}
