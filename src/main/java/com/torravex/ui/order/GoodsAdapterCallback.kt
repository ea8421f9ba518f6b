/*
 * Rows come only from the fragment's arguments: page 0 returns the stored list and later pages
 * return null. The result goes through LoadingListCallback as if a request had answered with no
 * error, so the loading layout shows the same states as for fetched lists.
 */
package com.torravex.ui.order

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.torravex.R

/** The goods lines the fragment was given in its arguments (goodsKey), one row each. */
class GoodsAdapterCallback(private val fragment: OrderGoodsFragment) : BaseListAdapter<String>() {
    override fun loadPage(page: Int, callback: (List<String>?) -> Unit) {
        val goods = if (page == 0) fragment.arguments?.getStringArrayList(goodsKey) else null
        // onResult is called directly, so the result is handed on before loadPage returns.
        object : LoadingListCallback<List<String>>(page, fragment.listView.loadingLayout, callback) {}.onResult(null, goods)
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return inflater.inflate(R.layout.pg_history_item, null)
    }

    override fun bindItemView(viewHolder: ViewHolder<*>, data: String?, position: Int) {
        viewHolder.findView<TextView>(R.id.tvHistory).text = data
    }

    companion object {
        /**
         * DetailClickListener writes the list under this same key.
         */
        const val goodsKey = "goods"
    }
}
