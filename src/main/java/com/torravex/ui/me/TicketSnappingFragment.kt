/*
 * Shows the coupon-grab screen as a list wired to SnappingAdapter. onCreateView makes the list,
 * and onViewCreated sets the title, attaches the adapter with load-more enabled and configures the
 * empty state. Because the adapter dereferences listView, it must be assigned before any load
 * runs.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.torravex.R

@SuppressLint("ValidFragment")
class TicketSnappingFragment : CommonFragment() {

    internal var listView: DefaultListView? = null
    private val snappingAdapter = SnappingAdapter(this)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "抢券"
        listView!!.setDataAdapter(snappingAdapter)
        snappingAdapter.enableLoadMore(10)

        listView!!.loadingLayout!!.setNoneContent(R.mipmap.load_message, "暂无券可抢")
        // Load requests from the loading layout are routed to the adapter's loadData.
        listView!!.loadingLayout!!.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
            override fun onLoad() {
                snappingAdapter.loadData()
            }
        }
    }

}
