/*
 * A paged list of express orders for one order type, loaded ten per page through the logistics
 * manager with a LoadingListCallback tied to the loading layout. Each row shows the order time, a
 * status label and a tip line chosen from the status code (and from payment fields for status 25),
 * plus both addresses. A row click calls the companion's navigateTo, which opens a fragment chosen
 * from the status, payment type and payment status; because it sits in the companion, it can be
 * called without an adapter.
 */
package com.torravex.ui.Express

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.LoadingLayout
import com.quasalix.core.util.DateFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ExpressOrderEntity
import java.text.SimpleDateFormat

/**
 * oderType is passed unchanged to every listExpressOrders call.
 */
open class ExpressOrderAdapter(private val loadingLayout: LoadingLayout, private val oderType: Int) : BaseListAdapter<ExpressOrderEntity>() {

    init {
        // The page size here must match the 10 passed to listExpressOrders.
        enableLoadMore(10)

        // Sets the image and text used when no orders come back.
        loadingLayout.setNoneContent(R.mipmap.load_order, "暂无订单")
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return inflater.inflate(R.layout.express_order_item, null)
    }

    override fun loadPage(page: Int, callBack: (List<ExpressOrderEntity>?) -> Unit) {
        // The page index from the base adapter is passed through, and the same page, layout and
        // callBack go to the LoadingListCallback.
        HsbApplication.instance.logisticsManager.listExpressOrders(oderType, page, 10, object : LoadingListCallback<List<ExpressOrderEntity>>(page, loadingLayout, callBack) {})
    }

    override fun bindItemView(holder: BaseListAdapter<ExpressOrderEntity>.ViewHolder<*>, entity: ExpressOrderEntity?, i: Int) {

        val timeView = holder.getView(R.id.tvTime) as TextView
        val statusView = holder.getView(R.id.tvStatus) as TextView
        val senderView = holder.getView(R.id.tvSender) as TextView
        val receiverView = holder.getView(R.id.tvReceiver) as TextView
        val tipsView = holder.getView(R.id.tvTips) as TextView

        // A new formatter is built on each bind; it gives 24-hour time to the second in the
        // default locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        timeView.text = sdf.format(DateFormatter.toDate(entity!!.expressOrderTime))

        // The same code can get different labels: 10 and 20 share both texts, and 30 and 40 share
        // them too.
        when (entity.status) {
            -10 -> {
                statusView.text = "已取消"
                tipsView.text = "查看详情"
            }
            10 -> {
                statusView.text = "进行中"
                tipsView.text = "待揽件"
            }
            20 -> {
                statusView.text = "进行中"
                tipsView.text = "待揽件"
            }
            25 -> {
                statusView.text = "进行中"
                if (entity.paymentType == 1) {
                    if (entity.paymentStatus == 10) {
                        tipsView.text = "待配送"
                    } else if (entity.status == 20) {
                        tipsView.text = "运费：￥" + entity.freightAmount
                    } else {
                        tipsView.text = "待付：¥" + entity.paymentAmount
                    }
                } else {
                    tipsView.text = "待配送"
                }
            }
            30, 40 -> {
                statusView.text = "进行中"
                tipsView.text = "查看物流"
            }
            50 -> {
                statusView.text = "已完成"
                tipsView.text = "查看物流"
            }
        }

        senderView.text = entity.senderAddress
        receiverView.text = entity.receiverAddress
    }


    override fun onItemClick(view: View, position: Int) {
        super.onItemClick(view, position)

        // position indexes the adapter's current items directly.
        val entity = getItems()[position]
        navigateTo(entity)
    }

    companion object {
        /**
         * Status 20, or status 25 or 30 with paymentType 1 and paymentStatus 0, opens
         * ExpressUnKnowFreightFragment. Status 10 opens ExpressOrderFragment, and every other
         * case, including -10, opens ExpressOrderStatusFragment. For example, status 25,
         * paymentType 1 and paymentStatus 10 opens the status fragment.
         */
        fun navigateTo(entity: ExpressOrderEntity) {
            when (entity.status) {
                -10 -> CommonActivity.showFragment(ExpressOrderStatusFragment(entity))

                10 -> CommonActivity.showFragment(ExpressOrderFragment(entity))

                20 -> CommonActivity.showFragment(ExpressUnKnowFreightFragment(entity))

                25, 30 -> if (entity.paymentType == 1) {
                    if (entity.paymentStatus == 0) {
                        CommonActivity.showFragment(ExpressUnKnowFreightFragment(entity))
                    } else {
                        CommonActivity.showFragment(ExpressOrderStatusFragment(entity))
                    }
                } else {
                    CommonActivity.showFragment(ExpressOrderStatusFragment(entity))
                }

                else -> CommonActivity.showFragment(ExpressOrderStatusFragment(entity))
            }
        }
    }
}
