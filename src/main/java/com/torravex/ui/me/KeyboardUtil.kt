/*
 * Opens or closes an activity's soft keyboard after a 50 ms delay, using a Timer that runs once.
 * Closing goes through hideKeyboard, which hides input for the window of the currently focused
 * view.
 */
package com.torravex.ui.me

import android.app.Activity
import android.content.Context
import android.view.inputmethod.InputMethodManager
import java.util.Timer
import java.util.TimerTask

object KeyboardUtil {

    /**
     * status: 为 open 时打开键盘,否则关闭键盘
     */
    fun toggleKeyboard(activity: Activity, status: String) {
        var timer: Timer? = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                val inputMethodManager = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                // Any status other than exactly "open" takes the closing path, and closing happens
                // only while the input method manager reports itself active.
                if (status == "open") {
                    inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS)
                } else if (inputMethodManager.isActive) {
                    hideKeyboard(inputMethodManager, activity)
                }
                // The Timer is cancelled after its single run so its thread ends.
                if (timer != null) {
                    timer!!.cancel()
                    timer = null
                }
            }
        }, 50)
    }

    fun hideKeyboard(imm: InputMethodManager, activity: Activity) {
        imm.hideSoftInputFromWindow(activity.currentFocus?.windowToken, 0)
    }
}
