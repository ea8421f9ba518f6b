/*
 * Runs the identity check that comes before setting or changing a trade password. The user
 * requests an SMS code to the last-login mobile, then enters the code, a name and an ID card
 * number. On submit the code is checked first, and only then are the name and ID number
 * RSA-encrypted and sent for identity checking. On success the host activity finishes and
 * SetTraPwdFragment opens with the verified code and the isSetPwd flag. The verifyCode helper and
 * the countingDown flag together drive the send button and seconds label; the helper is reset and
 * its timer stopped in onDestroy.
 */
package com.torravex.ui.me

import android.Manifest
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.RsaHelper
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ui.common.VerifyCode
import kotlinx.android.synthetic.main.me_set_trapwd_check.*

class SetTraPwdCheckFragment : CommonFragment() {

    private lateinit var nameEdit: EditText
    private lateinit var idCardEdit: EditText
    private lateinit var verifyCodeEdit: EditText
    private lateinit var maskedPhone: TextView
    private lateinit var btnSubmit: Button

    private lateinit var phone: String

    private lateinit var verifyCode: VerifyCode

    // Read from the "ISSETPWD" argument and stays false when no arguments are given; it picks the
    // title and hint and is passed on to SetTraPwdFragment.
    private var isSetPwd = false
    val type = 1

    // Countdown display is only updated once a code has been requested
    private var countingDown = false

    // Uses view!!, so it can run only after onCreateView has returned the layout, which is why
    // onViewCreated calls it first.
    private fun bindViews() {
        nameEdit = view!!.findViewById(R.id.etName) as EditText
        verifyCodeEdit = view!!.findViewById(R.id.etVerifyCode) as EditText
        maskedPhone = view!!.findViewById(R.id.tvVerifyHint) as TextView
        idCardEdit = view!!.findViewById(R.id.etIDCard) as EditText

        btnSubmit = view!!.findViewById(R.id.btnSubmit) as Button
    }

    // When true, the hint is shown with the change-password title; otherwise the hint is gone and
    // the set-password title is used.
    private fun updateHint() {
        if (isSetPwd) {
            tvHint!!.visibility = View.VISIBLE
            title = "更改交易密码"
        } else {
            tvHint!!.visibility = View.GONE
            title = "设置交易密码"
        }
    }

    override
    fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflating with a null parent means the root's layout params from the XML are not
        // resolved against the container.
        return inflater.inflate(R.layout.me_set_trapwd_check, null)
    }

    override
    fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindViews()

        arguments?.let {
            isSetPwd = it.getBoolean("ISSETPWD")
        }
        updateHint()
        // Fills the code field automatically when the helper reports a received code, and maps
        // each countdown tick onto the send button and seconds label.
        verifyCode = object : VerifyCode(context!!) {
            override fun onCodeReceived(code: String?) {
                verifyCodeEdit.setText(code)
            }

            override fun onCountdownTick(second: Int) {
                if (countingDown) {
                    // At 0 the send button returns and the label hides; at 42 the button hides and
                    // the label reads "42s".
                    if (second < 1) {
                        btnSendCode!!.visibility = View.VISIBLE
                        tvSeconds!!.visibility = View.GONE
                    } else {
                        btnSendCode!!.visibility = View.GONE
                        tvSeconds!!.visibility = View.VISIBLE
                        tvSeconds!!.text = "${second}s"
                    }
                }
            }
        }

        // Clears any countdown left on the helper before the user sends a first request.
        verifyCode.resetCountdown()

        // The !! throws if no last-login mobile is stored; an empty value passes, and only the
        // masking and code request below skip it.
        phone = HsbApplication.instance.accountManager.lastLoginMobile!!

        // substring(7, ...) needs at least seven characters; an 11-digit value such as 13800001111
        // is shown as 138****1111.
        if (!TextUtils.isEmpty(phone)) {
            // Show only the first three digits and the tail of the phone number
            maskedPhone.text = StringBuilder().append(phone.substring(0, 3))
                    .append("****").append(phone.substring(7, phone.length)).toString()
        }

        btnSendCode!!.setOnClickListener {
            PermissionsManager.getInstance().requestPermissions(BaseActivity.currentActivity, arrayOf(Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_SMS), object : PermissionsManager.PermissionCallback() {

                override fun onPermissionGranted() {
                }

                override fun onPermissionDenied(permission: String) {
                }
            })

            if (!TextUtils.isEmpty(phone)) {
                // type is the fixed value 1, passed as the first argument of every code request
                // from this screen.
                verifyCode.requestCode(type, phone)
            }

            // From here on the ticks update the views; before the first tap, ticks leave them
            // unchanged.
            countingDown = true
        }

        btnSubmit.setOnClickListener {

            // Fields are checked in order (code, name, ID card), and the first empty one shows a
            // toast and stops the submit.
            if (TextUtils.isEmpty(verifyCodeEdit.text)) {
                Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            if (TextUtils.isEmpty(nameEdit.text)) {
                Toast.makeText(context, "姓名不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            if (TextUtils.isEmpty(idCardEdit.text)) {
                Toast.makeText(context, "身份证号不能为空", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            // Each later outcome dismisses this dialog: a false result, the thrown exception, and
            // the identity check's onResult.
            ProgressDialog.show(context!!)
            val code = verifyCodeEdit.text.toString()
            HsbApplication.instance.meManager.verifyTradeCode(phone, code, object : RefreshResultCallback<Boolean>() {

                override fun onSuccess(result: Boolean?) {

                    // Only an explicit false counts as a wrong code; a null result falls through
                    // to the encryption branch.
                    if (result == false) {
                        ProgressDialog.dismiss()
                        Toast.makeText(BaseActivity.currentActivity, "验证码不正确", Toast.LENGTH_SHORT).show()

                    } else {
                        // Loading the key, encrypting, the !! checks on the encrypted values and
                        // starting the identity call all throw into the catch below, which shows
                        // the encryption-failure toast.
                        try {
                            // Name and ID card number are sent RSA-encrypted
                            val inputStream = resources.openRawResource(R.raw.rsa_public_key)
                            val publicKey = RsaHelper.readPublicKey(inputStream)

                            val name = RsaHelper.encryptToBase64(nameEdit.text.toString(), publicKey)
                            val idcard = RsaHelper.encryptToBase64(idCardEdit.text.toString(), publicKey)

                            HsbApplication.instance.accountManager.checkSellerIdentity(name!!, idcard!!, object : ResultCallback {
                                override fun onResult(message: String?) {

                                    ProgressDialog.dismiss()
                                    // A non-empty message is treated as a failure and shown; an
                                    // empty or null message means the identity check passed.
                                    if (!TextUtils.isEmpty(message)) {
                                        context?.let { Toast.makeText(it, message, Toast.LENGTH_SHORT).show() }
                                    } else {
                                        // The verified code is passed on so the next screen can
                                        // use it.
                                        // The check screen's activity closes first, so the
                                        // password screen opens over the one beneath it.
                                        verifyCode.resetCountdown()
                                        // If the fragment is detached by the time the callback
                                        // runs, nothing else happens after the dialog is
                                        // dismissed.
                                        val host = activity ?: return
                                        host.finish()
                                        CommonActivity.showFragment(SetTraPwdFragment(code, isSetPwd))
                                    }
                                }
                            })

                        } catch (e: Exception) {

                            e.printStackTrace()
                            ProgressDialog.dismiss()
                            Toast.makeText(context, "密码加密失败", Toast.LENGTH_SHORT).show()
                        }

                    }

                }
            })

        }

    }

    // This needs verifyCode to have been assigned in onViewCreated; otherwise the lateinit access
    // throws here.
    override fun onDestroy() {
        // The receiver is unregistered and the countdown stopped here, so both outlive the view.
        verifyCode.resetCountdown()
        verifyCode.stopTimer()
        super.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
