/*
 * Lets the user confirm contact details for opening a store: the form is prefilled from the
 * current shop, checked, and sent through storeManager.updateShopContact. A progress dialog covers
 * the request, and the callback either shows the error or hands over to OpenStatusFragment. The
 * view must exist before initViews runs, which is why binding happens in onViewCreated.
 */
package com.torravex.ui.store

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ui.common.DashFormatTextWatcher

@SuppressLint("ValidFragment")
class OpenFragment: CommonFragment() {
    private lateinit var addressView: TextView
    private lateinit var mobileEdit: EditText
    private lateinit var phoneEdit: EditText
    private lateinit var contactsEdit: EditText
    private lateinit var submitButton: Button

    /**
     * Reads view with !!, so it is only valid once onCreateView has returned a view.
     */
    private fun initViews() {
        addressView = view!!.findViewById(R.id.tvAddress) as TextView
        mobileEdit = view!!.findViewById(R.id.etMobile) as EditText
        phoneEdit = view!!.findViewById(R.id.etPhone) as EditText
        contactsEdit = view!!.findViewById(R.id.etContacts) as EditText
        submitButton = view!!.findViewById(R.id.bnSubmit) as Button
    }

    override fun onResume() {
        super.onResume()
        title = "开通信息确认"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.pg_open, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()

        // getShop() must return a shop here; a null result throws before any field is filled.
        val shop = HsbApplication.instance.shopManager.getShop()!!
        addressView.text = shop.fullAddress
        mobileEdit.setText(shop.contactMobile)
        phoneEdit.setText(shop.contactPhone)
        contactsEdit.setText(shop.contacts)

        submitButton.setOnClickListener { validateAndSubmit() }

        // Attached after the prefill, so the text set above does not pass through the watcher;
        // only later edits do.
        phoneEdit.addTextChangedListener(DashFormatTextWatcher(phoneEdit))
    }

    /**
     * Mobile number and contact name are required, checked in that order, and each missing one
     * stops with its own toast; the landline is optional and is sent as an empty string when
     * blank.
     */
    private fun validateAndSubmit() {
        if (TextUtils.isEmpty(mobileEdit.text)) {
            Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show()
            return
        }
        if (TextUtils.isEmpty(contactsEdit.text)) {
            Toast.makeText(context, "请输入联系人", Toast.LENGTH_SHORT).show()
            return
        }

        // The phone field is shown with dashes; they are stripped before submitting
        var phone = ""
        if (!TextUtils.isEmpty(phoneEdit.text))
            // For example an entry of 0571-8888 is sent as 05718888.
            phone = phoneEdit.text.toString().replace("-", "")

        ProgressDialog.manager.show(context!!)
        HsbApplication.instance.storeManager.updateShopContact(mobileEdit.text.toString(),
                phone, contactsEdit.text.toString(), object : ResultCallback {
            override fun onResult(err: String?) {
                // The progress dialog is dismissed before either branch, so it never stays open
                // after a reply.
                ProgressDialog.manager.dismiss()
                if (!TextUtils.isEmpty(err)) {
                    Toast.makeText(context, err, Toast.LENGTH_SHORT).show()
                } else {
                    // On success the status page replaces this flow. On error the form stays so
                    // the user can retry. Finished first, so the status page does not open inside
                    // this activity and close with it.
                    activity!!.finish()
                    CommonActivity.fragmentHelper.showFragment(OpenStatusFragment())
                }
            }
        })
    }
}
