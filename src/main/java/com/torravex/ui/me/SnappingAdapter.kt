/*
 * Backs the coupon-grab list with a placeholder adapter whose rows are never built: item views
 * come back null and binding does nothing.
 */
package com.torravex.ui.me

import android.view.LayoutInflater
import android.view.View
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.LoadingLayout

/**
 * loadPage always reports an empty result, so no coupon rows come from it.
 */
internal class SnappingAdapter(private val fragment: TicketSnappingFragment) : BaseListAdapter<String>() {
    override fun loadPage(page: Int, callBack: (List<String>?) -> Unit) {
        // Setting the result to None before the callback requires the fragment's listView to have
        // been created already.
        fragment.listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.None
        callBack(null)
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return null
    }

    override fun bindItemView(holder: ViewHolder<*>, data: String?, position: Int) {

    }
}
