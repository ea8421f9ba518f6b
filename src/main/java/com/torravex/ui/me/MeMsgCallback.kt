package com.torravex.ui.me

import com.quasalix.core.util.ResultCallback2
import com.torravex.model.MsgCountEntity

/** Shows the number of unread messages under the title; none shows nothing. */
class MeMsgCallback(private val activity: MeActivity) : ResultCallback2<MsgCountEntity>() {
    override fun onResult(error: String?, data: MsgCountEntity?) {
        if (data == null || activity.isDestroyed) return
        val unread = data.noticeMsgCount + data.userMsgCount + data.supplyMsgCount + data.purchaseMsgCount
        activity.supportActionBar?.subtitle = if (unread > 0) unread.toString() + "条未读消息" else null
    }
}
