/*
 * Stops the refresh spinner and progress dialog first, so neither outlives an error or a closed
 * view; with the view still there, an error is toasted, otherwise each entity goes to the
 * fragment's showStep.
 */
package com.torravex.ui.order

import android.support.v4.widget.SwipeRefreshLayout
import android.widget.Toast
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.model.OrderLogisticsEntity

/** The logistics half: ends the load and shows the steps, oldest first, one row each. */
class LogisticsRefreshCallback(private val fragment: OrderLogisticsFragment, private val refreshLayout: SwipeRefreshLayout) : ResultCallback2<List<@JvmSuppressWildcards OrderLogisticsEntity>>() {
    override fun onResult(error: String?, data: List<OrderLogisticsEntity>?) {
        refreshLayout.isRefreshing = false
        ProgressDialog.dismiss()
        if (fragment.isViewDestroyed) return
        if (!error.isNullOrEmpty()) {
            Toast.makeText(fragment.context, error, Toast.LENGTH_SHORT).show()
            return
        }
        // The step number is the entity's index in data; a null list adds no rows.
        data?.forEachIndexed { step, entity -> fragment.showStep(entity.isDone, step, entity.content) }
    }
}
