/*
 * Menu listener that finishes BaseActivity's current activity, returning false so the click is not
 * consumed.
 */
package com.torravex.ui.account

import android.view.MenuItem
import com.quasalix.core.ui.BaseActivity

internal class FinishMenuItemListener : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(menuItem: MenuItem): Boolean {
        BaseActivity.currentActivity.finish()
        return false
    }
}
