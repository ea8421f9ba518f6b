/*
 * Menu click handler that opens a new PacketSnappingFragment and returns true to mark the click as
 * handled.
 */
package com.torravex.ui.me

import android.view.MenuItem
import com.quasalix.core.ui.CommonActivity

internal object OpenSnappingListener : MenuItem.OnMenuItemClickListener {
    override fun onMenuItemClick(item: MenuItem): Boolean {
        CommonActivity.showFragment(PacketSnappingFragment())
        return true
    }
}
