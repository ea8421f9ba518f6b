/*
 * Fills three fields from the shop held by the shop manager and sends the edited values back
 * through updateShop. The landline field shows a dash after its third character and formats as you
 * type; every dash is stripped before saving. Saving needs a mobile number and a contact name. On
 * success the screen closes; otherwise the error text appears as a toast.
 */
package com.torravex.ui.shop

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.ShopUpdateParams
import com.torravex.ui.common.DashFormatTextWatcher

/**
 * Edits the current shop's contact details. Every access assumes shopRepository.getShop() is non-null.
 */
@SuppressLint("ValidFragment")
class ContactFragment() : CommonFragment() {

    /**
     * Kept for the lifetime of the fragment. getShop() is read again for each field, so the fields
     * show the shop as it is when the view is created.
     */
    val shopRepository = HsbApplication.instance.shopManager

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.shop_contact, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = "联系信息"
        val etMobile = getView()!!.findViewById(R.id.etMobile) as EditText
        val etPhone = getView()!!.findViewById(R.id.etPhone) as EditText
        val etContacts = getView()!!.findViewById(R.id.etContacts) as EditText

        etMobile.setText(shopRepository.getShop()!!.contactMobile)
        // Attached before the setText calls below, so the watcher also sees the initial value.
        etPhone.addTextChangedListener(DashFormatTextWatcher(etPhone))

        if (!TextUtils.isEmpty(shopRepository.getShop()!!.contactPhone)) {
            var phone = shopRepository.getShop()!!.contactPhone!!
            // Only values longer than three characters get a dash: 0215551234 shows as
            // 021-5551234, while 123 stays 123.
            if (phone.length > 3) {
                etPhone.setText(StringBuilder(phone).insert(3, '-'))
            } else {
                etPhone.setText(shopRepository.getShop()!!.contactPhone)
            }
        } else {
            etPhone.setText("")
        }
        etContacts.setText(shopRepository.getShop()!!.contacts)

        getView()!!.findViewById<View>(R.id.tvSave).setOnClickListener {
            // Mobile is checked before the contact name; the landline is optional.
            if (TextUtils.isEmpty(etMobile.text)) {
                Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(etContacts.text)) {
                Toast.makeText(context, "请输入联系人", Toast.LENGTH_SHORT).show()
            } else {
                // The dialog stays up until the callback dismisses it, whichever way the call
                // ends.
                ProgressDialog.show(context!!)
                val shopParams = ShopUpdateParams()
                shopParams.contactMobile = etMobile.text.toString()
                // Every dash is removed, so 021-5551234 is sent as 0215551234, and an empty field
                // sends an empty string.
                shopParams.contactPhone = if (!TextUtils.isEmpty(etPhone.text)) etPhone.text.toString().replace("-", "") else ""
                shopParams.contacts = etContacts.text.toString()
                shopRepository.updateShop(shopParams, object : ResultCallback {
                    override fun onResult(errorMsg: String?) {
                        ProgressDialog.dismiss()
                        // A non-empty errorMsg keeps the screen open for another try; a null or
                        // empty one counts as success.
                        if (!TextUtils.isEmpty(errorMsg)) {
                            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
                        } else {
                            BaseActivity.currentActivity.handleBackPress()
                        }
                    }
                })
            }
        }
    }
}
