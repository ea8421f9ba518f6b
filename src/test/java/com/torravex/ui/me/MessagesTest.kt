/*
 * Seeds two type-1 notices and one type-2 message on the server, then checks MsgTypeFragment's
 * unread count per kind and the list each kind opens. Opening the account's own message starts a
 * WebViewActivity on that message's server URL and marks it read. When the kinds screen comes
 * back, its user count is therefore hidden.
 */
package com.torravex.ui.me

import android.view.View
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.torravex.R
import com.torravex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Job 8: the message kinds with unread counts, the notices and the account's own messages. */
@RunWith(RobolectricTestRunner::class)
class MessagesTest : MoneyScreens() {

    @Test
    fun messageKindsCountUnreadAndOpenTheirLists() {
        server.addMessage(1, "系统升级通知", "今晚22点升级")
        server.addMessage(1, "春节放假通知", "物流暂停三天")
        val order = server.addMessage(2, "您有新的收款", "当面付收款20元")

        val types = MsgTypeFragment()
        val host = open(types)
        // Two type-1 notices give a notice count of 2; the one type-2 message gives a user count
        // of 1.
        waitFor { types.text(R.id.tvNoticeCount) == "2" }
        assertEquals("1", types.text(R.id.tvUserCount))

        types.click(R.id.flNotice)
        val notices = host.currentFragment as MsgNoticeListFragment
        val list = notices.view as DefaultListView
        waitFor { list.rows() == 3 } // two notices and the load-more row
        // Row 0 holds the later notice; drop(1) skips the row's first text.
        assertEquals(listOf("春节放假通知", "物流暂停三天"), texts(list.row(0)).drop(1).take(2))
        host.handleBackPress()
        idle()

        types.click(R.id.flUser)
        val mine = host.currentFragment as MsgUserListFragment
        val mineList = mine.view as DefaultListView
        // Two rows: the one message plus the list's extra row.
        waitFor { mineList.rows() == 2 }
        mineList.row(0).findViewById<View>(R.id.btnSee).performClick()
        val page = followAny()
        assertEquals(StandInServer.BASE_URL + "message/$order", page.intent.getStringExtra("url"))
        waitFor { server.requests().contains("PUT message/$order/read") }
        assertEquals(WebViewActivity::class.java, page.javaClass)

        // back on the kinds: the counts are asked again
        host.handleBackPress()
        // Returning to the kinds screen asks for the counts again; with nothing unread the user
        // count is hidden.
        leaveAndReturn(host)
        waitFor { types.v<View>(R.id.tvUserCount).visibility == View.GONE }
    }
}
