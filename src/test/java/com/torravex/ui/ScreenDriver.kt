package com.torravex.ui

import android.app.Activity
import android.app.Instrumentation
import android.content.Intent
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.StartupLoader
import com.torravex.model.SmsCodeEntity
import com.torravex.standin.StandInServer
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/** Drives the app's screens in the tests: waiting for the stand-in server, opening, typing, tapping. */
object ScreenDriver {
    val app get() = HsbApplication.instance

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper (with its clock, so animations and timers end) until done. */
    fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /**
     * Logs in as the login screen does (the stand-in echoes the SMS code), then loads the
     * account's state the way the start does. Returns the login error, or null.
     */
    fun logIn(mobile: String, inviteCode: String = ""): String? {
        var sms: SmsCodeEntity? = null
        app.commonManager.sendSmsCode(0, mobile, object : ResultCallback2<SmsCodeEntity>() {
            override fun onResult(error: String?, data: SmsCodeEntity?) {
                sms = data
            }
        })
        waitFor("the SMS code") { sms != null }
        var error: String? = null
        var answered = false
        app.accountManager.login(mobile, sms!!.code, inviteCode, 113.26, 23.13, object : ResultCallback {
            override fun onResult(error2: String?) {
                error = error2
                answered = true
            }
        })
        waitFor("the login") { answered }
        if (error == null) {
            var loaded = false
            StartupLoader().loadAll(Runnable { loaded = true }, false)
            waitFor("the account state") { loaded }
        }
        return error
    }

    /**
     * Runs the main looper until no new request has reached the server for a while: the loads a
     * screen starts by itself are over (a list drops a reload asked for while one is running).
     */
    fun settle(requestCount: () -> Int) {
        val calls = HttpManager.getClient().threadPool as ThreadPoolExecutor
        var last = -1
        var quiet = 0
        while (quiet < 6) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS)
            val count = requestCount()
            if (count == last && calls.activeCount == 0) quiet++ else quiet = 0
            last = count
        }
    }

    /** Makes an api request that answers a ResultCallback; returns its error, or null. */
    fun call(request: (ResultCallback) -> Unit): String? {
        var answer: String? = "none"
        request(object : ResultCallback {
            override fun onResult(error: String?) {
                answer = error
            }
        })
        waitFor("the answer") { answer != "none" }
        return answer
    }

    /** The activity the given one started last, built and shown; its intent is checked to be for type. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent = shadowOf(from).nextStartedActivity
        assertTrue("started ${intent?.component}", intent?.component?.className == type.name)
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle()
        return activity
    }

    /** Opens fragment as its callers do: pushed from the current screen into a new CommonActivity. */
    fun open(fragment: Fragment): CommonActivity = openController(fragment).get()

    fun openController(fragment: Fragment): ActivityController<CommonActivity> {
        val base = Robolectric.buildActivity(CommonActivity::class.java).setup().get()
        CommonActivity.fragmentHelper.pushFragment(fragment)
        val controller = Robolectric.buildActivity(CommonActivity::class.java, shadowOf(base).nextStartedActivity).setup()
        idle()
        return controller
    }

    /** Opens fragment as openController does, then re-creates it as after a rotation; shown must hold both times. */
    fun recreated(server: StandInServer, fragment: Fragment, shown: (CommonActivity) -> Boolean): CommonActivity {
        val controller = openController(fragment)
        waitFor("the screen") { shown(controller.get()) }
        settle { server.requests().size }
        controller.recreate()
        waitFor("the re-created screen") { shown(controller.get()) }
        return controller.get()
    }

    fun <T : View> Activity.view(id: Int): T = findViewById<T>(id)

    fun Activity.type(id: Int, text: String) = view<TextView>(id).setText(text)

    fun Activity.tap(id: Int) = assertTrue(view<View>(id).performClick())

    fun Activity.text(id: Int) = view<TextView>(id).text.toString()

    /** Taps row position of the list once it is laid out. */
    fun RecyclerView.tapRow(position: Int) {
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    }

    fun RecyclerView.rowText(position: Int, id: Int): String {
        waitFor("row $position") { findViewHolderForAdapterPosition(position) != null }
        return findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(id).text.toString()
    }

    fun toast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * Closes every screen a test opened and lets its last requests reach the server. The activity
     * stack and the http client are static and outlive the test: a screen left open would be
     * finished by a later test, and a late log-out would end the next test's session.
     */
    fun closeAll(server: StandInServer) {
        settle { server.requests().size } // the loads under way answer the screens that asked for them
        val open = BaseActivity.activities.toList()
        BaseActivity.finishAll()
        // closed as on a phone, so no code countdown keeps running into the next test
        for (activity in open.reversed()) if (!activity.isDestroyed) runCatching { Instrumentation().callActivityOnDestroy(activity) }
        settle { server.requests().size }
    }

    fun startedIntent(from: Activity): Intent? = shadowOf(from).nextStartedActivity
}
