/*
 * Lets the user set a new invite secret key and submits it through the application's account
 * manager. When a key is already set, it is prefilled in the input and a reminder warns that
 * resetting it will invalidate it. onViewCreated first looks up the views, then prefills the key,
 * then attaches the listeners. The invite click sends the trimmed input, and the callback either
 * reveals the result layout or toasts the error. The success button leaves through the current
 * activity's back handling.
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
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.ResultCallback
import com.torravex.HsbApplication
import com.torravex.R

/**
 * 设置邀请密钥
 */
@SuppressLint("ValidFragment")
class InviteSecretKeyFragment() : CommonFragment() {

    /**
     * Read from the arguments on each access; arguments!! throws if the fragment was built with
     * the no-arg constructor and no arguments were set.
     */
    private val secretKey: String? get() = arguments!!.getString(secretKeyKey)

    /**
     * Keeping the key in the arguments Bundle rather than a field means it is kept when the system
     * recreates the fragment through the no-arg constructor.
     */
    constructor(secretKey: String?) : this() {
        arguments = Bundle().apply { putString(secretKeyKey, secretKey) }
    }

    private var secretKeyText: TextView? = null
    private var secretKeyInput: EditText? = null
    private var reminderText: TextView? = null
    private var inviteButton: Button? = null
    private var resultLayout: LinearLayout? = null
    private var successButton: Button? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.account_invite_secret_key, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        if (!TextUtils.isEmpty(secretKey)) {
            secretKeyInput!!.setText(secretKey)
            reminderText!!.visibility = View.VISIBLE
            reminderText!!.text = "您已设置密钥为：$secretKey，重置后将失效"
        }
        bindListeners()
    }

    private fun initViews() {

        // view is only non-null after onCreateView returns, so this must run from onViewCreated or
        // later.
        secretKeyText = view!!.findViewById<View>(R.id.tvSecretKey) as TextView
        secretKeyInput = view!!.findViewById<View>(R.id.etSecretKey) as EditText
        reminderText = view!!.findViewById<View>(R.id.tvReminder) as TextView
        inviteButton = view!!.findViewById<View>(R.id.btnInvite) as Button
        resultLayout = view!!.findViewById<View>(R.id.llResult) as LinearLayout
        successButton = view!!.findViewById<View>(R.id.btnSuccess) as Button
    }

    private fun bindListeners() {
        inviteButton!!.setOnClickListener {
            // Strips leading and trailing characters up to space, including control characters;
            // for example, "  abc\n" becomes "abc".
            val newSecretKey = secretKeyInput!!.text.toString().trim { it <= ' ' }
            if (TextUtils.isEmpty(newSecretKey)) {
                Toast.makeText(context, "新邀请密钥不能为空", Toast.LENGTH_SHORT).show()
            } else {
                ProgressDialog.manager.show(context!!)

                HsbApplication.instance
                        .accountManager
                        .updateInviteCode(newSecretKey, object : ResultCallback {
                            override fun onResult(errorMessage: String?) {

                                // Dismissed before branching, so the dialog closes on both success
                                // and failure.
                                ProgressDialog.manager.dismiss()
                                // A null or empty error message counts as success.
                                if (TextUtils.isEmpty(errorMessage)) {
                                    resultLayout!!.visibility = View.VISIBLE
                                    QrCodeHelper.hideKeyboard(inviteButton)
                                } else {
                                    // If the fragment has lost its context by the time the
                                    // callback runs, the toast is skipped.
                                    context?.let { Toast.makeText(it, errorMessage, Toast.LENGTH_SHORT).show() }
                                }
                            }
                        })
            }
        }

        successButton!!.setOnClickListener { BaseActivity.currentActivity.handleBackPress() }
    }

    override fun onResume() {
        super.onResume()
        // Set on every resume, so the title is restored when the user returns to this fragment.
        title = "设置邀请密钥"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Bundle key under which the current secret key is passed in.
         */
        private const val secretKeyKey = "InviteSecretKeyFragmentSecretKeyKey"
    }
}
