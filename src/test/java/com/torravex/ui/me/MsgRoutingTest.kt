/*
 * Feeds PushReceiver a JPush notification-opened intent and checks which screen MsgActivity opens
 * for each type in the extras JSON. tap asserts that MsgActivity is started as a new task, builds
 * it, then builds whatever MsgActivity starts. It returns that activity's fragment when it is a
 * CommonActivity, the activity itself otherwise, or null when nothing is started.
 */
package com.torravex.ui.me

import android.content.Intent
import cn.jpush.android.api.JPushInterface
import com.quasalix.core.ui.CommonActivity
import com.torravex.ThirdParty.PushReceiver
import com.torravex.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 8: a tapped push opens MsgActivity, which routes by the push's "type". */
@RunWith(RobolectricTestRunner::class)
class MsgRoutingTest : MoneyScreens() {

    /** Taps a notification carrying extras and returns the screen MsgActivity opens, if any. */
    private fun tap(extras: String?): Any? {
        val push = Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 7)
        // Extras are attached only when given, so tap(null) covers a push without any.
        if (extras != null) push.putExtra(JPushInterface.EXTRA_EXTRA, extras)
        PushReceiver().onReceive(app, push)
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(MsgActivity::class.java.name, opened.component!!.className)
        assertTrue(opened.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        val msg = launch(MsgActivity::class.java, opened)
        // When logged in, MsgActivity finishes after routing; when logged out it stays.
        assertEquals(app.isLoggedIn, msg.isFinishing) // logged out it stays under the main screen
        if (shadowOf(msg).peekNextStartedActivity() == null) return null
        val next = followAny(msg)
        return if (next is CommonActivity) next.currentFragment else next
    }

    @Test
    fun pushTypesOpenTheirScreens() {
        assertTrue(tap("{\"type\":1}") is MsgNoticeListFragment)
        assertTrue(tap("{\"type\":2}") is MsgUserListFragment)
        assertTrue(tap("{\"type\":3}") is RecordFragment)
        // Type 4 makes MsgActivity start nothing.
        assertEquals(null, tap("{\"type\":4}"))
        // An unknown type, text that is not JSON, and missing extras all fall back to
        // MsgTypeFragment.
        assertTrue(tap("{\"type\":9}") is MsgTypeFragment)
        assertTrue(tap("not json") is MsgTypeFragment)
        assertTrue(tap(null) is MsgTypeFragment)

        app.accountManager.logout()
        // After logout, the push leads to MainActivity instead.
        assertTrue(tap("{\"type\":1}") is MainActivity)
    }
}
