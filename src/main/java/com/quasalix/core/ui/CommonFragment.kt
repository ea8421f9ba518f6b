/*
 * Base fragment that hooks into a hosting CommonActivity while resumed. onResume reports to
 * StatService, registers a back-press listener and pushes this fragment's title into the action
 * bar. onPause reports the pause and removes the listener. The listener forwards a back press to
 * handleActivity only while the activity reports this fragment as current. A flag set in
 * onDestroyView and cleared in onCreateView, together with the activity's state, tells callers
 * whether the view is gone.
 */
package com.quasalix.core.ui

import android.app.Activity
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.baidu.mobstat.StatService

open class CommonFragment : Fragment() {
    private var viewDestroyed = false

    var title: CharSequence? = null
        set(value) {
            field = value
            commonActivity?.supportActionBar?.title = value
        }

    val isViewDestroyed: Boolean
        get() = if (activity?.isDestroyed == false) viewDestroyed else true

    val commonActivity: CommonActivity?
        get() = activity as? CommonActivity

    // Delegates to handleActivity only while this fragment is the activity's current one
    private val activityListener = object : BaseActivity.BackPressListener {
        override fun consumeBackPress(activity: Activity): Boolean {
            if (commonActivity?.currentFragment == this@CommonFragment)
                return handleActivity(activity)
            return false
        }
    }

    /**
     * Return true to consume the back press; the default consumes nothing.
     */
    open fun handleActivity(activity: Activity): Boolean {
        return false
    }

    fun addMenuItem(s: String?, listener: MenuItem.OnMenuItemClickListener?) {
        addMenuItem(s, null, listener)
    }

    fun addMenuItem(s: String?, icon: Drawable?, listener: MenuItem.OnMenuItemClickListener?) {
        commonActivity?.setActionMenu(s, icon, listener)
    }

    @Suppress("UNCHECKED_CAST")
    fun <T : View> findView(id: Int): T {
        // Throws if the view does not exist yet or is gone, and a mismatched T surfaces as a
        // ClassCastException where the result is used.
        return view!!.findViewById<View>(id) as T
    }

    override fun onResume() {
        super.onResume()
        commonActivity?.run {
            StatService.onResume(this@CommonFragment)
            addBackPressListener(activityListener)
            supportActionBar?.title = this@CommonFragment.title
        }
    }

    override fun onPause() {
        super.onPause()
        commonActivity?.run {
            StatService.onPause(this@CommonFragment)
            removeBackPressListener(activityListener)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewDestroyed = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        viewDestroyed = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }
}
