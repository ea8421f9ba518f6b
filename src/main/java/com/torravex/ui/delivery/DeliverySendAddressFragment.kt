/*
 * Lets the user enter or edit a sender's contact name, phone and detailed address for deliveries.
 * When the view is created it asks the application's delivery manager for the stored address. If
 * that returns no error message, the result is kept in entity and used to fill the three inputs.
 * The submit button checks the fields, shows a progress dialog, then updates the record when
 * entity is set or saves a new one otherwise. Every callback treats a non-empty message as an
 * error to toast and an empty one as success. Because the fetch is asynchronous, whether submit
 * updates or saves depends on whether the fetch has finished.
 */
package com.torravex.ui.delivery

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.DeliverySendAddressEntity

@SuppressLint("ValidFragment")
class DeliverySendAddressFragment : CommonFragment() {

    /**
     * Set only by the fetch callback and stays null until a fetch succeeds with a record; its
     * presence picks the update path over the save path, and its id keys the update.
     */
    private var entity: DeliverySendAddressEntity? = null

    private lateinit var contactInput: EditText
    private lateinit var phoneInput: EditText
    private lateinit var addressFrame: FrameLayout
    private lateinit var addressInput: EditText
    private lateinit var submitButton: Button

    /**
     * Each lookup goes through the fragment's view, so this must run after onCreateView has
     * returned it; onViewCreated calls it before any listener reads these fields.
     */
    private fun initViews() {
        contactInput = view?.findViewById<View>(R.id.etContact) as EditText
        phoneInput = view?.findViewById<View>(R.id.etPhone) as EditText
        addressFrame = view?.findViewById<View>(R.id.flAddressDetail) as FrameLayout
        addressInput = view?.findViewById<View>(R.id.etAddressDetail) as EditText
        submitButton = view?.findViewById<View>(R.id.btnSubmit) as Button
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.delivery_address, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        title = "发货信息"
        initViews()

        // The request is asynchronous, so the submit listener below can run before it answers; in
        // that case entity is still null and submit takes the save path.
        HsbApplication.instance.deliveryManager.fetchSendAddress(
            object : ResultCallback2<DeliverySendAddressEntity>() {
                override fun onResult(message: String?, entity: DeliverySendAddressEntity?) {
                    // A non-empty message means failure: only the toast is shown, and both entity
                    // and the inputs stay as they were.
                    if (!TextUtils.isEmpty(message)) {
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    } else {
                        this@DeliverySendAddressFragment.entity = entity
                        // A success carrying a null entity leaves the inputs blank and entity
                        // null, so the next submit creates a new record.
                        entity?.let {
                            contactInput.setText(it.contact)
                            phoneInput.setText(it.phone)
                            addressInput.setText(it.address)
                        }
                    }
                }
            })

        submitButton.setOnClickListener {
            // Fields are checked in order and only the first empty one is reported; for example,
            // with phone and address both blank, only the phone prompt appears.
            if (TextUtils.isEmpty(contactInput.text)) {
                Toast.makeText(context, "请输入发货人姓名", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(phoneInput.text)) {
                Toast.makeText(context, "请输入发货人联系电话", Toast.LENGTH_SHORT).show()
            } else if (TextUtils.isEmpty(addressInput.text)) {
                Toast.makeText(context, "请输入发货详细地址", Toast.LENGTH_SHORT).show()
            } else {
                // Shown before either request starts; both callbacks dismiss it first, whatever
                // the outcome.
                ProgressDialog.manager.show(context!!)
                val contact = contactInput.text.toString()
                val phone = phoneInput.text.toString()
                val address = addressInput.text.toString()
                if (entity != null) {
                    HsbApplication.instance.deliveryManager.updateSendAddress(entity!!.id, contact, phone, address,
                        object : ResultCallback {
                            override fun onResult(message: String?) {
                                ProgressDialog.dismiss()
                                if (!TextUtils.isEmpty(message)) {
                                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                                } else {
                                    // On a successful update, leaves this screen through the
                                    // current activity's back handling.
                                    BaseActivity.currentActivity.handleBackPress()
                                }
                            }
                        })
                } else {
                    HsbApplication.instance.deliveryManager.saveSendAddress(contact, phone, address,
                        object : ResultCallback {
                            override fun onResult(message: String?) {
                                ProgressDialog.dismiss()
                                if (!TextUtils.isEmpty(message)) {
                                    context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
                                } else {
                                    // If the fragment is no longer attached, nothing further
                                    // happens after the dialog is dismissed.
                                    val host = activity ?: return
                                    // The next fragment is pushed before the host activity is
                                    // finished, so creating a new sender address leads straight on
                                    // to DeliveryCreateFragment.
                                    CommonActivity.fragmentHelper.pushFragment(DeliveryCreateFragment())
                                    host.finish()
                                }
                            }
                        })
                }
            }
        }
    }
}
