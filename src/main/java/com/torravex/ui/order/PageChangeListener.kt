package com.torravex.ui.order

import android.support.v4.view.ViewPager
import com.quasalix.core.ui.widget.DefaultListView

/**
 * Gives a page its list adapter the first time it is shown: the orders of statusCodes[position]
 * with the screen's current date range. Later visits keep the list as loaded.
 */
class PageChangeListener(private val activity: OrderActivity) : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
        val listView = activity.viewPager.views[position] as DefaultListView
        if (listView.rvList.adapter != null) return
        val adapter = OrderListAdapter(listView.loadingLayout, activity.statusCodes[position])
        adapter.startDate = activity.startDate
        adapter.endDate = activity.endDate
        listView.setDataAdapter(adapter)
        listView.loadingLayout.load()
    }
}
