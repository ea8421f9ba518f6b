package com.torravex.ui.me

import android.view.LayoutInflater
import android.view.View
import com.quasalix.core.ui.widget.DataAdapter
import com.quasalix.core.ui.widget.LoadingLayout

/**
 * loadData always reports an empty result, so no coupon rows come from it.
 */
internal class SnappingAdapter(private val fragment: TicketSnappingFragment) : DataAdapter<String>() {
    override fun loadData(loadMethod: Int, callBack: (List<String>?) -> Unit) {
        // Sets None before the callback so the loading layout shows its empty content. This
        // requires listView to be set.
        fragment.listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.None
        callBack(null)
    }

    override fun createView(inflater: LayoutInflater, viewType: Int): View? {
        return null
    }

    override fun bindItem(holder: ViewHolder<*>, data: String?, position: Int) {

    }
}
