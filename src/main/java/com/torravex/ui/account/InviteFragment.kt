/*
 * Shows an account-permissions screen whose rows manage an invitation secret key and child
 * accounts. Each resume fetches invite info through the account manager, stores it in inviteInfo,
 * sets the secret-key status label and hides the child-control row for sub accounts. The two
 * key-related rows fetch again before acting, so navigation always uses fresh inviteInfo. Inviting
 * a child either prompts for a key through a confirm dialog or requests contacts permission and
 * then opens the edit screen. initViews runs from onViewCreated and must finish before any load
 * result or click touches the view fields.
 */
package com.torravex.ui.account

import android.Manifest
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.InviteInfoEntity

@SuppressLint("ValidFragment")
class InviteFragment : CommonFragment(), View.OnClickListener {

    /**
     * These view fields are filled by initViews and later dereferenced with !!, so nothing may use
     * them before onViewCreated.
     */
    private var secretKeyLayout: RelativeLayout? = null
    private var secretKeyText: TextView? = null
    private var inviteChildAccountLayout: RelativeLayout? = null
    private var childAccountControlLayout: RelativeLayout? = null
    private var childAccountControlText: TextView? = null
    /**
     * Holds the latest successful getInviteCode result and stays null until one arrives; the click
     * runnables read it with !!, which holds because they run only after a success assigns it.
     */
    private var inviteInfo: InviteInfoEntity? = null

    private fun initViews() {
        // view is non-null only between onCreateView and onDestroyView, which is why this runs
        // from onViewCreated.
        secretKeyLayout = view!!.findViewById(R.id.rlSetSecretKey) as RelativeLayout
        secretKeyText = view!!.findViewById(R.id.tvInviteSecretKey) as TextView
        inviteChildAccountLayout = view!!.findViewById(R.id.rlInviteChildAccount) as RelativeLayout
        childAccountControlLayout = view!!.findViewById(R.id.rlChildAccountControl) as RelativeLayout
        childAccountControlText = view!!.findViewById(R.id.tvChildAccountControl) as TextView
    }

    override fun onResume() {
        super.onResume()
        title = "权限管理"
        // Passing no callback makes this a silent refresh, so a failed load on resume shows
        // nothing.
        loadInviteInfo(null)
    }

    /**
     * Reloads the invite info; [callback] runs after a successful load, and errors
     * are only shown when a callback was given.
     */
    private fun loadInviteInfo(callback: Runnable?) {
        HsbApplication.instance.accountManager.getInviteCode(object : ResultCallback2<InviteInfoEntity>() {
            override fun handleResult(errorMessage: String?, result: InviteInfoEntity?) {
                if (TextUtils.isEmpty(errorMessage)) {
                    inviteInfo = result
                    // result!! relies on an empty error message coming with a non-null result.
                    childAccountControlLayout!!.visibility = if (result!!.isSub) View.GONE else View.VISIBLE

                    // TextUtils.isEmpty treats null like "", so a missing or blank code selects
                    // the first label and any other code selects the second.
                    if (TextUtils.isEmpty(result.invitationCode)) {
                        secretKeyText!!.text = "未设置"
                    } else {
                        secretKeyText!!.text = "已设置"
                    }
                    callback?.run()
                } else {
                    if (callback != null) {
                        context?.let { Toast.makeText(it, errorMessage, Toast.LENGTH_SHORT).show() }
                    }
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the container's layout params are not applied to the
        // root view.
        return inflater.inflate(R.layout.account_invite, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        secretKeyLayout!!.setOnClickListener(this)
        inviteChildAccountLayout!!.setOnClickListener(this)
        childAccountControlLayout!!.setOnClickListener(this)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.rlSetSecretKey -> {
                // Reloading first passes the current code, not a possibly stale one, to the
                // secret-key screen.
                loadInviteInfo(Runnable {
                    CommonActivity.showFragment(InviteSecretKeyFragment(inviteInfo!!.invitationCode))
                })
            }
            R.id.rlInviteChildAccount -> {
                loadInviteInfo(Runnable {
                    // With an empty invitationCode the user is sent to set a key first; with any
                    // code the flow continues to the contacts permission.
                    if (TextUtils.isEmpty(inviteInfo!!.invitationCode)) {
                        showSecretKeyDialog()
                    } else {
                        requestContactsPermission()
                    }
                })
            }
            R.id.rlChildAccountControl -> {
                // Unlike the other rows, this one navigates without reloading invite info.
                CommonActivity.pushFragment(InviteListFragment())
            }
        }
    }

    private fun requestContactsPermission() {
        // Uses the shared BaseActivity.currentActivity rather than this fragment's own context.
        PermissionsManager.getInstance().requestPermissions(BaseActivity.currentActivity, arrayOf(Manifest.permission.READ_CONTACTS), ContactsPermissionCallback())
    }

    /**
     * A nested class, not inner, so it holds no fragment reference and relies on
     * BaseActivity.currentActivity for its toast.
     */
    class ContactsPermissionCallback : PermissionsManager.PermissionCallback() {
        override fun onPermissionGranted() {
            CommonActivity.showFragment(InviteEditFragment())
        }

        override fun onPermissionDenied(permission: String) {
            Toast.makeText(BaseActivity.currentActivity, "未获得相应的系统权限", Toast.LENGTH_SHORT).show()
        }
    }

    private fun showSecretKeyDialog() {
        // context!! requires the fragment to still be attached when the reload callback fires.
        val dialog = ConfirmDialog(context!!)
        dialog.setMessage("尚未设置邀请密钥，\n请先设置")
        dialog.setOkText("设置")
        dialog.setOnConfirmListener(SecretKeyDialogListener())
        dialog.show()
    }

    class SecretKeyDialogListener : ConfirmDialog.OnConfirmListener {
        override fun onButtonClick(buttonIndex: Int) {
            // Only button index 1 acts, opening the secret-key screen with no existing code.
            if (buttonIndex == 1) {
                CommonActivity.showFragment(InviteSecretKeyFragment(null))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
