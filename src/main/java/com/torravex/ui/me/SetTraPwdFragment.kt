/*
 * Screen for setting or changing a six-digit transaction password. The verification code and the
 * mode flag travel in the fragment arguments and are read back on demand; modifyMode only switches
 * the hint texts and the title. Each of the two password fields drives its own row of six mask
 * views through PwdMaskWatcher. On confirm, the input is validated, and the password is
 * RSA-encrypted with a bundled public key into Base64 and submitted with the code. A progress
 * dialog stays up until the callback arrives, and success leaves the screen through the current
 * activity's back handling.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.RsaHelper
import com.torravex.HsbApplication
import com.torravex.R
import kotlinx.android.synthetic.main.me_set_trapwd.*

/**
 * 设置交易密码
 */
@SuppressLint("ValidFragment")
class SetTraPwdFragment() : CommonFragment() {
    // Read from the arguments on every access; a fragment created with the no-argument constructor
    // and given no arguments throws here.
    private val code: String get() = arguments!!.getString(codeKey)!!
    private val modifyMode: Boolean get() = arguments!!.getBoolean(modifyModeKey)

    // Puts both values into a new arguments Bundle under the companion keys, where code and
    // modifyMode read them.
    constructor(code: String, modifyMode: Boolean) : this() {
        arguments = Bundle().apply {
            putString(codeKey, code)
            putBoolean(modifyModeKey, modifyMode)
        }
    }

    override fun onStop() {
        super.onStop()
        etPwd!!.clearFocus()
        etPwdConfirm!!.clearFocus()
    }

    override fun onResume() {
        super.onResume()

        updateHints()
    }

    /**
     * 设置显示文本
     */
    private fun updateHints() {
        // Re-applied on every resume, so the hints and the title always follow modifyMode.
        if (modifyMode) {
            tvPwdHint!!.text = "请输入新交易密码"
            tvConfirmHint!!.text = "请再次输入新交易密码"
            title = "更改交易密码"
        } else {
            tvPwdHint!!.text = "为保障资金安全，请设置您的6位数字交易密码"
            tvConfirmHint!!.text = "请再次输入交易密码"
            title = "设置交易密码"
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.me_set_trapwd, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        bindMaskWatcher(etPwd, arrayListOf(tvPwd1!!, tvPwd2!!, tvPwd3!!, tvPwd4!!, tvPwd5!!, tvPwd6!!))
        bindMaskWatcher(etPwdConfirm, arrayListOf(tvConfirm1!!, tvConfirm2!!, tvConfirm3!!, tvConfirm4!!, tvConfirm5!!, tvConfirm6!!))

        btnOk!!.setOnClickListener {

            // Checks run in order and only the first failure is reported: empty, then shorter than
            // six, then mismatch. For example, "12345" twice gives the too-short toast, and
            // "123456" against "123457" gives the mismatch toast.
            if (TextUtils.isEmpty(etPwd!!.text) || TextUtils.isEmpty(etPwdConfirm!!.text)) {

                Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show()
            } else if (etPwd!!.text.length < 6 || etPwdConfirm!!.text.length < 6) {
                Toast.makeText(context, "密码不能低于六位", Toast.LENGTH_SHORT).show()
            } else if (etPwd!!.text.toString() != etPwdConfirm!!.text.toString()) {
                Toast.makeText(context, "两次输入密码不一致", Toast.LENGTH_SHORT).show()
            } else {
                try {
                    // The public key comes from a raw resource; only the Base64 ciphertext of the
                    // password is passed on, not the typed text.
                    val inputStream = resources.openRawResource(R.raw.rsa_public_key)
                    val publicKey = RsaHelper.readPublicKey(inputStream)
                    val encoded = RsaHelper.encryptToBase64(etPwd!!.text.toString(), publicKey)

                    // 显示加载并提交
                    ProgressDialog.show(context!!)
                    // The third argument is passed as null. The progress dialog shown just before
                    // is dismissed here on every result, error or not.
                    HsbApplication.instance.meManager.setTransactionPassword(code, encoded!!, null, object : ResultCallback {
                        override fun onResult(error: String?) {
                            ProgressDialog.dismiss()

                            // A non-empty error string is shown as-is and the screen stays open
                            // for another try; an empty or null error counts as success and leaves
                            // the screen.
                            if (!TextUtils.isEmpty(error)) {
                                Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
                            } else {
                                Toast.makeText(context, "密码设置成功", Toast.LENGTH_SHORT).show()
                                BaseActivity.currentActivity.handleBackPress()
                            }
                        }
                    })
                } catch (e: Exception) {
                    // Any exception thrown while reading the key, encrypting or starting the
                    // request lands here; the progress dialog is dismissed in case it was already
                    // shown, and the screen is left.
                    e.printStackTrace()
                    ProgressDialog.dismiss()
                    Toast.makeText(context, "密码设置失败", Toast.LENGTH_SHORT).show()
                    BaseActivity.currentActivity.handleBackPress()
                }
            }
        }
    }

    private fun bindMaskWatcher(editText: EditText?, maskArray: List<TextView>) {

        // editText must be non-null, otherwise the !! throws.
        editText!!.addTextChangedListener(PwdMaskWatcher(maskArray))
    }

    companion object {
        /**
         * Argument Bundle keys for the verification code and the modify-mode flag.
         */
        private const val codeKey = "SetTraPwdFragmentCodeKey"
        private const val modifyModeKey = "SetTraPwdFragmentModifyModeKey"
    }
}
