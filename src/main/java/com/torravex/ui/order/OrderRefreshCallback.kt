package com.torravex.ui.order

import android.support.v4.widget.SwipeRefreshLayout
import android.widget.Toast
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.model.OrderEntity

/** Ends a load of the detail: stops the spinner and dialog, then shows the order or the error. */
class OrderRefreshCallback(private val fragment: OrderDetailFragment, private val refreshLayout: SwipeRefreshLayout) : ResultCallback2<OrderEntity>() {
    override fun onResult(error: String?, data: OrderEntity?) {
        refreshLayout.isRefreshing = false
        ProgressDialog.dismiss()
        if (fragment.isViewDestroyed) return
        if (error.isNullOrEmpty() && data != null) {
            fragment.order = data
            fragment.updateView()
        } else if (!error.isNullOrEmpty()) {
            Toast.makeText(fragment.context, error, Toast.LENGTH_SHORT).show()
        }
    }
}
