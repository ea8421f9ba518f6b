package com.torravex.ui.order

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
import com.torravex.model.OrderEntity
import java.text.SimpleDateFormat
import java.util.Date

/**
 * One page of the order list: the orders of one status (null for all), filtered by the date range
 * and keyword it holds, ten at a time. A row opens the order's detail.
 */
open class OrderListAdapter(protected val loadingLayout: LoadingLayout, private val status: Int?) : BaseListAdapter<OrderEntity>() {
    var startDate: Date? = null
    var endDate: Date? = null
    var keyword: String? = null

    init {
        enableLoadMore(pageSize)
    }

    override fun loadPage(page: Int, callback: (List<OrderEntity>?) -> Unit) {
        HsbApplication.instance.orderManager.listOrders(status, startDate, endDate, keyword, page, pageSize,
                object : LoadingListCallback<List<OrderEntity>>(page, loadingLayout, callback) {})
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return inflater.inflate(R.layout.order_item, null)
    }

    override fun bindItemView(viewHolder: ViewHolder<*>, data: OrderEntity?, position: Int) {
        val order = data ?: return
        viewHolder.findView<TextView>(R.id.tvNumber).text = order.orderNum
        viewHolder.findView<TextView>(R.id.tvStatus).text = statusName(order.status)
        viewHolder.findView<TextView>(R.id.tvGoods).text = order.deliveryOrdern?.goods ?: ""
        viewHolder.findView<TextView>(R.id.tvTotal).text = "总额 " + order.total + "  定金 " + order.deposit
        viewHolder.findView<TextView>(R.id.tvDate).text = SimpleDateFormat("yyyy-MM-dd HH:mm").format(DateFormatter.toDate(order.orderTime))
    }

    override fun onItemClick(view: View, position: Int) {
        CommonActivity.fragmentHelper.showFragment(OrderDetailFragment(getItems()[position].id))
    }

    /**
     * Puts a changed order in place of the row with its id. On a page of one status, an order that
     * has left that status leaves the page.
     */
    fun updateOrder(order: OrderEntity) {
        val index = getItems().indexOfFirst { it.id == order.id }
        if (index < 0) return
        if (status != null && order.status != status) getItems().removeAt(index) else getItems()[index] = order
        notifyDataSetChanged()
    }

    companion object {
        private const val pageSize = 10

        /** The tab titles of OrderActivity, by status. */
        fun statusName(status: Int): String = when (status) {
            10 -> "待付定金"
            20 -> "待发货"
            30 -> "待收货"
            40 -> "待验货"
            50 -> "待付尾款"
            60 -> "已完成"
            70 -> "已取消"
            else -> ""
        }
    }
}
