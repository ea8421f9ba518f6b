package com.torravex.ui.order

import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.LoadingLayout
import com.torravex.model.OrderEntity

/** The search results: orders of every status matching the keyword; none before a search. */
class OrderSearchAdapter(loadingLayout: LoadingLayout, keyword: String?) : OrderListAdapter(loadingLayout, null) {
    init {
        this.keyword = keyword
    }

    override fun loadPage(page: Int, callback: (List<OrderEntity>?) -> Unit) {
        if (keyword.isNullOrEmpty()) {
            object : LoadingListCallback<List<OrderEntity>>(page, loadingLayout, callback) {}.onResult(null, emptyList())
        } else {
            super.loadPage(page, callback)
        }
    }
}
