/*
 * Looks up one entry, by id, in the logged-in account's menu list. It returns null when there is
 * no login, no account status, no menu list, or no matching id.
 */
package com.torravex.ui.common

import com.torravex.HsbApplication
import com.torravex.model.AppMenuEntity

object AppMenuFinder {

    private val MENU_VERSION = 1

    /** The menu id of city logistics (LogisticsChecker: a locked one shows its poster). */
    const val MENU_LOGISTICS = 1
    /**
     * Exposes the private constant, which is always 1.
     */
    val menuVersion: Int
        get() = MENU_VERSION

    fun findMenuById(menuId: Int): AppMenuEntity? {
        if (!HsbApplication.instance.isLoggedIn || HsbApplication.instance.accountManager.accountStatus == null) {
            return null
        }

        val accountStatusEntity = HsbApplication.instance.accountManager.accountStatus!!

        val menus = accountStatusEntity.menus ?: return null

        // A linear scan; if ids repeat, the first matching entry is returned.
        for (menu in menus) {
            if (menu.menuId == menuId) {
                return menu
            }
        }

        return null
    }
}
