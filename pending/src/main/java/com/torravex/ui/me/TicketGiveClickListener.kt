/*
 * Opens the coupon give-away screen from a menu item and reports the click as handled.
 */
package com.torravex.ui.me

import android.view.MenuItem
import com.quasalix.core.ui.CommonActivity

internal class TicketGiveClickListener : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem?): Boolean {
        CommonActivity.start(TicketGiveFragment())
        return true
    }
}
