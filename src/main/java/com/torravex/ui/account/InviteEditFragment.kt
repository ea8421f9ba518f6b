/*
 * Lets a user invite a new sub-account or, when built with a role and an existing invitee, edit
 * that sub-account's role and remark name. onViewCreated binds the views, pre-fills them in edit
 * mode and creates one role dialog whose selection the submit step reads. Submit validates the
 * role, phone and remark, shows a progress dialog and calls addSeller or updateSeller on the
 * account manager. The callback hides the progress and passes its message to showResult, which
 * treats an empty or null message as success and shows the result panel. A contact picked from the
 * phone book fills the phone and remark fields through readContact.
 */
package com.torravex.ui.account

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.ScrollLayout
import com.quasalix.core.util.MobileValidator
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ContactEntity
import com.torravex.model.InviteEntity
import com.torravex.model.InviteRoleEntity

import de.greenrobot.event.EventBus

/**
 * The lint check is suppressed because edit mode is set through constructor arguments; that
 * constructor also keeps the role and invitee in the fragment's arguments, so a fragment the system
 * re-creates stays in edit mode. The no-argument form opens in invite mode.
 */
@SuppressLint("ValidFragment")
class InviteEditFragment : CommonFragment, android.view.View.OnClickListener {
    private var scrollLayout : ScrollLayout? = null
    private var roleLayout : RelativeLayout? = null
    private var roleText : TextView? = null
    private var phoneEdit : EditText? = null
    private var phonePickIcon : ImageView? = null
    private var remarkEdit : EditText? = null
    private var submitButton : Button? = null
    private var resultLayout : LinearLayout? = null
    private var resultRole : TextView? = null
    private var resultName : TextView? = null
    private var resultAccount : TextView? = null
    private var resultWords : TextView? = null
    private var tipText : TextView? = null
    private var successButton : Button? = null
    private var inviteButton : Button? = null

    /**
     * Created in onViewCreated and kept while the fragment lives; its selectedRole is the role
     * that submit sends and that showResult displays.
     */
    var roleDialog : InviteRoleDialog? = null
        private set
    private var inviteEntity : InviteEntity? = null
    private var roleEntity : InviteRoleEntity? = null
    /**
     * True only when built with the two-argument constructor or restored from its arguments; it
     * picks the title, the update call over the add call, and how the result panel behaves.
     */
    private var editMode : Boolean = false

    constructor(roleEntity: InviteRoleEntity, entity: InviteEntity) {
        this.inviteEntity = entity
        this.roleEntity = roleEntity
        this.editMode = true
        arguments = Bundle().apply {
            putString(roleEntityKey, Gson().toJson(roleEntity))
            putString(entityKey, Gson().toJson(entity))
        }
    }

    constructor() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment the system re-created has only its arguments.
        if (this.inviteEntity == null && arguments != null) {
            this.inviteEntity = Gson().fromJson(arguments!!.getString(entityKey), InviteEntity::class.java)
            this.roleEntity = Gson().fromJson(arguments!!.getString(roleEntityKey), InviteRoleEntity::class.java)
            // Having arguments at all is taken as edit mode, because only the two-argument
            // constructor sets them.
            this.editMode = true
        }
    }

    private fun findViews() {
        scrollLayout = this.view!!.findViewById<View>(R.id.scroll_layout) as ScrollLayout
        roleLayout =  this.view!!.findViewById<View>(R.id.rlRole) as RelativeLayout
        roleText = this.view!!.findViewById<View>(R.id.tvRole) as TextView
        phoneEdit =  this.view!!.findViewById<View>(R.id.etRolePhone) as EditText
        phonePickIcon = this.view!!.findViewById<View>(R.id.ivRolePhone) as ImageView
        remarkEdit = this.view!!.findViewById<View>(R.id.etRemarkName) as EditText
        submitButton = this.view!!.findViewById<View>(R.id.btnSubmit) as Button
        resultLayout = this.view!!.findViewById<View>(R.id.layoutResult) as LinearLayout
        resultRole = this.view!!.findViewById<View>(R.id.tvRole1) as TextView
        resultName = this.view!!.findViewById<View>(R.id.tvName1) as TextView
        resultAccount = this.view!!.findViewById<View>(R.id.tvAccount1) as TextView
        resultWords = this.view!!.findViewById<View>(R.id.tvWords) as TextView
        tipText = this.view!!.findViewById<View>(R.id.tvTip) as TextView
        successButton = this.view!!.findViewById<View>(R.id.btnSuccess) as Button
        inviteButton = this.view!!.findViewById<View>(R.id.btnInvite) as Button
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout params on the layout's root element are not
        // applied from a container.
        return inflater.inflate(R.layout.account_invite_edit, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run first, since every later step here dereferences the view fields with !!.
        findViews()
        this.title = if (this.editMode) "修改子帐号" else "邀请子账号"

        if (this.editMode) {
            this.roleText!!.text = this.roleEntity!!.name
            this.phoneEdit!!.setText(this.inviteEntity!!.mobile)
            this.remarkEdit!!.setText(this.inviteEntity!!.name)
            this.submitButton!!.text = "提交"
            this.tipText!!.text = "Tip：角色身份修改后，相应的权限操作数据同步变更"
            // The phone number is fixed in edit mode: the picker is hidden, the field is disabled,
            // and updateSeller receives only the id, role and remark.
            this.phonePickIcon!!.visibility = View.GONE
            this.phoneEdit!!.isEnabled = false
        }

        // The null check keeps one dialog across view re-creation, so a role already chosen
        // survives; the initial selection is the edited role in edit mode and null in invite mode,
        // which forces a choice before submit.
        if (this.roleDialog == null) {
            this.roleDialog = InviteRoleDialog(this.context!!)
            this.roleDialog!!.selectedRole = this.roleEntity

            this.roleDialog!!.setOnDismissListener(object : DialogInterface.OnDismissListener {
                override fun onDismiss(dialog: DialogInterface?) {
                    val role = roleDialog!!.selectedRole
                    // Only a non-null selection replaces the label, so closing the dialog without
                    // a choice leaves the previous text.
                    if (role != null) {
                        roleText!!.text = role.name
                    }
                }
            })
        }
        this.scrollLayout!!.bindScrollTriggers(this.roleLayout, this.phoneEdit, this.phonePickIcon, this.remarkEdit)

        this.roleLayout!!.setOnClickListener(this)
        this.phonePickIcon!!.setOnClickListener(this)
        this.submitButton!!.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.rlRole -> {
                this.roleDialog!!.show()
            }
            R.id.ivRolePhone -> {
                QrCodeHelper.hideKeyboard(view)

                // Pick a phone number from the contacts
                val i = Intent(Intent.ACTION_PICK)
                i.type = "vnd.android.cursor.dir/phone_v2"
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(i, 0)
            }
            R.id.btnSubmit -> {
                QrCodeHelper.hideKeyboard(view)

                val role = this.roleDialog?.selectedRole
                if (role == null) {
                    Toast.makeText(this.context, "请选择角色", Toast.LENGTH_SHORT).show()
                    return
                }

                val roleId = role.id
                // Trimming every char up to the space character also strips tabs, newlines and
                // other control characters, so an input of " 13800000000\n" is validated and sent
                // as 13800000000.
                val phone = this.phoneEdit!!.text.toString().trim { it <= ' ' }
                val remark = this.remarkEdit!!.text.toString().trim { it <= ' ' }
                // In edit mode the phone is the invitee's stored mobile, so it still has to pass
                // this check even though the field cannot be edited.
                if (TextUtils.isEmpty(phone) || !MobileValidator.isValid(phone)) {
                    Toast.makeText(this.context, "邀请号码格式不正确，请重新输入", Toast.LENGTH_SHORT).show()
                    return
                }
                if (TextUtils.isEmpty(remark)) {
                    Toast.makeText(this.context, "备注姓名不能为空", Toast.LENGTH_SHORT).show()
                    return
                }

                // Each callback below dismisses this dialog before showing the result, so both
                // success and failure clear it.
                ProgressDialog.show(this.context!!)
                if (this.editMode) {
                    HsbApplication.instance.accountManager.updateSeller(this.inviteEntity!!.id, roleId, remark,
                        object : ResultCallback {
                            override fun onResult(message: String?) {
                                ProgressDialog.dismiss()
                                showResult(message)
                            }
                        })
                } else {
                    HsbApplication.instance.accountManager.addSeller(roleId, phone, remark,
                        object : ResultCallback {
                            override fun onResult(message: String?) {
                                ProgressDialog.dismiss()
                                showResult(message)
                            }
                        })
                }
            }
        }
    }

    // An empty message means the request succeeded
    private fun showResult(message : String?) {
        // TextUtils.isEmpty is true for both null and "", so either counts as success; any other
        // text is shown as a toast.
        if (TextUtils.isEmpty(message)) {
            this.resultLayout!!.visibility = View.VISIBLE
            if (this.editMode) {
                this.resultWords!!.text = "子账号修改成功"
                // Posts this fragment itself as the event, and only after a successful edit.
                EventBus.getDefault().post(this)
            }

            // Relies on submit having rejected a null role, and on the role not being cleared
            // before the callback returns.
            val role = this.roleDialog!!.selectedRole!!
            this.resultRole!!.text = role.name
            // The result labels copy the current field contents, which is the untrimmed text
            // rather than the trimmed values sent to the account manager.
            this.resultName!!.text = this.remarkEdit!!.text
            this.resultAccount!!.text = this.phoneEdit!!.text
            this.successButton!!.setOnClickListener(CloseClickListener)

            // Only invite mode offers a second invite; in edit mode the button is hidden and the
            // success button leaves through a back press.
            this.inviteButton!!.visibility = if (this.editMode) View.GONE else View.VISIBLE
            this.inviteButton!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    if (editMode) {
                        BaseActivity.currentActivity.handleBackPress()
                    } else {
                        // Resets the form to its starting state so another sub-account can be
                        // invited; clearing selectedRole means submit again demands a role.
                        resultLayout!!.visibility = View.GONE
                        roleDialog!!.selectedRole = null
                        roleText!!.text = "请选择"
                        phoneEdit!!.setText("")
                        remarkEdit!!.setText("")
                    }
                }
            })
        } else {
            Toast.makeText(this.context, message, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode : Int, resultCode : Int, data : Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A cancelled pick or any other request code is ignored.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            val uri = data!!.data
            val contentResolver = this.context!!
                    .contentResolver
            // Fill the phone and remark fields from the picked contact
            HsbApplication.instance.accountManager.readContact(uri, contentResolver,
                object : ResultCallback2<ContactEntity>() {
                    override fun onResult(message : String?, result : ContactEntity?) {
                        // Unlike showResult, only a null message counts as success here; on
                        // failure both fields are cleared before the message is shown.
                        if (message == null) {
                            phoneEdit!!.setText(result!!.phone)
                            remarkEdit!!.setText(result.name)
                        } else {
                            phoneEdit!!.setText("")
                            remarkEdit!!.setText("")

                            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                        }
                    }
                })
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Argument keys for the JSON of the role and of the invitee; they only need to match
         * between the constructor and onCreate.
         */
        private const val roleEntityKey = "InviteEditFragmentRoleEntityKey"
        private const val entityKey = "InviteEditFragmentEntityKey"
    }
}
