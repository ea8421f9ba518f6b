/*
 * lists usual routes in a DefaultListView, loaded page by page with 10 routes per page through
 * logisticsManager.listUsualRoutes. Tapping a row opens PathEditFragment for that route, and
 * tapping the header layout opens an empty PathEditFragment. Views are bound in onViewCreated; the
 * adapter is attached on the first onResume, and every later resume reloads the list through
 * loadingLayout.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.PathEntity

@SuppressLint("ValidFragment")
class PathFragment : CommonFragment() {

    object PathAddClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            CommonActivity.fragmentHelper.showFragment(PathEditFragment())
        }
    }

    /**
     * lateinit, set by initViews from onViewCreated; reading them earlier throws.
     */
    private lateinit var layout : LinearLayout
    private lateinit var listView : DefaultListView

    private fun initViews() {
        // view!! is non-null only after onCreateView has returned, so this works from
        // onViewCreated onward.
        layout = view!!.findViewById<View>(R.id.layout) as LinearLayout
        listView = view!!.findViewById<View>(R.id.listView) as DefaultListView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_path, null)
    }

    /**
     * lives as long as the fragment; loadPage reads listView when it runs, so it uses the
     * currently bound list.
     */
    private val adapter = object: BaseListAdapter<PathEntity>() {
        override fun bindItemView(holder: ViewHolder<*>, entity: PathEntity?, position: Int) {
            val tvName = holder.getView(R.id.tvName) as TextView
            val tvPath = holder.getView(R.id.tvPath) as TextView

            // the entity and both of its addresses must be non-null; a route missing either
            // address throws here.
            tvName.text = entity!!.name
            tvPath.text = "${entity.senderAddress!!.addressName}    至    ${entity.receiverAddress!!.addressName}"

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    CommonActivity.fragmentHelper.showFragment(PathEditFragment(entity))
                }
            })
        }

        // the page number goes straight to the request with size 10, matching enableLoadMore(10);
        // LoadingListCallback receives the loadingLayout and callBack to hand the results back.
        override fun loadPage(page: Int, callBack: (List<PathEntity>?) -> Unit) {
            val loadingLayout  = listView.loadingLayout

            HsbApplication.instance.logisticsManager.listUsualRoutes(page, 10, object : LoadingListCallback<List<PathEntity>>(page, loadingLayout, callBack) {})
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.logistics_path_item, null)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "常用路线"
        initViews()
        layout.setOnClickListener(PathAddClickListener)
    }

    override fun onResume() {
        super.onResume()
        val rvList = listView.rvList
        // no adapter means first resume: attach it and enable load-more at 10; later resumes, such
        // as coming back from PathEditFragment, call load() to refetch.
        if (rvList!!.adapter == null) {
            listView.setDataAdapter(adapter)
            adapter.enableLoadMore(10)
        } else {
            listView.loadingLayout!!.load()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
