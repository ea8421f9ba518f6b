/*
 * Lets the user create or edit a saved logistics route made of a name, a sender address and a
 * receiver address. The route is held in path, which is set by the second constructor or rebuilt
 * in onCreate from a Gson JSON string in the arguments. onViewCreated binds the views, fills them
 * from path and wires the buttons. Two AddressSelectDialog instances are created lazily, and when
 * one is dismissed refreshAddresses copies its selection into path and the labels. Saving creates
 * or updates depending on path.id, delete is offered only for ids above 0, and every successful
 * call ends with the current activity handling back.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.AddressEntity
import com.torravex.model.PathEntity

@SuppressLint("ValidFragment")
class PathEditFragment : CommonFragment {

    private var nameInput: EditText? = null
    private var senderLayout: FrameLayout? = null
    private var senderText: TextView? = null
    private var receiverLayout: FrameLayout? = null
    private var receiverText: TextView? = null
    private var saveButton: Button? = null

    private var senderDialog: AddressSelectDialog? = null
    private var receiverDialog: AddressSelectDialog? = null

    /**
     * Set either by the second constructor or in onCreate, so anything that runs after onCreate
     * can read it.
     */
    private lateinit var path: PathEntity

    constructor() : super() {
        title = "新增常用路线"
    }

    @SuppressLint("ValidFragment")
    constructor(entity: PathEntity) : super() {
        this.path = entity
        title = "修改常用路线"
        // The route is also stored as JSON so that a re-created fragment, which gets only the
        // no-argument constructor, can rebuild it in onCreate.
        arguments = Bundle().apply { putString(pathKey, Gson().toJson(entity)) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new route, or a fragment the system re-created, which has only its arguments.
        if (!this::path.isInitialized) {
            val entity = arguments?.getString(pathKey)
            path = if (entity == null) PathEntity() else Gson().fromJson(entity, PathEntity::class.java)
            // Needed because the no-argument constructor has already set the new-route title.
            if (entity != null) title = "修改常用路线"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflated with a null parent, so the layout root gets no layout params from a container.
        return inflater.inflate(R.layout.logistics_path_edit, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()
        // A null name shows as an empty field.
        nameInput!!.setText(if (path.name != null) path.name else "")
        // No dialog exists yet at this point, so this shows the addresses already stored in path.
        refreshAddresses()

        // 删除按钮
        if (path.id > 0) {
            // Only a route that already has a server id (above 0) can be deleted.
            addMenuItem("删除", MenuItem.OnMenuItemClickListener {
                ConfirmDialog(context!!)
                        .setMessage("确定要删除该路线吗？")
                        .setOnConfirmListener(object : ConfirmDialog.OnConfirmListener {
                            override fun onButtonClick(index: Int) {
                                // Only button index 1 starts the delete; any other index just
                                // closes the dialog.
                                if (index == 1) {
                                    ProgressDialog.show(context!!)
                                    HsbApplication.instance.logisticsManager.deleteUsualRoute(path.id, object : ResultCallback {
                                        override fun onResult(errorMessage: String?) {
                                            ProgressDialog.dismiss()
                                            // A null or empty error message counts as success,
                                            // here and in both save callbacks.
                                            if (TextUtils.isEmpty(errorMessage)) {
                                                Toast.makeText(context!!, "删除成功", Toast.LENGTH_SHORT).show()
                                                BaseActivity.currentActivity.handleBackPress()
                                            } else {
                                                Toast.makeText(context!!, errorMessage, Toast.LENGTH_SHORT).show()
                                            }
                                        }
                                    })
                                }
                            }
                        })
                        .show()
                // Returning false leaves the click unconsumed, so normal menu handling still runs.
                false
            })
        }

        // 保存按钮
        saveButton!!.setOnClickListener {
            // Checks run in the order name, sender, receiver, on the shown texts rather than the
            // stored ids, and only the first failure is reported.
            if (TextUtils.isEmpty(nameInput!!.text)) {
                Toast.makeText(context!!, "请输入线路名称", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(senderText!!.text)) {
                Toast.makeText(context!!, "请输入始发地", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(receiverText!!.text)) {
                Toast.makeText(context!!, "请输入目的地", Toast.LENGTH_SHORT).show()
            } else {
                ProgressDialog.show(context!!)
                // An id below 1 means the route was never saved. The address ids sent come from
                // path, which refreshAddresses keeps up to date.
                if (path.id < 1) {
                    // 新增
                    HsbApplication.instance.logisticsManager.createUsualRoute(nameInput!!.text.toString(), path.senderAddressId, path.receiverAddressId, object : ResultCallback {
                        override fun onResult(errorMessage: String?) {
                            ProgressDialog.dismiss()
                            if (TextUtils.isEmpty(errorMessage)) {
                                Toast.makeText(context!!, "保存成功", Toast.LENGTH_SHORT).show()
                                BaseActivity.currentActivity.handleBackPress()
                            } else {
                                Toast.makeText(context!!, errorMessage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                } else {
                    // 更新
                    HsbApplication.instance.logisticsManager.updateUsualRoute(path.id, nameInput!!.text.toString(), path.senderAddressId, path.receiverAddressId, object : ResultCallback {
                        override fun onResult(errorMessage: String?) {
                            ProgressDialog.dismiss()
                            if (TextUtils.isEmpty(errorMessage)) {
                                Toast.makeText(context!!, "保存成功", Toast.LENGTH_SHORT).show()
                                BaseActivity.currentActivity.handleBackPress()
                            } else {
                                Toast.makeText(context!!, errorMessage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    })
                }
            }
        }

        // 始发地
        senderLayout!!.setOnClickListener {
            if (senderDialog == null) {
                // The dialog is kept after the first tap, so its selection survives being
                // reopened. Each dismissal redraws both labels through refreshAddresses.
                senderDialog = AddressSelectDialog(context!!, 1)
                senderDialog!!.setOnDismissListener { dialog -> refreshAddresses() }
            }
            senderDialog!!.show()
        }

        // 目的地
        receiverLayout!!.setOnClickListener {
            if (receiverDialog == null) {
                // Built with the same argument as the sender dialog; only the dismiss listener
                // ties it to the receiver side.
                receiverDialog = AddressSelectDialog(context!!, 1)
                receiverDialog!!.setOnDismissListener { dialog -> refreshAddresses() }
            }
            receiverDialog!!.show()
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads only a dialog that is still open when the fragment resumes, so its data reflects
        // changes made while the fragment was paused.
        if (senderDialog != null && senderDialog!!.isShowing) {
            senderDialog!!.loadData()
        }
        if (receiverDialog != null && receiverDialog!!.isShowing) {
            receiverDialog!!.loadData()
        }
    }

    /**
     * View references are not cleared here and stay set after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun bindViews() {
        // Uses view!!, so this works only once onCreateView has returned a view.
        nameInput = view!!.findViewById<View>(R.id.etName) as EditText
        senderLayout = view!!.findViewById<View>(R.id.btnStart) as FrameLayout
        senderText = view!!.findViewById<View>(R.id.tvSender) as TextView
        receiverLayout = view!!.findViewById<View>(R.id.btnEnd) as FrameLayout
        receiverText = view!!.findViewById<View>(R.id.tvReceiver) as TextView
        saveButton = view!!.findViewById<View>(R.id.btnSave) as Button
    }

    private fun refreshAddresses() {

        var sender: AddressEntity? = null
        var receiver: AddressEntity? = null

        // Until either dialog exists, the addresses stored in path are shown. Once one exists,
        // only dialog selections are used. A side with no dialog or no selection stays null, and
        // its label and path fields are left as they were.
        if (senderDialog == null && receiverDialog == null) {
            sender = path.senderAddress
            receiver = path.receiverAddress
        } else {
            if (senderDialog != null && senderDialog!!.selectedAddress != null) {
                sender = senderDialog!!.selectedAddress
            }
            if (receiverDialog != null && receiverDialog!!.selectedAddress != null) {
                receiver = receiverDialog!!.selectedAddress
            }
        }

        // 始发地
        if (sender != null) {
            // Null parts are replaced with "" on the entity itself, so the concatenation never
            // shows "null", and the same entity is then stored in path.
            if (sender!!.address == null) {
                sender!!.address = ""
            }
            if (sender!!.addressName == null) {
                sender!!.addressName = ""
            }
            if (sender!!.street == null) {
                sender!!.street = ""
            }
            // For example, address "A", addressName "B" and street "C" give "ABC". Because name
            // and address are both non-empty, the label becomes "B" in #333333 on one line with
            // "ABC" below it. If address is empty, only the plain text stays.
            senderText!!.text = sender!!.address + sender!!.addressName + sender!!.street
            if (!TextUtils.isEmpty(sender!!.addressName) && !TextUtils.isEmpty(sender!!.address)) {
                senderText!!.text = Html.fromHtml("<font color='#333333'>" + sender!!.addressName + "</font><br>" + senderText!!.text)
            }
            // Writing back into path is what makes save send the chosen sender id.
            path.senderAddress = sender
            path.senderAddressId = sender!!.id
        }

        // 目的地
        if (receiver != null) {
            // Same normalising and two-line format as the sender, applied to the receiver label
            // and fields.
            if (receiver!!.address == null) {
                receiver!!.address = ""
            }
            if (receiver!!.addressName == null) {
                receiver!!.addressName = ""
            }
            if (receiver!!.street == null) {
                receiver!!.street = ""
            }
            receiverText!!.text = receiver!!.address + receiver!!.addressName + receiver!!.street
            if (!TextUtils.isEmpty(receiver!!.addressName) && !TextUtils.isEmpty(receiver!!.address)) {
                receiverText!!.text = Html.fromHtml("<font color='#333333'>" + receiver!!.addressName + "</font><br>" + receiverText!!.text)
            }
            path.receiverAddress = receiver
            // The receiver id that save sends comes from here.
            path.receiverAddressId = receiver!!.id
        }
    }

    companion object {
        /**
         * Key for the route JSON in the fragment arguments, written by the second constructor and
         * read in onCreate.
         */
        private const val pathKey = "PathEditFragmentPathKey"
    }
}
