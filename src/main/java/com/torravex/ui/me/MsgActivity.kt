/*
 * Routes a tapped push notification to the matching screen, then finishes itself. On each resume
 * it reads the JPush extra as JSON and takes its integer "type". It opens the fragment for that
 * type through CommonActivity.fragmentHelper. Without a login it launches MainActivity instead,
 * and without the extra it opens MsgTypeFragment. When no other activity is open, it first runs
 * StartupLoader.loadAll behind a progress dialog. Before opening anything, showTargetPage checks
 * the fragment already shown beneath, so the same screen is not stacked twice.
 */
package com.torravex.ui.me

import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import cn.jpush.android.api.JPushInterface
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ProgressDialog
import com.torravex.HsbApplication
import com.torravex.StartupLoader
import com.torravex.ui.MainActivity
import com.torravex.ui.account.RegisterStatusFragment
import org.json.JSONObject

class MsgActivity : BaseActivity() {

    private var extras: JSONObject? = null
    /**
     * Stays -1 when the extra has no "type" or fails to parse. That value falls to the else branch
     * and opens MsgTypeFragment.
     */
    private var notifyType = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Routing lives in onResume, so it runs every time the activity comes to the front, not only
     * when it is created.
     */
    override fun onResume() {
        super.onResume()
        if (!HsbApplication.instance.isLoggedIn) {
            launch(MainActivity::class.java)
            return
        }
        if (intent.hasExtra(JPushInterface.EXTRA_EXTRA)) {
            val extrasString = intent.getStringExtra(JPushInterface.EXTRA_EXTRA)
            if (!TextUtils.isEmpty(extrasString)) {
                // Malformed JSON, or a "type" that is not an int, is caught and printed.
                // notifyType then keeps its earlier value.
                try {
                    extras = JSONObject(extrasString)
                    if (extras!!.has("type")) {
                        notifyType = extras!!.getInt("type")
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
            // other activities are open: route at once, otherwise load startup data first
            if (BaseActivity.activityCount() > 1) {
                showTargetPage()
                this.finish()
            } else {
                ProgressDialog.manager.show(this@MsgActivity)
                StartupLoader().loadAll(Runnable {
                    // Dismissed before finish, because the dialog was shown against this activity.
                    ProgressDialog.manager.dismiss()
                    showTargetPage()
                    this@MsgActivity.finish()
                })
            }
        } else {
            CommonActivity.fragmentHelper.showFragment(MsgTypeFragment())
            this@MsgActivity.finish()
        }
    }

    private fun showTargetPage() {
        var currentFragment: Fragment? = null
        // fragment shown by the activity beneath this one
        synchronized(BaseActivity.activities) {
            val activityStack = BaseActivity.activities
            // If this activity is the only one, currentFragment stays null, and every type below
            // opens a new fragment. With a stack of [MainActivity, MsgActivity], size 2 gives
            // index 0.
            if (activityStack.size > 1) {
                val nextActivity = activityStack[activityStack.size - 2]
                if (nextActivity is CommonActivity) {
                    currentFragment = nextActivity.currentFragment
                }
            }
        }

        // Types 1, 2 and 3 open the notice list, the user messages or the records. Each is skipped
        // if that fragment is already shown.
        when (notifyType) {
            1 -> if (currentFragment !is MsgNoticeListFragment) {
                CommonActivity.fragmentHelper.showFragment(MsgNoticeListFragment())
            }
            2 -> if (currentFragment !is MsgUserListFragment) {
                CommonActivity.fragmentHelper.showFragment(MsgUserListFragment())
            }
            3 -> if (currentFragment !is RecordFragment) {
                CommonActivity.fragmentHelper.showFragment(RecordFragment())
            }
            // Types 4 and 5 open nothing, but the caller still finishes this activity.
            4, 5 -> {
            }
            6 -> {
                // An already visible register status screen is refreshed in place rather than
                // opened again.
                if (currentFragment is RegisterStatusFragment) {
                    (currentFragment as RegisterStatusFragment).onRefresh()
                } else
                    CommonActivity.fragmentHelper.showFragment(RegisterStatusFragment())
            }
            else -> CommonActivity.fragmentHelper.showFragment(MsgTypeFragment())
        }
    }
}
