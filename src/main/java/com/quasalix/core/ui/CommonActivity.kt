/*
 * Hosts fragments inside a generic activity that draws a thin divider above a FrameLayout
 * container, and passes fragments between activities through a static key-to-fragment map in the
 * companion. pushFragment stores a fragment under a fresh key and starts a new CommonActivity,
 * whose onCreate takes the fragment out of the map and shows it. showFragment instead adds the
 * fragment to the current CommonActivity's back stack when there is one. exit pops that back stack
 * one entry at a time and finishes the activity when fewer than two entries remain. One optional
 * action menu item keeps its title, icon and listener across menu re-creation.
 */
package com.quasalix.core.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.quasalix.core.R
import com.quasalix.core.util.DensityUtil
import java.util.UUID

open class CommonActivity : BaseActivity() {
    /**
     * Set in onCreate and never reset. The view-based setContentView overrides and the fragment
     * transactions go through it, so calling them before this class's onCreate throws on the
     * non-null assertion.
     */
    private var contentContainer: ViewGroup? = null

    /**
     * Color of the divider. onCreate reads it once, so subclasses override this to restyle the
     * divider.
     */
    open fun getLineColor(): Int {
        return resources.getColor(R.color.colorLine)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = View(this)
        // The divider fills the width and is 0.6 dp tall; DensityUtil converts that dp value to
        // pixels for this context.
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dpToPx(this, 0.6f))
        view.setBackgroundColor(getLineColor())

        val linearLayout = LinearLayout(this)
        linearLayout.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        linearLayout.orientation = LinearLayout.VERTICAL
        linearLayout.addView(view)

        contentContainer = FrameLayout(this)
        contentContainer!!.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        linearLayout.addView(contentContainer)
        // Fragment adds in showFragment target this id, so fragments attach to this container.
        contentContainer!!.id = android.R.id.tabcontent
        // Calls super directly because this class's own setContentView overrides redirect into the
        // container.
        super.setContentView(linearLayout)
        // When a saved state bundle is present, it is used instead of the launching intent's
        // extras.
        val extras =
                if (savedInstanceState != null)
                    savedInstanceState
                else
                    intent.extras
        if (extras != null) {
            val fragKey = extras.getString(fragmentHelper.key)
            val fragmentMap = fragmentHelper.map
            if (fragKey != null && !TextUtils.isEmpty(fragKey) && fragmentMap.containsKey(fragKey)) {
                val fragment = fragmentMap[fragKey]
                // The entry is removed before showing, so each pushed fragment is taken from the
                // map only once; a later lookup with the same key finds nothing.
                fragmentMap.remove(fragKey)
                if (fragment != null) {
                    // Goes through the companion, which adds the fragment to the current activity
                    // if that is a CommonActivity and otherwise launches another one.
                    fragmentHelper.showFragment(fragment)
                }
            }
        }
    }

    /**
     * Layout content lands in the container below the divider instead of replacing the whole
     * window content.
     */
    override fun setContentView(layoutResID: Int) {
        LayoutInflater.from(this).inflate(layoutResID, contentContainer)
    }

    override fun setContentView(view: View) {
        contentContainer!!.addView(view)
    }

    override fun setContentView(view: View, params: ViewGroup.LayoutParams) {
        contentContainer!!.addView(view, params)
    }

    private var actionMenuItem: MenuItem? = null
    /**
     * Default title that onCreateOptionsMenu uses until setActionMenu changes it.
     */
    private var menuTitle: String? = "确定"
    private var menuIcon: Drawable? = null
    private var menuClickListener: MenuItem.OnMenuItemClickListener? = null

    /**
     * Rebuilds the single item from the stored title, icon and listener each time the menu is
     * created. With no listener, the item exists but is hidden and disabled.
     */
    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        actionMenuItem = menu.add(menuTitle)
        actionMenuItem!!.icon = menuIcon
        actionMenuItem!!.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
        if (menuClickListener == null) {
            actionMenuItem!!.isVisible = false
            actionMenuItem!!.isEnabled = false
        }
        actionMenuItem!!.setOnMenuItemClickListener(menuClickListener)
        return super.onCreateOptionsMenu(menu)
    }

    fun setActionMenu(title: String?, listener: MenuItem.OnMenuItemClickListener?){
        setActionMenu(title, null, listener)
    }
    /**
     * Updates the stored values and, if the menu already exists, the live item, so the change
     * shows at once and survives menu re-creation. An empty or null title together with a null
     * icon clears everything; a title alone or an icon alone is enough to show the item.
     */
    fun setActionMenu(title: String?, icon: Drawable?, listener: MenuItem.OnMenuItemClickListener?) {
        if (TextUtils.isEmpty(title) && icon == null) {
            if (actionMenuItem != null) {
                actionMenuItem!!.isEnabled = false
                actionMenuItem!!.isVisible = false
                actionMenuItem!!.setOnMenuItemClickListener(null)
            }
            menuClickListener = null
            menuTitle = null
            menuIcon = null
        } else {
            if (actionMenuItem != null) {
                actionMenuItem!!.title = title
                actionMenuItem!!.isVisible = true
                actionMenuItem!!.isEnabled = true
                actionMenuItem!!.icon = icon
                actionMenuItem!!.setOnMenuItemClickListener(listener)
            }
            menuTitle = title
            menuIcon = icon
            menuClickListener = listener
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // The shared fragment map is kept while another CommonActivity is still alive
        var hasChild = false
        // Copies the shared activity collection to an array while holding its lock, then scans the
        // copy. Any other instance of CommonActivity or a subclass counts.
        synchronized(activities) {
            val activities = activities.toTypedArray()
            for (activity in activities) {
                if (activity !== this && (activity!!.javaClass == CommonActivity::class.java ||
                        activity is CommonActivity)) {
                    hasChild = true
                    break
                }
            }
        }
        if (!hasChild) {
            // Runs only when this is the last CommonActivity, and also drops any pushed fragment
            // that no activity has read yet.
            fragmentHelper.map.clear()
        }
    }

    /**
     * Takes the fragment at index backStackEntryCount - 1 of the manager's list, relying on one
     * added fragment per back-stack entry. For example, 3 entries with at least 3 fragments give
     * fragments[2]. Returns null when the back stack is empty or the list is shorter than the
     * count.
     */
    val currentFragment: Fragment?
        get() {
            val fragments = supportFragmentManager.fragments
            val backStackEntryCount = supportFragmentManager.backStackEntryCount
            return if (fragments == null || backStackEntryCount <= 0 || fragments.size < backStackEntryCount) null else fragments[backStackEntryCount - 1]
        }

    /**
     * Hides the menu item and drops its listener, then hides the previous top fragment instead of
     * replacing it. The add is recorded on the back stack so exit can pop it. The four animations
     * are, in order, enter, exit, pop-enter and pop-exit.
     */
    private fun showFragment(fragment: Fragment) {
        if (actionMenuItem != null) {
            actionMenuItem!!.isVisible = false
            actionMenuItem!!.setOnMenuItemClickListener(null)
        }
        fragmentHelper.hideKeyboard(contentContainer)
        val previous = currentFragment
        val beginTransaction = supportFragmentManager.beginTransaction()
        if (previous != null)
            beginTransaction.hide(previous)
        beginTransaction.setCustomAnimations(R.anim.common_slide_in_right, R.anim.common_slide_out_left,
                R.anim.common_slide_in_left, R.anim.common_slide_out_right)
        beginTransaction.add(contentContainer!!.id, fragment)
        beginTransaction.addToBackStack(null)
        beginTransaction.commit()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * With fewer than two entries, popping would leave the container empty, so the activity
     * finishes instead. Otherwise the fragment below the top (index count - 2), which showFragment
     * hid, is shown again after the pop; with 3 entries, fragments[1] is shown. Its onResume is
     * called directly because hide and show do not run fragment lifecycle callbacks.
     */
    override fun exit() {
        val backStackEntryCount = supportFragmentManager.backStackEntryCount
        val fragments = supportFragmentManager.fragments
        if (backStackEntryCount < 2) {
            finish()
        } else {
            fragmentHelper.hideKeyboard(contentContainer)

            var lastFragment: Fragment? = null
            if (fragments != null && backStackEntryCount > 1 && fragments.size >= backStackEntryCount) lastFragment = fragments[backStackEntryCount - 2]

            supportFragmentManager.popBackStack()
            if (lastFragment != null) {
                supportFragmentManager.beginTransaction().show(lastFragment).commit()
                lastFragment.onResume()
            }
        }
    }

    /**
     * Goes back one step at a time: each activity that resumes and is not the target is finished
     * by the callback. A back press that leaves this activity open (it only pops a fragment)
     * resumes no activity, so the callback is dropped again.
     */
    fun openPage(toPage: Class<*>) {
        val callback = TargetPageCallback(toPage)
        addStatusListener(callback)
        handleBackPress()
        // While the activity is finishing, the callback stays registered so it can act on the
        // activity that resumes next.
        if (!isFinishing) removeStatusListener(callback)
    }

    // Finishes each resumed activity until the target activity or top fragment is reached
    inner class TargetPageCallback(private val targetPage: Class<*>) : OnActivityStatusListener {

        override fun onActivityCreated(activity: Activity) {

        }

        /**
         * Matches on the exact class, so a subclass of the target does not stop the chain.
         * Finishing a non-matching activity resumes the one beneath it, which reaches this
         * callback in turn, until a match removes the listener.
         */
        override fun onActivityResumed(activity: Activity) {
            if (activity.javaClass == targetPage) {
                removeStatusListener(this)
            } else {
                if (activity is CommonActivity && activity.currentFragment != null) {
                    val fragment = activity.currentFragment
                    if (fragment!!.javaClass == targetPage) {
                        removeStatusListener(this)
                        return
                    }
                }
                activity.finish()
            }

        }

        override fun onActivityPaused(activity: Activity) {

        }

        override fun onActivityStarted(activity: Activity) {

        }

        override fun onActivityStopped(activity: Activity) {

        }

        override fun onActivityDestroyed(activity: Activity) {

        }
    }

    /**
     * Static state shared by every CommonActivity. A Fragment cannot be put into Intent extras, so
     * only its string key travels there while the instance waits in this map.
     */
    companion object fragmentHelper {

        private const val fragmentMapKey = "fragmentMapKey"

        private var fragmentKey = "fragmentKey"

        private val fragmentMap = HashMap<String, Fragment>()

        private val key: String
            get() = fragmentKey

        private val map: HashMap<String, Fragment>
            get() = fragmentMap

        fun pushFragment(fragment: Fragment?) {
            if (fragment != null) {
                // Concatenates the class's simple name, hashCode and a random UUID. For example,
                // class Foo with hash 42 gives "Foo42" followed by the UUID text, so pushing the
                // same instance twice still yields distinct keys.
                val fragKey = fragment.javaClass.simpleName + fragment.hashCode() + UUID.randomUUID()
                map.put(fragKey, fragment)
                val intent = Intent(currentActivity, CommonActivity::class.java)
                intent.putExtra(key, fragKey)
                val currentActivity = BaseActivity.currentActivity
                // With no current activity, nothing starts and the entry stays in the map until
                // the last CommonActivity is destroyed.
                currentActivity?.startActivity(intent)
            }
        }

        fun showFragment(fragment: Fragment?) {
            if (fragment != null) {
                // A safe cast: any other current activity type, or no current activity, falls
                // through to pushFragment.
                val commonActivity = currentActivity as? CommonActivity
                if (commonActivity != null)
                    commonActivity.showFragment(fragment)
                else
                    pushFragment(fragment)
            }
        }

        fun hideKeyboard(view: View?) {
            if (view != null) {
                val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // HIDE_NOT_ALWAYS leaves the keyboard up if it was shown with SHOW_FORCED. The
                // view's window token picks which window's input to close.
                inputMethodManager.hideSoftInputFromWindow(view.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

}
