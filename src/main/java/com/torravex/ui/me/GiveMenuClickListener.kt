/*
 * Menu item handler that opens a TicketGiveFragment through CommonActivity and returns true to
 * mark the click consumed.
 */
package com.torravex.ui.me

import android.view.MenuItem
import com.quasalix.core.ui.CommonActivity

object GiveMenuClickListener : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        CommonActivity.showFragment(TicketGiveFragment())
        return true
    }
}
