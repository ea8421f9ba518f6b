/*
 * Collects a six-character transaction password for a cash withdrawal to a bank card and submits
 * it RSA-encrypted. Construction first requests the withdrawal info, keeping input disabled and
 * the dialog hidden until that request succeeds, then fills in the amount and fee. A text watcher
 * mirrors typed characters into six masked slots. When the sixth slot fills, it calls
 * submitPassword, which dismisses the dialog, encrypts the input and sends the withdrawal request.
 * The result is posted on EventBus or shown as a toast.
 */
package com.torravex.ui.me

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MoneyFormatter
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.util.RsaHelper
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.BankCardEntity
import com.torravex.model.CashInfoEntity
import com.torravex.model.EncashResultEntity
import de.greenrobot.event.EventBus

class CashPasswordDialog(private val mContext: Context, private val bankCardEntity: BankCardEntity, private val amount: Float) : Dialog(mContext, R.style.FloatDialogStyle) {

    init {
        setContentView(R.layout.me_cash_trapwd_dialog)

        // Six slot views in display order; the list size sets how many characters complete the
        // password.
        val pwdLayouts = ArrayList<TextView>()
        pwdLayouts.add(findViewById<TextView>(R.id.tvConfirm1)!!)
        pwdLayouts.add(findViewById<TextView>(R.id.tvConfirm2)!!)
        pwdLayouts.add(findViewById<TextView>(R.id.tvConfirm3)!!)
        pwdLayouts.add(findViewById<TextView>(R.id.tvConfirm4)!!)
        pwdLayouts.add(findViewById<TextView>(R.id.tvConfirm5)!!)
        pwdLayouts.add(findViewById<TextView>(R.id.tvConfirm6)!!)
        bindPasswordInput(findViewById<EditText>(R.id.etPwdConfirm), pwdLayouts)

        findViewById<ImageView>(R.id.ivCancle)!!.setOnClickListener { dismiss() }
        // The progress indicator stays up until the cash info callback runs, and input stays
        // disabled meanwhile so no password can be entered before the fee is known.
        ProgressDialog.show(context)
        findViewById<EditText>(R.id.etPwdConfirm)!!.setEnabled(false)
        // Both keyboard toggles cast mContext to Activity, so this dialog must be built with an
        // Activity context.
        setOnShowListener { KeyboardUtil.toggleKeyboard(mContext as Activity, "open") }
        setOnDismissListener { KeyboardUtil.toggleKeyboard(mContext as Activity, "close") }

        // Requests withdrawal info for this card and amount; only onSuccess is overridden here.
        HsbApplication.instance.meManager.getCashInfo(bankCardEntity.id, amount, object : RefreshResultCallback<CashInfoEntity>() {
            override fun onSuccess(entity: CashInfoEntity?) {
                ProgressDialog.dismiss()
                findViewById<EditText>(R.id.etPwdConfirm)!!.setEnabled(true)

                // With a null entity the amount and fee views keep their layout text, but the
                // dialog is still shown.
                if (entity != null) {
                    findViewById<TextView>(R.id.tvHandMoney).text = "￥" + MoneyFormatter.formatMoney(amount.toDouble())

                    findViewById<TextView>(R.id.tvFee).text = "额外扣除￥" + MoneyFormatter.formatMoney(entity.curEncashFee.toDouble()) + "手续费"
                }
                // The dialog first appears here, after the request succeeds, which fires the show
                // listener and opens the keyboard.
                show()
            }
        })
    }

    private fun bindPasswordInput(text: EditText?, pwdLayouts: List<TextView>) {
        text!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {

            }

            // Redraws every slot from scratch on each edit, so deleting characters also removes
            // stars. Example: 3 characters star slots 0 to 2, while 6 characters let the loop
            // reach index 5 and start submission.
            override fun afterTextChanged(editable: Editable) {
                for (pwdLayout in pwdLayouts) {
                    pwdLayout.text = ""
                }

                val length = editable.length
                for (i in 0..length - 1) {
                    // Characters beyond the number of slots are not drawn.
                    if (i < pwdLayouts.size) {
                        pwdLayouts[i].text = "*"

                        // all digits entered: submit the password
                        if (i == pwdLayouts.size - 1) {
                            ProgressDialog.show(context)
                            submitPassword()
                        }
                    }
                }
            }
        })

    }

    private fun submitPassword() {
        try {
            // Dismissing first closes the keyboard through the dismiss listener; the progress
            // indicator shown by the watcher stays until the result callback runs.
            dismiss()

            // The public key is read from a raw resource on each submission, and the entered text
            // is encrypted with it and Base64-encoded before it is passed to encashCard.
            val keyFile = getContext().resources.openRawResource(R.raw.rsa_public_key)
            val publicKey = RsaHelper.readPublicKey(keyFile)
            val password = RsaHelper.encryptToBase64(findViewById<EditText>(R.id.etPwdConfirm).getText().toString(), publicKey)
            val cardId = bankCardEntity.id

            // password!! throws if encryption returned null, which lands in the catch block below.
            HsbApplication.instance.meManager.encashCard(cardId, amount, password!!, null, null,
                    object : ResultCallback2<EncashResultEntity>() {
                        override fun onResult(error: String?, data: EncashResultEntity?) {
                            ProgressDialog.dismiss()

                            // An empty or null error counts as success, and the EncashResultEntity
                            // is posted on the default EventBus; otherwise the error text is shown
                            // as a toast.
                            if (TextUtils.isEmpty(error))
                                EventBus.getDefault().post(data)
                            else
                                Toast.makeText(getContext(), error, Toast.LENGTH_SHORT).show()
                        }
                    })
        } catch (e: Exception) {
            // A failure while reading the key, encrypting or starting the request dismisses the
            // progress indicator, shows a submission-failed toast and sends a back press to the
            // current activity.
            e.printStackTrace()
            ProgressDialog.dismiss()
            Toast.makeText(getContext(), "交易密码提交失败", Toast.LENGTH_SHORT).show()
            BaseActivity.currentActivity.handleBackPress()
        }

    }
}
