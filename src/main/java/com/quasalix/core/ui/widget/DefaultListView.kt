/*
 * Puts a RecyclerView from widget_list inside a LoadingLayout and connects a BaseListAdapter to
 * both. setDataAdapter stores the adapter, attaches it to the list and makes the LoadingLayout's
 * load requests call its loadData; refresh calls loadData directly.
 */
package com.quasalix.core.ui.widget

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.quasalix.core.R

class DefaultListView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): FrameLayout(context, attrs, defStyleAttr) {

    private var adapter: BaseListAdapter<*>? = null

    init {
        addView(LayoutInflater.from(context).inflate(R.layout.widget_list, null))

        val layoutManager = LinearLayoutManager(context)

        // The light grey background is applied only when the layout declared no background of its
        // own.
        if (background == null) {
            setBackgroundColor(0xfff5f5f5.toInt())
        }

        rvList.layoutManager = layoutManager
        rvList.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Pull-to-refresh is only allowed while the list is scrolled to the top
                (recyclerView!!.layoutManager as LinearLayoutManager).run {
                    // This runs on every scroll, so pull-to-refresh is turned off once item 0 is
                    // completely out of view and turned back on when it reappears.
                    loadingLayout.refreshLayout.isEnabled = findFirstVisibleItemPosition() == 0
                }
            }

        })
    }

    val loadingLayout get() = findViewById<View>(R.id.loadingLayout) as LoadingLayout
    val rvList get() = findViewById<View>(R.id.rvList) as RecyclerView

    fun setDataAdapter(adapter: BaseListAdapter<*>?) {
        this.adapter = adapter
        rvList.adapter = adapter
        adapter?.run {
            // A listener that is already set is kept, so one assigned by the caller before this
            // call is not replaced.
            if (loadingLayout.onLoadListener == null) {
                loadingLayout.onLoadListener = AdapterLoadListener(this)
            }
        }
    }

    fun refresh() {
        rvList.adapter?.run {
            // Loads only while the stored adapter is still the one attached to the list, so
            // nothing happens after rvList.adapter was swapped directly.
            if (adapter == this) {
                adapter?.loadData()
            }
        }
    }
}
