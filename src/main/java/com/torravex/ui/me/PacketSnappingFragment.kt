/*
 * Shows the list of red packets available to grab, built the same way as PacketFragment:
 * onCreateView creates the DefaultListView and onViewCreated sets the title, attaches the adapter
 * and hooks loading. The adapter never supplies items, so every load ends in the "no packets to
 * grab" empty state. Unlike PacketFragment, it adds no menu item and sets no empty-state callback.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.torravex.R

@SuppressLint("ValidFragment")
class PacketSnappingFragment : CommonFragment() {
    private var listView: DefaultListView? = null
    /**
     * Inner adapter that reads listView, so loadPage must run only after onCreateView.
     */
    private val adapter = SnappingListAdapter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set here, once per view, rather than in onResume as PacketFragment does.
        title = "抢红包"
        listView!!.setDataAdapter(adapter)
        adapter.enableLoadMore(10)
        listView!!.loadingLayout!!.setNoneContent(R.mipmap.load_message, "暂无红包可抢")
        listView!!.loadingLayout!!.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
            override fun onLoad() {
                adapter.loadData()
            }
        }
    }

    private inner class SnappingListAdapter: BaseListAdapter<String>() {
        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return null
        }

        override fun bindItemView(holder: ViewHolder<*>, item: String?, position: Int) {

        }

        // No data source yet: always report an empty list
        override fun loadPage(page: Int, callBack: (List<String>?) -> Unit) {
            // Marking the result as None before passing back null makes the loading layout show
            // "暂无红包可抢".
            listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.None
            callBack.invoke(null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
