/*
 * lets the user pick one usual route from the same paged list of 10 per page. Tapping a row stores
 * the route in selectedPath and triggers the current activity's back handling. Tapping the header
 * layout opens an empty PathEditFragment. The adapter is attached on the first onResume, and later
 * resumes reload the list, so routes added in the editor appear on return.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.PathEntity

@SuppressLint("ValidFragment")
class PathSelectFragment : CommonFragment() {

    object PathSelectAddClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            CommonActivity.fragmentHelper.showFragment(PathEditFragment())
        }
    }

    private lateinit var layout : LinearLayout
    private lateinit var listView : DefaultListView

    /**
     * readable from outside but set only by the row click; stays null if the user leaves without
     * tapping a row.
     */
    var selectedPath: PathEntity? = null
        private set

    private fun initViews() {
        // view!! requires the view from onCreateView, so this is only called from onViewCreated.
        layout = view!!.findViewById<View>(R.id.layout) as LinearLayout
        listView = view!!.findViewById<View>(R.id.listView) as DefaultListView
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_path, null)
    }

    private val adapter = object: BaseListAdapter<PathEntity>() {
        override fun bindItemView(holder: ViewHolder<*>, entity: PathEntity?, position: Int) {
            val tvName = holder.getView(R.id.tvName) as TextView
            val tvPath = holder.getView(R.id.tvPath) as TextView
            val ivRight = holder.getView(R.id.ivRight) as ImageView
            // the right arrow image is hidden in every row here, since a tap selects rather than
            // opens the editor.
            ivRight.visibility = View.GONE

            tvName.text = entity!!.name
            // both addresses must be non-null, otherwise binding throws.
            tvPath.text = "${entity.senderAddress!!.addressName}    至    ${entity.receiverAddress!!.addressName}"

            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // stored before the back press, so the choice is already set when the fragment
                    // is closed.
                    selectedPath = entity
                    BaseActivity.currentActivity.handleBackPress()
                }
            })
        }

        override fun loadPage(page: Int, callBack: (List<PathEntity>?) -> Unit) {
            val loadingLayout  = listView.loadingLayout

            // page size 10 must match enableLoadMore(10) in onResume.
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
        layout.setOnClickListener(PathSelectAddClickListener)
    }

    override fun onResume() {
        super.onResume()
        val rvList = listView.rvList
        // first resume attaches the adapter; later ones call load() to refetch instead of
        // reattaching.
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
