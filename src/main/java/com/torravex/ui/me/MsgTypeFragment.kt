package com.torravex.ui.me

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.MsgCountEntity
import kotlinx.android.synthetic.main.me_msg_type.*

/**
 * 消息中心: the message kinds with their unread counts; each opens its own list. MsgActivity
 * shows it for a push without a known type and when opened from the Me tab.
 */
class MsgTypeFragment : CommonFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.me_msg_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "消息中心"
        flNotice.setOnClickListener { CommonActivity.fragmentHelper.showFragment(MsgNoticeListFragment()) }
        flUser.setOnClickListener { CommonActivity.fragmentHelper.showFragment(MsgUserListFragment()) }
    }

    override fun onResume() {
        super.onResume()
        // The counts drop as lists are read, so they are fetched again each time the screen shows.
        HsbApplication.instance.msgManager.getUnreadCount(object : ResultCallback2<MsgCountEntity>() {
            override fun onResult(error: String?, data: MsgCountEntity?) {
                if (isViewDestroyed || data == null) return
                showCount(tvNoticeCount, data.noticeMsgCount)
                showCount(tvUserCount, data.userMsgCount)
            }
        })
    }

    private fun showCount(view: TextView, count: Int) {
        view.visibility = if (count > 0) View.VISIBLE else View.GONE
        view.text = if (count > 99) "99+" else count.toString()
    }
}
