/*
 * Shows the goods search history kept by payGiveManager and sends a tapped entry back to the goods
 * activity as a new search.
 */
package com.torravex.ui.payGive

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.widget.BaseListAdapter
import com.torravex.HsbApplication
import com.torravex.R

/** Earlier goods searches, newest first; a tap searches that text again. */
class GoodsHistoryAdapter(private val activity: CreateGoodsActivity) : BaseListAdapter<String>() {
    override fun loadPage(page: Int, callback: (List<String>?) -> Unit) {
        // Any page gets the full list at once and synchronously, so there is no paging.
        callback(HsbApplication.instance.payGiveManager.getSearchHistory())
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return inflater.inflate(R.layout.pg_history_item, null)
    }

    override fun bindItemView(viewHolder: ViewHolder<*>, data: String?, position: Int) {
        viewHolder.findView<TextView>(R.id.tvHistory).text = data
    }

    override fun onItemClick(view: View, position: Int) {
        // True with the text runs that search; CloseListener passes false and null instead.
        activity.doSearch(true, getItems()[position])
    }
}
