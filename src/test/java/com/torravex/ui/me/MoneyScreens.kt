package com.torravex.ui.me

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.view.menu.ActionMenuItemView
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.model.SmsCodeEntity
import com.torravex.standin.StandInServer
import com.torravex.ui.ScreenDriver
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/**
 * The money screens against the stand-in server: a logged-in seller on a plain activity standing
 * for MainActivity, fragments opened the way their callers open them, views typed and clicked.
 */
abstract class MoneyScreens {
    val server: StandInServer = StandInServer.start()
    val app get() = HsbApplication.instance
    val mobile = "13800138000"
    private val controllers = ArrayList<ActivityController<out Activity>>()

    /** Stands for MainActivity: a BaseActivity that is no CommonActivity. */
    class HostActivity : BaseActivity()

    @Before
    fun startLoggedIn() {
        server.reset()
        launch(HostActivity::class.java, null)
        var sms: SmsCodeEntity? = null
        app.commonManager.sendSmsCode(1, mobile, object : ResultCallback2<SmsCodeEntity>() {
            override fun onResult(error: String?, data: SmsCodeEntity?) {
                sms = data
            }
        })
        waitFor { sms != null }
        var done = false
        app.accountManager.login(mobile, sms!!.code!!, "", 113.26, 23.13, object : ResultCallback {
            override fun onResult(error: String?) {
                done = true
            }
        })
        waitFor { done }
        assertTrue(app.isLoggedIn)
    }

    /** Closes the screens the test opened; the main screen stays, as it does in the app. */
    @After
    fun closeScreens() {
        settle() // the loads under way answer the screens that asked for them
        controllers.drop(1).reversed().forEach { runCatching { it.pause().stop().destroy() } }
    }

    fun <T : Activity> launch(type: Class<T>, intent: Intent?): T {
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers.add(controller)
        idle()
        return controller.get()
    }

    /** Leaves activity for another app's screen (a share, WeChat) and comes back to it. */
    fun leaveAndReturn(activity: Activity) {
        controllers.first { it.get() === activity }.pause().stop().restart().start().resume()
        idle()
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    fun later(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS)

    /** Lets answers already on their way arrive. */
    fun settle() = ScreenDriver.settle { server.requests().size }

    fun waitFor(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        assertTrue("timed out", done())
    }

    /** Opens fragment as a caller on the main screen does: in a new CommonActivity. */
    fun open(fragment: Fragment): CommonActivity {
        CommonActivity.fragmentHelper.showFragment(fragment)
        return follow()
    }

    /** Builds the activity the top one has just started (a pushed fragment, MsgActivity ...). */
    fun follow(): CommonActivity = followAny() as CommonActivity

    fun followAny(from: Activity = BaseActivity.currentActivity): Activity {
        val intent = shadowOf(from).nextStartedActivity
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        return launch(type, intent)
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /** ScreenDriver.recreated, checked on the shown fragment; the re-created screen's loads end first. */
    fun recreated(fragment: Fragment, shown: (Fragment) -> Boolean): CommonActivity =
            ScreenDriver.recreated(server, fragment) { shown(it.currentFragment!!) }.also { settle() }

    fun <T : View> Fragment.v(id: Int): T = view!!.findViewById(id)

    fun Fragment.type(id: Int, text: String) = v<EditText>(id).setText(text)

    fun Fragment.click(id: Int) {
        v<View>(id).performClick()
        idle()
    }

    fun Fragment.text(id: Int) = v<TextView>(id).text.toString()

    /** Row pos of the list, laid out so that it exists. */
    fun DefaultListView.row(pos: Int): View {
        rvList.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        rvList.layout(0, 0, 1080, 4000)
        return rvList.findViewHolderForAdapterPosition(pos)!!.itemView
    }

    fun DefaultListView.rows() = rvList.adapter!!.itemCount

    fun DefaultListView.clickRow(pos: Int) {
        row(pos).performClick()
        idle()
    }

    /** Clicks the action menu item titled title on activity's action bar. */
    fun clickMenu(activity: Activity, title: String) {
        idle()
        fun find(view: View): View? {
            if (view is ActionMenuItemView && view.itemData.title == title) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i))?.let { return it }
            return null
        }
        find(activity.window.decorView)!!.performClick()
        idle()
    }

    /** The texts of the TextViews under view, in order. */
    fun texts(view: View): List<String> = if (view is TextView) listOf(view.text.toString())
    else if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) } else emptyList()
}
