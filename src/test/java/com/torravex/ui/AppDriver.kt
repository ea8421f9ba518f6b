package com.torravex.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import com.quasalix.core.ui.CommonActivity
import android.view.View
import android.widget.EditText
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.model.SmsCodeEntity
import com.torravex.R
import com.torravex.standin.StandInServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.time.Duration

/**
 * Drives the app as its user does, from the launcher, against the stand-in server: the tests of the
 * start and the main tabs and the start command (StartRun) share it.
 */
class AppDriver(val server: StandInServer = StandInServer.start()) {
    val app: HsbApplication get() = HsbApplication.instance

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Runs the main looper until done holds, while the stand-in answers (10 s at most). */
    fun waitFor(what: String = "", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(10)
            idle()
        }
        assertTrue("timed out $what", done())
    }

    /** Moves the clock on, running what falls due (the splash's timers, delayed posts). */
    fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    /** Starts the app as the launcher does: the manifest's launch intent, with the real application. */
    fun launch(): WelcomeActivity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertEquals(WelcomeActivity::class.java.name, intent.component!!.className)
        return build(WelcomeActivity::class.java, intent)
    }

    /** The activities built so far and not closed, bottom first. */
    private val controllers = LinkedHashMap<Activity, ActivityController<out Activity>>()

    /** Creates and resumes an activity; the one it covers pauses and stops, as on a phone. */
    private fun <T : Activity> build(type: Class<T>, intent: Intent): T {
        controllers.keys.lastOrNull { !it.isFinishing }?.let { controllers[it]!!.pause().stop() }
        val controller = Robolectric.buildActivity(type, intent).setup()
        controllers[controller.get()] = controller
        return controller.get()
    }

    /** Runs the main looper until no new request has reached the server for a while: the loads are over. */
    fun settle() = ScreenDriver.settle { server.requests().size }

    /** Closes every screen the test opened: the activity stack is static and outlives a test. */
    fun closeAll() {
        // the screens' own loads end first, then the screens close as on a phone (their timers stop)
        settle()
        for (controller in controllers.values.reversed()) runCatching { controller.pause().stop().destroy() }
        controllers.clear()
        com.quasalix.core.ui.BaseActivity.finishAll()
        // the client outlives the test too: no late answer or old token may reach the next one
        com.quasalix.core.util.HttpManager.getClient().run {
            cancelAllRequests(true)
            removeHeader("Authorization")
        }
        idle()
    }

    /** Closes every activity above target, as back does, and brings target to the front again. */
    fun backTo(target: Activity) {
        for (activity in controllers.keys.toList().reversed()) {
            if (activity === target) break
            if (!activity.isFinishing) activity.finish()
            controllers.remove(activity)!!.pause().stop().destroy()
        }
        controllers[target]!!.restart().resume()
        started().clear() // what the closed screens opened meanwhile
        idle()
    }

    /** Activities the app started and nobody built yet, oldest first. */
    private val started = ArrayList<Intent>()

    /**
     * The app's activities started since the last look, oldest first (Robolectric hands out the newest
     * first); intents for the system (the permission request) are left out.
     */
    fun started(): MutableList<Intent> {
        val newer = ArrayList<Intent>()
        while (true) newer.add(shadowOf(app).nextStartedActivity ?: break)
        for (intent in newer.reversed()) (if (intent.component != null) started else system).add(intent)
        return started
    }

    /** What the app asked of the system (pick a picture, the permission screen), oldest first. */
    val system = ArrayList<Intent>()

    /** Answers the last request the activity made to the system with data, as the system would. */
    fun answerSystem(activity: Activity, data: Intent) {
        started()
        shadowOf(activity).receiveResult(system.removeAt(system.size - 1), Activity.RESULT_OK, data)
        idle()
    }

    /**
     * Builds the next screen the app opened and names it: the activity, or for CommonActivity the
     * fragment it shows.
     */
    fun nextScreen(): String {
        val intent = started().removeAt(0)
        val type = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        val activity = build(type, intent)
        settle() // the screen has loaded before the test goes on, or back
        val host = activity as? CommonActivity
        return (if (host?.javaClass == CommonActivity::class.java) host.currentFragment!! else activity).javaClass.simpleName
    }

    /** The page of MainActivity's pager of type. */
    fun <T : Fragment> page(main: MainActivity, type: Class<T>): T =
            main.supportFragmentManager.fragments.filterIsInstance(type).first()

    /** Lays the window out again (as the next frame would) and returns the list's row at position. */
    fun row(activity: Activity, list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        relayout(activity)
        layOut(list)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Lays a list out over its parent's area, binding the rows it shows (offscreen pages too). */
    fun layOut(list: RecyclerView) {
        val parent = list.parent as View
        val width = if (parent.width > 0) parent.width else app.resources.displayMetrics.widthPixels
        val height = if (parent.height > 0) parent.height else app.resources.displayMetrics.heightPixels
        list.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, width, height)
        idle()
    }

    fun relayout(activity: Activity) = relayout(activity.window.decorView)

    /** Lays a window's decor view out over the whole screen, every view measured afresh. */
    fun relayout(decor: View) {
        idle()
        fun force(view: View) {
            view.forceLayout()
            if (view is android.view.ViewGroup) for (i in 0 until view.childCount) force(view.getChildAt(i))
        }
        force(decor)
        val width = app.resources.displayMetrics.widthPixels
        val height = app.resources.displayMetrics.heightPixels
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY))
        decor.layout(0, 0, width, height)
    }

    /** Builds the oldest activity the app started and nobody built, which must be of type; returns it resumed. */
    fun <T : Activity> next(type: Class<T>): T {
        val intent = started().removeFirstOrNull()
        assertEquals(type.name, intent?.component?.className)
        return build(type, intent!!)
    }

    /** Answers the activity's last permission request as the user would in the system dialog. */
    fun answerPermissions(activity: Activity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) {
            if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
        idle()
    }

    /**
     * From the launcher to MainActivity: the splash, the startup chain, the intro on the first run
     * (then the storage permission, granted). login: the intro's login button, so LoginActivity
     * opens above Main.
     */
    fun startToMain(login: Boolean = false, shots: String? = null): MainActivity {
        val before = server.requests().size
        val welcome = launch()
        shots?.let { shot(welcome, "$it-splash") }
        // the splash leaves once the chain is done and 2 s have passed since the banners
        val last = if (app.isLoggedIn) "POST device/android" else "GET appVersion"
        waitFor { server.requests().drop(before).contains(last) }
        advance(2100)
        waitFor { started().isNotEmpty() }
        if (started()[0].component!!.className == MainActivity::class.java.name) return next(MainActivity::class.java)
        val intro = next(com.torravex.ui.welcome.WelcomeFirstActivity::class.java)
        val pager = intro.findViewById<android.support.v4.view.ViewPager>(R.id.vPager)
        for (page in 0 until pager.adapter!!.count) {
            pager.setCurrentItem(page, false)
            idle()
            shots?.let { shot(intro, "$it-intro$page") }
        }
        intro.findViewById<View>(if (login) R.id.btnLogin else R.id.btnOk).performClick()
        answerPermissions(intro, true)
        return next(MainActivity::class.java)
    }

    /** One request to the stand-in as the app sends it (JSON body, the bare token); the reply body. */
    fun http(method: String, path: String, body: JsonObject? = null, token: String? = null): String {
        val c = URL(StandInServer.BASE_URL + path).openConnection() as HttpURLConnection
        c.requestMethod = method
        if (token != null) c.setRequestProperty("Authorization", token)
        if (body != null) {
            c.doOutput = true
            c.setRequestProperty("Content-Type", "application/json")
            c.outputStream.use { it.write(body.toString().toByteArray()) }
        }
        val ok = c.responseCode / 100 == 2
        val text = (if (ok) c.inputStream else c.errorStream).use { it.readBytes().toString(Charsets.UTF_8) }
        assertTrue("$method $path: $text", ok)
        return text
    }

    private fun json(vararg pairs: Pair<String, Any>) = JsonObject().apply {
        for ((k, v) in pairs) if (v is Number) addProperty(k, v) else addProperty(k, v.toString())
    }

    /**
     * The other side of a returning user: an account for mobile with its shop registered (服装, 白马服装市场),
     * audited (status 20) or just submitted, made through the stand-in's own API. Returns its token.
     */
    fun openShop(mobile: String, audited: Boolean = true): String {
        val code = JsonParser().parse(http("POST", "verificationCode", json("type" to 0, "mobile" to mobile)))
                .asJsonObject["code"].asString
        val token = JsonParser().parse(http("POST", "auth", json("username" to mobile, "validcode" to code)))
                .asJsonObject["token"].asString
        http("PUT", "shop/setIndustryCategory/1", token = token)
        http("POST", "shop", json("industryCategoryId" to 1, "id" to 0, "name" to "白马女装", "companyName" to "白马服饰有限公司",
                "address" to "三楼301", "contactMobile" to mobile, "contacts" to "王老板", "marketId" to 101), token)
        if (audited) server.auditShop(mobile, 20, "张三", "13900000000")
        return token
    }

    /** Logs in through the app's api, as LoginActivity does, so the app starts logged in. */
    fun logInByApi(mobile: String) {
        var sms: SmsCodeEntity? = null
        app.commonManager.sendSmsCode(0, mobile, object : ResultCallback2<SmsCodeEntity>() {
            override fun onResult(error: String?, data: SmsCodeEntity?) {
                sms = data
            }
        })
        waitFor { sms != null }
        var answered = false
        app.accountManager.login(mobile, sms!!.code!!, "", 113.26, 23.13, object : ResultCallback {
            override fun onResult(error: String?) {
                answered = error == null
            }
        })
        waitFor { answered }
    }

    /** Reloads the account status (its rights) as the startup chain does. */
    fun fetchStatus() {
        var done = false
        app.accountManager.fetchAccountStatus(object : ResultCallback2<com.torravex.model.AccountStatusEntity>() {
            override fun onResult(error: String?, data: com.torravex.model.AccountStatusEntity?) {
                done = true
            }
        })
        waitFor { done }
    }

    /** Runs action, which ends the app with System.exit; returns the exit status instead of exiting. */
    @Suppress("DEPRECATION")
    fun catchExit(action: () -> Unit): Int? {
        class Exit(val status: Int) : SecurityException()
        val before = System.getSecurityManager()
        System.setSecurityManager(object : SecurityManager() {
            override fun checkExit(status: Int) = throw Exit(status)
            override fun checkPermission(perm: java.security.Permission) {}
        })
        try {
            action()
            return null
        } catch (e: Exit) {
            return e.status
        } finally {
            System.setSecurityManager(before)
        }
    }

    /** Logs in through LoginActivity: mobile, the code the stand-in sends (filled in by itself), login. */
    fun logIn(login: Activity, mobile: String) {
        login.findViewById<EditText>(R.id.etMobile).setText(mobile)
        login.findViewById<View>(R.id.tvGetCode).performClick()
        waitFor { login.findViewById<EditText>(R.id.etCode).text.isNotEmpty() }
        login.findViewById<View>(R.id.btnOk).performClick()
        waitFor { login.isFinishing }
    }

    /** Saves the activity's window (decor view) as target/start/name.png. */
    fun shot(activity: Activity, name: String) {
        idle()
        val decor = activity.window.decorView
        val width = View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY)
        val height = View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY)
        decor.measure(width, height)
        decor.layout(0, 0, 720, 1280)
        val bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888)
        decor.draw(Canvas(bitmap))
        val dir = File("target/start")
        dir.mkdirs()
        FileOutputStream(File(dir, "$name.png")).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
