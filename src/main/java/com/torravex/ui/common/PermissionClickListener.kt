/*
 * Gates a click on the user being logged in and holding an authority. Logged-out users are sent to
 * LoginActivity. Users without the authority get a denial dialog, which the listener can turn off.
 * Permitted users run onPermitted and then the wrapped listener. A view passed to the constructor
 * is hidden unless both checks pass at construction, and it is not checked again later. The
 * PermissionChecker companion does the authority lookup and offers checkPermission, the same gate
 * around a Runnable that returns the outcome.
 */
package com.torravex.ui.common

import android.view.View
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.torravex.HsbApplication
import com.torravex.ui.account.LoginActivity

open class PermissionClickListener : View.OnClickListener {

    private val permission: Permission
    private val clickListener: View.OnClickListener?
    private val showDeniedHint: Boolean

    constructor(permission: Permission) : this(null, permission, null) {

    }

    constructor(permission: Permission, showDeniedHint: Boolean) : this(null, permission, null, showDeniedHint) {

    }

    constructor(permission: Permission, onClickListener: View.OnClickListener) : this(null, permission, onClickListener) {

    }

    @JvmOverloads
    constructor(view: View?, permission: Permission, onClickListener: View.OnClickListener? = null, showDeniedHint: Boolean = true) {

        this.permission = permission
        clickListener = onClickListener
        this.showDeniedHint = showDeniedHint
        if (view != null) {
            view.visibility = View.GONE
            if (HsbApplication.instance.isLoggedIn) {
                if (PermissionChecker.hasPermission(permission)) {
                    view.visibility = View.VISIBLE
                }
            }
        }
    }

    override fun onClick(view: View?) {
        if (HsbApplication.instance.isLoggedIn) {
            if (PermissionChecker.hasPermission(permission)) {
                onPermitted()
                if (clickListener != null) {
                    clickListener!!.onClick(view)
                }
            } else {
                if (showDeniedHint) {
                    ConfirmDialog(BaseActivity.currentActivity)
                            .setMessage(" 子账号不具备该功能使用权限\n需主账号授权方可使用")
                            .setOkText("知道了")
                            .hideButtons()
                            .show()
                }
            }
        } else {
            BaseActivity.currentActivity.launch(LoginActivity::class.java)
        }
    }

    // Called before the click listener once the permission is granted; does nothing by default
    open fun onPermitted() {

    }

    companion object PermissionChecker {

        fun hasPermission(permission: Permission): Boolean {
            // Needs a non-null accountStatus; a null authorities list counts as not permitted,
            // otherwise the permission's value() must be in the list.
            val accountStatus = HsbApplication.instance.accountManager.accountStatus
            return accountStatus!!.authorities != null && accountStatus!!.authorities!!.contains(permission.value())
        }

        /**
         * Returns true only when the user is logged in and permitted, after running the runnable
         * if given; unlike onClick, it always shows the denial dialog.
         */
        fun checkPermission(permission: Permission, runnable: Runnable?): Boolean {
            var permitted = false
            if (!HsbApplication.instance.isLoggedIn) {
                BaseActivity.currentActivity.launch(LoginActivity::class.java)
            } else {
                if (hasPermission(permission)) {
                    permitted = true
                    if (runnable != null) {
                        runnable!!.run()
                    }
                } else {
                    ConfirmDialog(BaseActivity.currentActivity)
                            .setMessage(" 子账号不具备该功能使用权限\n需主账号授权方可使用")
                            .setOkText("知道了")
                            .hideButtons()
                            .show()
                }
            }
            return permitted
        }
    }
}
