/*
 * Builds its list view in code and keeps it in listView, which the adapter's loadPage reads, so no
 * page can load before onCreateView. onViewCreated turns on paging and attaches the adapter, and
 * each request asks msgManager for messages of type USER, passing results through
 * LoadingListCallback. Rows reuse the notice item layout. Only the row's see button opens a
 * message; it first marks the message read without waiting for the answer.
 */
package com.torravex.ui.me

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

/**
 * 我的消息: the messages sent to this account (type 2). Opening one marks it read and shows it the
 * way a notice is shown.
 */
class MsgUserListFragment : CommonFragment() {
    /**
     * Null until onCreateView builds it.
     */
    private var listView: DefaultListView? = null

    private val adapter = object : BaseListAdapter<MsgEntity>() {
        override fun loadPage(page: Int, callback: (List<MsgEntity>?) -> Unit) {
            // The size of 10 here matches enableLoadMore(10) below; change the two together.
            HsbApplication.instance.msgManager.listMessagesByType(page, 10, USER,
                    object : LoadingListCallback<List<MsgEntity>>(page, listView!!.loadingLayout, callback) {})
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.me_msg_notice_item, null)
        }

        override fun bindItemView(viewHolder: ViewHolder<*>, data: MsgEntity?, position: Int) {
            viewHolder.findView<TextView>(R.id.tvTitle).text = data!!.title
            viewHolder.findView<TextView>(R.id.tvContent).text = data.shortDesc
            // Shows month, day, hour and minute, with no year.
            viewHolder.findView<TextView>(R.id.tvDate).text = SimpleDateFormat("MM-dd HH:mm").format(DateFormatter.toDate(data.createdDate))
            // Set on every bind, replacing the row's previous listener, so a reused row opens the
            // message it now shows.
            viewHolder.findView<View>(R.id.btnSee).setOnClickListener {
                HsbApplication.instance.msgManager.markMessageRead(data.id, null)
                // The fragment must still be attached when tapped, or context!! throws.
                WebViewActivity.launcher.launch(context!!, AppConfig.instance.apiBaseUrl + "message/" + data.id,
                        token = HsbApplication.instance.accountManager.getToken())
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The list view is the whole layout; no XML is inflated.
        listView = DefaultListView(context!!)
        return listView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "我的消息"
        // Called before the adapter is attached, with the same size that loadPage requests.
        adapter.enableLoadMore(10)
        listView!!.setDataAdapter(adapter)
        listView!!.loadingLayout.setNoneContent(R.mipmap.load_message, "暂无消息")
    }

    companion object {
        /** The message type of messages to this account (MsgEntity.NOTICE is 1). */
        private const val USER = 2
    }
}
