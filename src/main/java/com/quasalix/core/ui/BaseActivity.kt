/*
 * Tracks each BaseActivity in one shared list, guarded by a lock, and builds back navigation and
 * listener fan-out on top of the Android lifecycle. onCreate adds an instance and onResume moves
 * it to the end, while finish and onDestroy take it out, so the tail is the most recently resumed
 * activity. The back key, the toolbar home button and a swipe from the left edge all go through
 * handleBackPress. That method offers the event to back-press listeners before falling back to
 * exit. Lifecycle events, activity results and permission results are passed to listeners
 * registered on the companion object or on each instance.
 */
package com.quasalix.core.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.support.v4.app.ActivityCompat
import android.support.v7.app.AppCompatActivity
import android.view.MenuItem
import android.view.MotionEvent
import com.quasalix.core.android.PermissionsManager

/**
 * Subclasses that override a lifecycle method must call super, or the instance is never added to
 * the shared list or never removed from it.
 */
abstract class BaseActivity: AppCompatActivity() {
    companion object ActivityStack {
        /**
         * Shared by all instances, and every access here locks on the list itself. Order matters:
         * currentActivity returns the last element.
         */
        val activities: MutableList<BaseActivity> = ArrayList()

        /**
         * Shared by all activities. addStatusListener rejects duplicates, so each registered
         * listener gets each event once.
         */
        private val statusListeners = ArrayList<OnActivityStatusListener>()

        /** Throws when no activity is open. */
        @JvmStatic
        val currentActivity: BaseActivity
            get() {
                synchronized(activities) {
                    val count = activities.size
                    return if (count < 1) null!! else activities[count - 1]
                }
            }

        fun activityCount(): Int {
            synchronized(activities) {
                return activities.size
            }
        }

        fun finishAll() {
            synchronized(activities) {
                // Iterates a copy because finish removes each activity from this list. The lock is
                // re-entered on the same thread inside finish, because Kotlin synchronized uses
                // the JVM monitor. clear then drops anything still left.
                for (activity in activities.toTypedArray()) activity.finish()
                activities.clear()
            }
        }

        fun addStatusListener(listener: OnActivityStatusListener) {
            if (!statusListeners.contains(listener)) statusListeners.add(listener)
        }

        fun clearStatusListeners() {
            statusListeners.clear()
        }

        fun removeStatusListener(listener: OnActivityStatusListener) {
            if (statusListeners.contains(listener)) statusListeners.remove(listener)
        }
    }

    /**
     * X where an edge swipe began. 0 means no swipe is being tracked, so a touch at exactly x = 0
     * does not start one.
     */
    private var touchStartX = 0F
    /**
     * Set once a swipe has fired a back press. It makes dispatchTouchEvent swallow the rest of
     * that gesture until ACTION_UP.
     */
    private var swipeInProgress = false
    private var swipeBackEnabled = true
    private val backPressListeners = ArrayList<BackPressListener>()
    private val activityResultListeners = ArrayList<PreferenceManager.OnActivityResultListener>()
    private val permissionCallbacks = ArrayList<ActivityCompat.OnRequestPermissionsResultCallback>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        synchronized(activities) {
            activities.add(this)
        }
        for (listener in statusListeners) {
            listener.onActivityCreated(this)
        }
    }

    /**
     * Example on a screen 1080 px wide: x1 = 72 and x2 = 270, using integer division. A touch that
     * goes down at x = 40 is recorded. Once a move lands more than 270 px away from it, the back
     * press fires, the event is consumed, and later events are swallowed up to ACTION_UP.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (swipeBackEnabled) {
            if (swipeInProgress) {
                if (ev.actionMasked == MotionEvent.ACTION_UP) swipeInProgress = false
                return true
            } else {
                val x1 = resources.displayMetrics.widthPixels / 15
                val x2 = resources.displayMetrics.widthPixels / 4
                when (ev.actionMasked) {
                    MotionEvent.ACTION_DOWN -> {
                        if (ev.x < x1) touchStartX = ev.x
                    }
                    MotionEvent.ACTION_MOVE -> {
                        if (touchStartX > 0) {
                            if (Math.abs(ev.x - touchStartX) > x2) {
                                swipeInProgress = true
                                handleBackPress()
                                touchStartX = 0F
                                return true
                            }
                        } else if (ev.x < x1) {
                            touchStartX = ev.x
                            return true
                        }
                    }
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                        touchStartX = 0F
                    }
                }
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    fun setSwipeBackEnabled(enabled: Boolean) {
        swipeBackEnabled = enabled
    }

    /**
     * Listeners are asked in registration order. The first one that returns true ends handling,
     * and if none does, the activity exits.
     */
    fun handleBackPress() {
        for (consumer in backPressListeners) {
            if (consumer.consumeBackPress(this)) return
        }
        exit()
    }

    /**
     * By default this only finishes this activity. Subclasses can override it to change what an
     * unconsumed back press does.
     */
    protected open fun exit() {
        finish()
    }

    override fun onDestroy() {
        // Removed before super.onDestroy, so status listeners see a list without this activity.
        // The copy below lets a listener unregister during its callback.
        synchronized(activities) {
            if (activities.contains(this)) activities.remove(this)
        }
        super.onDestroy()
        for (listener in statusListeners.toTypedArray()) {
            listener.onActivityDestroyed(this)
        }
    }

    override fun onStart() {
        super.onStart()
        for (listener in statusListeners.toTypedArray()) {
            listener.onActivityStarted(this)
        }
    }

    override fun onStop() {
        super.onStop()
        for (listener in statusListeners.toTypedArray()) {
            listener.onActivityStopped(this)
        }
    }

    override fun onResume() {
        super.onResume()
        synchronized(activities) {
            // Moving a resumed activity to the end keeps the list ordered so the last entry is the
            // one most recently resumed, which currentActivity returns. remove is a no-op when
            // absent.
            activities.remove(this)
            activities.add(this)
        }
        for (listener in statusListeners.toTypedArray()) {
            listener.onActivityResumed(this)
        }
    }

    override fun onPause() {
        super.onPause()
        for (listener in statusListeners.toTypedArray()) {
            listener.onActivityPaused(this)
        }
    }

    /**
     * Removing here, not only in onDestroy, keeps currentActivity from returning an activity that
     * is still finishing.
     */
    override fun finish() {
        synchronized(activities) {
            if (activities.contains(this)) activities.remove(this)
        }
        super.finish()
    }

    fun launch(activity: Class<out Activity>) {
        val intent = Intent(this, activity)
        startActivity(intent)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Iterates a copy: a listener may remove itself when its result arrives (PhotoPickerDialog
        // and UploadImageAdapter do).
        for (listener in activityResultListeners.toTypedArray()) listener.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The shared PermissionsManager receives the results before the per-activity callbacks do.
        PermissionsManager.getInstance().onPermissionsResult(permissions, grantResults)
        for (callback in permissionCallbacks) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button goes through the same back path, but super still runs and its
        // result is returned.
        if (item.itemId == android.R.id.home) handleBackPress()
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        handleBackPress()
    }

    /**
     * The contains check makes adding the same listener twice register it once. In the remove
     * methods, an absent listener is a no-op.
     */
    fun addBackPressListener(listener: BackPressListener) {
        if (!backPressListeners.contains(listener)) backPressListeners.add(listener)
    }

    fun removeBackPressListener(listener: BackPressListener) {
        if (backPressListeners.contains(listener)) backPressListeners.remove(listener)
    }

    fun addActivityResultListener(listener: PreferenceManager.OnActivityResultListener) {
        if (!activityResultListeners.contains(listener)) activityResultListeners.add(listener)
    }

    fun removeActivityResultListener(listener: PreferenceManager.OnActivityResultListener) {
        if (activityResultListeners.contains(listener)) activityResultListeners.remove(listener)
    }

    interface BackPressListener {
        /** @return true: 不再分发事件；false: 继续分发事件  */
        fun consumeBackPress(current: Activity): Boolean
    }

    /**
     * Each callback runs after that lifecycle method has already called its super implementation.
     */
    interface OnActivityStatusListener {
        fun onActivityCreated(activity: Activity)

        fun onActivityResumed(activity: Activity)

        fun onActivityPaused(activity: Activity)

        fun onActivityStarted(activity: Activity)

        fun onActivityStopped(activity: Activity)

        fun onActivityDestroyed(activity: Activity)
    }
}
