/*
 * Shows an express order's tracking: the shared order summary from
 * ExpressOrderFragment.bindSummary, a status label picked from order.status, and a paged list of
 * status entries. The order is passed in and restored from the arguments JSON in the same way as
 * ExpressOrderFragment. The list is loaded by the adapter's loadPage once setDataAdapter attaches
 * it, so listView must be assigned before that because loadPage reads its loading layout.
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
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.DateFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ExpressOrderEntity
import com.torravex.model.ExpressOrderStatusEntity
import java.text.SimpleDateFormat

/**
 * The tracking of an express order past pickup, or of a cancelled one: the order's details and
 * its status entries, newest first.
 */
@SuppressLint("ValidFragment")
class ExpressOrderStatusFragment() : CommonFragment() {
    private lateinit var order: ExpressOrderEntity
    /**
     * Assigned in onViewCreated before setDataAdapter; loadPage reads listView.loadingLayout, so
     * it must be set by then.
     */
    private lateinit var listView: DefaultListView

    /**
     * Built with the fragment, but it only fetches once it is attached to listView.
     */
    private val adapter = object : BaseListAdapter<ExpressOrderStatusEntity>() {
        // Month-day and hour:minute only, with no year.
        private val format = SimpleDateFormat("MM-dd HH:mm")

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return inflater.inflate(R.layout.express_status_item, null)
        }

        override fun bindItemView(holder: BaseListAdapter<ExpressOrderStatusEntity>.ViewHolder<*>, entity: ExpressOrderStatusEntity?, position: Int) {
            // entity is assumed non-null; a null entry fails here.
            holder.findView<TextView>(R.id.tvStatusTime).text = format.format(DateFormatter.toDate(entity!!.createdDate))
            holder.findView<TextView>(R.id.tvDesc).text = entity.description
        }

        override fun loadPage(page: Int, callback: (List<ExpressOrderStatusEntity>?) -> Unit) {
            // The request carries only the order id; page and callback go to LoadingListCallback,
            // which also drives the loading layout.
            HsbApplication.instance.logisticsManager.getExpressOrderStatus(order.id, object : LoadingListCallback<List<ExpressOrderStatusEntity>>(page, listView.loadingLayout, callback) {})
        }
    }

    constructor(order: ExpressOrderEntity) : this() {
        this.order = order
        arguments = Bundle().apply { putString(orderKey, Gson().toJson(order)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (!this::order.isInitialized) order = Gson().fromJson(arguments!!.getString(orderKey), ExpressOrderEntity::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.express_order_status, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "订单状态"
        listView = findView(R.id.listView)
        ExpressOrderFragment.bindSummary(view, order)
        // For example, status -10 shows cancelled, 50 completed, 30 or 40 in transit, and any
        // other value, such as 20, awaiting delivery.
        findView<TextView>(R.id.tvStatus).text = when (order.status) {
            -10 -> "已取消"
            50 -> "已完成"
            30, 40 -> "运送中"
            else -> "待配送"
        }
        // Attached last, after listView and order are both ready for loadPage.
        listView.setDataAdapter(adapter)
    }

    companion object {
        private const val orderKey = "ExpressOrderStatusFragmentOrderKey"
    }
}
