package com.torravex.ui.shop

import com.quasalix.core.ui.CommonActivity
import com.torravex.HsbApplication
import com.torravex.ui.account.RegisterStatusFragment
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener

object LoginGate {
    // Returns whether the seller is audited; if not, opens the matching registration page and returns false
    fun check(): Boolean {
        // Logged out opens the login page; without the SellerMicroshop permission a hint shows.
        // Either way the result is false.
        if (PermissionClickListener.checkPermission(Permission.SellerMicroshop, null)) {
            val me = HsbApplication.instance.accountManager.accountStatus!!
            if (me.isAudited) return true
            else {
                // Filled-in but unaudited sellers see their registration status. Everyone else
                // gets the shop description form.
                if (me.isInfoFilled)
                    CommonActivity.fragmentHelper.showFragment(RegisterStatusFragment())
                else
                    CommonActivity.fragmentHelper.showFragment(ShopDescFragment())
            }
        }
        return false
    }

}
