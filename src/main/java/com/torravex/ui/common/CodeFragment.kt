package com.torravex.ui.common

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.CommonFragment
import com.torravex.HsbApplication
import com.torravex.R

/**
 * An SMS code page: sends a code of the type set by setCountdown to the phone set by setPhone
 * (resending after the shared 60 s countdown) and hands the phone and the typed code to
 * verifyCode.
 */
abstract class CodeFragment : CommonFragment() {
    /** The SMS code type the countdown requests: 1 transaction password, 4 bank card. */
    private var codeType = 0
    /** The account's own mobile unless setPhone names another. */
    private var phone = HsbApplication.instance.accountManager.lastLoginMobile
    private var verifyCode: VerifyCode? = null

    fun setCountdown(type: Int) {
        codeType = type
    }

    fun setPhone(phone: String?) {
        this.phone = phone ?: ""
    }

    abstract fun verifyCode(mobile: String, code: String)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.comm_code, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val codeEdit = findView<EditText>(R.id.etCode)
        val sendButton = findView<Button>(R.id.btnSendCode)
        // Shows the number with its middle four digits hidden, e.g. 138****8000.
        findView<TextView>(R.id.tvPhone).text = if (phone.length == 11) phone.substring(0, 3) + "****" + phone.substring(7) else phone

        verifyCode = object : VerifyCode(context!!) {
            override fun onCodeReceived(code: String?) {
                codeEdit.setText(code)
            }

            override fun onCountdownTick(seconds: Int) {
                if (seconds > 0) {
                    sendButton.isEnabled = false
                    sendButton.text = seconds.toString() + "秒"
                } else {
                    sendButton.isEnabled = true
                    sendButton.text = "重新发送"
                }
            }
        }
        sendButton.setOnClickListener { verifyCode?.requestCode(codeType, phone) }
        findView<View>(R.id.btnOk).setOnClickListener {
            if (TextUtils.isEmpty(codeEdit.text)) {
                Toast.makeText(context, "请输入验证码", Toast.LENGTH_SHORT).show()
            } else {
                verifyCode(phone, codeEdit.text.toString())
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        verifyCode?.stopTimer()
    }
}
