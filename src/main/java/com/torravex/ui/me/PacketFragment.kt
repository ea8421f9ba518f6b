/*
 * Shows the user's red-packet list in a DefaultListView whose adapter never returns any items, so
 * the screen always ends in its empty state. onCreateView builds the list view, and onViewCreated
 * then wires the adapter, paging and the loading layout's callbacks, so it relies on listView
 * already being set. onResume sets the title and adds the grab-packet menu item each time the
 * fragment resumes. The empty state's callback leads to PacketSnappingFragment.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.ui.widget.LoadingLayout
import com.torravex.R

@SuppressLint("ValidFragment")
class PacketFragment : CommonFragment() {
    private var listView: DefaultListView? = null
    /**
     * Created with the fragment; as an inner class it reaches listView, which exists only after
     * onCreateView.
     */
    private val adapter = PacketListAdapter()

    override fun onResume() {
        super.onResume()
        title = "我的红包"
        addMenuItem("抢红包", OpenSnappingListener)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        listView!!.setDataAdapter(adapter)
        adapter.enableLoadMore(10)
        listView!!.loadingLayout!!.setNoneContent(R.mipmap.load_message, "你还没有红包\n点击去抢红包参与活动吧！")
        listView!!.loadingLayout!!.onLoadListener = object : LoadingLayout.OnLoadListenerAdapter() {
            override fun onLoad() {
                adapter.loadData()
            }

            override fun onNone() {
                // Tapping the empty state opens the same grab-packet screen as the menu item.
                CommonActivity.showFragment(PacketSnappingFragment())
            }
        }
    }

    private inner class PacketListAdapter: BaseListAdapter<String>() {
        override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
            return null
        }

        override fun bindItemView(holder: ViewHolder<*>, item: String?, position: Int) {

        }

        // No data source yet: always report an empty list
        override fun loadPage(page: Int, callBack: (List<String>?) -> Unit) {
            // Setting the result to None before returning null shows the empty content configured
            // in onViewCreated.
            listView!!.loadingLayout!!.result = LoadingLayout.LoadingResult.None
            callBack.invoke(null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
