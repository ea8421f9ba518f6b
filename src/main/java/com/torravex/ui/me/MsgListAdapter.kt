/*
 * Requests pages of ten messages from msgManager for the fragment's messageType.
 * LoadingListCallback reports progress and emptiness through the fragment's loading layout and
 * passes each list to the adapter's callback. A row shows the title, the short description and the
 * creation time. On a tap, the mark-read request is sent without a callback and the page opens at
 * once, without waiting for it.
 */
package com.torravex.ui.me

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.LoadingListCallback
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.util.DateFormatter
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.MsgEntity
import java.text.SimpleDateFormat

/**
 * The messages of the fragment's type, a page at a time. A tap marks the message read and opens
 * it (apiBaseUrl + "message/" + id, with the account token), as the notice list does.
 */
class MsgListAdapter(private val fragment: MsgListFragment) : BaseListAdapter<MsgEntity>() {
    override fun loadPage(page: Int, callback: (List<MsgEntity>?) -> Unit) {
        // Page size is 10; the page number comes from BaseListAdapter.
        HsbApplication.instance.msgManager.listMessagesByType(page, 10, fragment.messageType,
                object : LoadingListCallback<List<MsgEntity>>(page, fragment.listView.loadingLayout, callback) {})
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return inflater.inflate(R.layout.me_msg_item, null)
    }

    override fun bindItemView(viewHolder: ViewHolder<*>, data: MsgEntity?, position: Int) {
        // A null item is skipped, which leaves the row's views unchanged.
        val msg = data ?: return
        viewHolder.findView<TextView>(R.id.tvTitle).text = msg.title
        viewHolder.findView<TextView>(R.id.tvContent).text = msg.shortDesc
        // The pattern shows month, day, hour and minute, with no year.
        viewHolder.findView<TextView>(R.id.tvDate).text = SimpleDateFormat("MM-dd HH:mm").format(DateFormatter.toDate(msg.createdDate))
    }

    override fun onItemClick(view: View, position: Int) {
        val msg = getItems()[position]
        HsbApplication.instance.msgManager.markMessageRead(msg.id, null)
        // The fragment must be attached, or context!! throws.
        WebViewActivity.launcher.launch(fragment.context!!, AppConfig.instance.apiBaseUrl + "message/" + msg.id,
                token = HsbApplication.instance.accountManager.getToken())
    }
}
