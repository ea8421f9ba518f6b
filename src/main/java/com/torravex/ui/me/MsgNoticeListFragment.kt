/*
 * Lists the notice-type messages ten per page and opens each one's detail page in WebViewActivity
 * with the login token. The fragment's whole view is a DefaultListView built in code. The adapter
 * reads that listView for its loading layout, so loading can only start after onCreateView.
 * onViewCreated then sets the title, enables load-more, attaches the adapter and sets the
 * empty-state image and text.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.DateFormatter
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.MsgEntity
import java.text.SimpleDateFormat

@SuppressLint("ValidFragment")
class MsgNoticeListFragment : CommonFragment() {
    private var listView: DefaultListView? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // context!! throws if the fragment is not attached when its view is created.
        listView = DefaultListView(context!!)
        return listView
    }

    /**
     * Created with the fragment. It reads the listView field only when a page loads, not at
     * construction.
     */
    private val adapter = object:BaseListAdapter<MsgEntity>() {
        override fun loadPage(page: Int, callBack: (List<MsgEntity>?) -> Unit) {
            // Matches the separate 10 passed to enableLoadMore below. Changing one literal alone
            // makes the two disagree.
            val pageSize = 10
            // Only messages of type MsgEntity.NOTICE are requested.
            HsbApplication.instance.msgManager.listMessagesByType(page, pageSize, MsgEntity.NOTICE, object : LoadingListCallback<List<MsgEntity>>(page, listView!!.loadingLayout, callBack) {

            })
        }
        override fun createItemView(
            inflater: LayoutInflater,
            viewType: Int
        ): View {
            return inflater.inflate(R.layout.me_msg_notice_item, null)
        }

        override fun bindItemView(
            h: ViewHolder<*>,
            msg: MsgEntity?,
            position: Int
        ) {
            val tvDate = h.getView(R.id.tvDate) as TextView
            val btnSee = h.getView<View>(R.id.btnSee)
            val tvTitle = h.getView(R.id.tvTitle) as TextView
            val tvContent = h.getView(R.id.tvContent) as TextView
            tvTitle.text = msg!!.title
            tvContent.text = msg.shortDesc
            // createdDate goes through DateFormatter.toDate, and the result is shown without the
            // year. A message created on 7 March at 14:05 appears as 03-07 14:05. A new formatter
            // is built on every bind, using the default locale.
            tvDate.text = SimpleDateFormat("MM-dd HH:mm").format(DateFormatter.toDate(msg.createdDate))
            btnSee.setOnClickListener {
                // The URL is apiBaseUrl followed by message/ and the id, so id 42 gives a path
                // ending in message/42. The token is passed so the page request carries the
                // current login.
                WebViewActivity.launcher.launch(this@MsgNoticeListFragment.context!!, AppConfig.instance.apiBaseUrl + "message/" + msg.id, token = HsbApplication.instance.accountManager.getToken())
            }
        }
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "通知公告"
        // Set before the adapter is attached, so the list knows the page size from its first load.
        adapter.enableLoadMore(10)
        listView!!.setDataAdapter(adapter)
        // Shown when a load returns no messages.
        listView!!.loadingLayout!!.setNoneContent(R.mipmap.load_message, "暂无记录")
    }

}
