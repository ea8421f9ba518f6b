/*
 * Lists the order search history kept by orderManager; a tapped entry goes back to the search
 * activity as a new search.
 */
package com.torravex.ui.order

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.widget.BaseListAdapter
import com.torravex.HsbApplication
import com.torravex.R

/** Earlier order searches, newest first; a tap searches that keyword again. */
class OrderSearchHistoryAdapter(private val activity: OrderSearchActivity) : BaseListAdapter<String>() {
    override fun loadPage(page: Int, callback: (List<String>?) -> Unit) {
        // The page number is ignored: the whole stored list is handed back in one synchronous
        // call.
        callback(HsbApplication.instance.orderManager.getSearchHistory())
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return inflater.inflate(R.layout.pg_history_item, null)
    }

    override fun bindItemView(viewHolder: ViewHolder<*>, data: String?, position: Int) {
        viewHolder.findView<TextView>(R.id.tvHistory).text = data
    }

    override fun onItemClick(view: View, position: Int) {
        // True with the keyword runs that search; closing the box passes false and null instead.
        activity.doSearch(true, getItems()[position])
    }
}
