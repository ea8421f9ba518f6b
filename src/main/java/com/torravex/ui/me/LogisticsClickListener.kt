/*
 * Click handler that delegates entirely to LogisticsChecker.runIfUnlocked().
 */
package com.torravex.ui.me

import android.view.View
import com.torravex.ui.logistics.LogisticsChecker

object LogisticsClickListener : View.OnClickListener {
    override fun onClick(v: View) {
        LogisticsChecker.runIfUnlocked()
    }
}
