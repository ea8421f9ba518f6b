/*
 * Shows the form for certifying a physical shop and submits it. onCreateView binds the widgets and
 * opens a reused AddressFragment from the address row. Each onResume then reads the chosen market
 * and address back from that fragment. submitRegistration validates the fields in a fixed order,
 * stopping at the first failure with a toast. It then calls shopManager.createShop and reports the
 * push registration id.
 */
package com.torravex.ui.account

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import cn.jpush.android.api.JPushInterface
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.ui.widget.ScrollLayout
import com.quasalix.core.util.MobileValidator
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ui.common.DashFormatTextWatcher
import kotlinx.android.synthetic.main.account_register.*

@SuppressLint("ValidFragment")
//认证实体店铺页面
class RegisterFragment : CommonFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.account_register, container, false)
        bindViews(rootView)
        // The industry and shop ids below are read once here; the !! on accountStatus throws if it
        // is not loaded yet.
        scrollLayout!!.bindScrollTriggers(companyNameInput,
                contactInput, phoneInput, formattedInput, shopNameInput)
        submitButton!!.setOnClickListener { submitRegistration() }
        industryId = HsbApplication.instance.accountManager.accountStatus!!.selectedIndustryId
        shopId = HsbApplication.instance.accountManager.accountStatus!!.shopId
        addressLayout!!.setOnClickListener { view ->
            if (addressFragment == null) {
                addressFragment = AddressFragment("店铺地址")
            }
            addressFragment!!.setMarketIndex(industryId)
            CommonActivity.showFragment(addressFragment!!)
            QrCodeHelper.hideKeyboard(view)
        }
        // Dashes in this field are stripped in submitRegistration before the value is sent.
        formattedInput!!.addTextChangedListener(DashFormatTextWatcher(formattedInput!!))
        return rootView
    }

    override fun onResume() {
        super.onResume()
        title = "认证实体店铺"
        // Until the picker has been opened, marketId stays 0 and shopAddress null, and both fail
        // validation.
        if (addressFragment != null) {
            marketId = addressFragment!!.marketIndex
            shopAddress = addressFragment!!.address
            // The label needs both parts: market "A" and address "B1" show "A B1". Otherwise the
            // label is cleared, but marketId and shopAddress still keep what the picker reported.
            if (!TextUtils.isEmpty(addressFragment!!.marketName) && !TextUtils.isEmpty(shopAddress)) {
                addressText!!.text = "${addressFragment!!.marketName}" + " " + shopAddress
            } else {
                addressText!!.text = ""
            }
        }

        // "Skip" closes the current activity, leaving the form unsubmitted.
        addMenuItem("跳过", FinishMenuItemListener())
    }



    // Every widget field is nullable and later used with !!, so this must run before any other
    // access.
    private fun bindViews(view: View) {
        companyNameInput = view.findViewById<EditText>(R.id.etCompany)
        shopNameInput = view.findViewById<EditText>(R.id.etShop)
        addressLayout = view.findViewById<LinearLayout>(R.id.llAddress)
        addressText = view.findViewById<TextView>(R.id.tvAddress)
        phoneInput = view.findViewById<EditText>(R.id.etPhone)
        formattedInput = view.findViewById<EditText>(R.id.etSocialCode)
        contactInput = view.findViewById<EditText>(R.id.etContacts)
        submitButton = view.findViewById<Button>(R.id.btnSubmit)
        scrollLayout = view.findViewById<ScrollLayout>(R.id.scrollView)
    }

    // Order is company, shop name, market, address, phone presence and format, then contact. Only
    // the first failure is toasted, and nothing is sent to the server.
    private fun submitRegistration() {
        if (TextUtils.isEmpty(companyNameInput!!.text)) {
            Toast.makeText(context, "公司名字不能为空", Toast.LENGTH_SHORT).show()
        } else if (TextUtils.isEmpty(shopNameInput!!.text)) {
            Toast.makeText(context, "店铺名称不能为空", Toast.LENGTH_SHORT).show()
        } else if (marketId < 1) {
            Toast.makeText(context, "店铺地址-专业市场不能为空", Toast.LENGTH_SHORT).show()

        } else if (TextUtils.isEmpty(shopAddress)) {
            Toast.makeText(context, "店铺地址不能为空", Toast.LENGTH_SHORT).show()

        } else if (TextUtils.isEmpty(phoneInput!!.text)) {
            Toast.makeText(context, "移动电话不能为空", Toast.LENGTH_SHORT).show()
        } else if (!MobileValidator.isValid(phoneInput!!.text.toString())) {
            Toast.makeText(context, "移动电话格式不正确", Toast.LENGTH_SHORT).show()
        } else if (TextUtils.isEmpty(contactInput!!.text)) {
            Toast.makeText(context, "联系人不能为空", Toast.LENGTH_SHORT).show()
        } else {
            // The social code is optional: empty input sends "", and "12-34-56" is sent as
            // "123456".
            var socialCode = ""
            if (!TextUtils.isEmpty(formattedInput!!.text)) {
                socialCode = formattedInput!!.text.toString().replace("-", "")
            }
            var referrerNumber = ""
            // The referrer is optional, but typed text must be exactly 11 characters and pass
            // MobileValidator. Either failure returns before the dialog or server call.
            if (etReferrer.text.toString().length > 0) {
                if (etReferrer.text.toString().length != 11) {
                    Toast.makeText(context, "请输入11位的手机号码", Toast.LENGTH_SHORT).show()
                    return
                } else if (!MobileValidator.isValid(etReferrer.text.toString()
                        )) {
                    Toast.makeText(context, "推荐人手机号码格式错误", Toast.LENGTH_SHORT).show()
                    return
                }
                referrerNumber =
                    etReferrer.text.toString()
            }
            // Only the createShop callback dismisses this dialog.
            ProgressDialog.manager.show(context!!)
            HsbApplication.instance.shopManager.createShop(
                    industryId,
                    shopId,
                shopNameInput!!.text.toString(),
                companyNameInput!!.text.toString(),
                shopAddress!!,
                phoneInput!!.text.toString(),
                socialCode,
                contactInput!!.text.toString(),
                marketId,
                    referrerNumber,
                    object : ResultCallback {
                        // A non-empty msg is an error and is toasted if the fragment still has a
                        // context. Empty or null means success: the first-login flag is set, the
                        // status page is pushed and the host activity finishes.
                        override fun onResult(msg: String?) {
                            ProgressDialog.dismiss()
                            if (!TextUtils.isEmpty(msg)) {
                                context?.let { Toast.makeText(it, msg, Toast.LENGTH_SHORT).show() }
                            } else {
                                HsbApplication.instance.meManager.setFirstLogin(true)
                                CommonActivity.pushFragment(RegisterStatusFragment())
                                activity?.finish()
                            }
                        }
                    })

            //上报极光推送设备ID
            val registrationId = JPushInterface.getRegistrationID(HsbApplication.instance)
            // Sent right after createShop is issued, without waiting for its result. It is skipped
            // when JPush gives an empty id, and its outcome is ignored.
            if (!TextUtils.isEmpty(registrationId)) {
                HsbApplication.instance.commonManager.registerDevice(registrationId, EmptyRegisterCallback())
            }

        }
    }

    private var shopAddress: String? = null
    private var addressFragment: AddressFragment? = null
    private var companyNameInput: EditText? = null
    private var shopNameInput: EditText? = null
    private var addressLayout: LinearLayout? = null
    private var addressText: TextView? = null
    private var phoneInput: EditText? = null
    private var formattedInput: EditText? = null
    private var contactInput: EditText? = null
    private var submitButton: Button? = null
    // 0 means no market chosen; validation needs at least 1.
    private var marketId = 0
    private var scrollLayout: ScrollLayout? = null
    // Copied from account status in onCreateView and passed unchanged to createShop.
    private var industryId = 0
    private var shopId = 0
}
