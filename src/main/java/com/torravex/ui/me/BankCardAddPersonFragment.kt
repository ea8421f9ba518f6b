/*
 * Builds the screen where a person enters a name, ID card number and bank account number, picks a
 * bank, and submits them as a new bank card. On view creation it loads transaction info to prefill
 * the name and ID fields, and locks either one that comes back non-empty. It also registers on
 * EventBus, so a posted PersonBankCardEntity replaces personEntity. Saving validates the input,
 * RSA-encrypts a copy and fetches existing cards. If a card is found, the first one is deleted
 * before the new one is added. After a successful add the screen closes and, unless skipTraPwd is
 * set, SetTraPwdCheckFragment opens.
 */
package com.torravex.ui.me

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.google.gson.Gson
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.MobileValidator
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.util.RsaHelper
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.BankCardEntity
import com.torravex.model.PersonBankCardEntity
import com.torravex.model.TransInfoEntity
import com.torravex.ui.common.BankCardNumberWatcher
import com.torravex.ui.common.PhoneNumberFormatter
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.me_bankcard_add_person.*

@SuppressLint("ValidFragment")
class BankCardAddPersonFragment(type: Int = 2, skipTraPwd: Boolean = false) : CommonFragment() {
    // These getters read the arguments Bundle on every access, so the values survive when the
    // system re-creates the fragment through its default constructor.
    private val type: Int get() = arguments!!.getInt(typeKey)
    private val skipTraPwd: Boolean get() = arguments!!.getBoolean(skipTraPwdKey)

    init {
        // The system re-creates the fragment with the defaults, then gives back these arguments.
        arguments = Bundle().apply {
            // Inside init, type and skipTraPwd resolve to the constructor parameters, not the
            // getters, which would read arguments before they are set.
            putInt(typeKey, type)
            putBoolean(skipTraPwdKey, skipTraPwd)
        }
    }

    // Set to true when the server supplied an ID number; the save handler then skips the ID format
    // check, because the field is disabled.
    private var idCardLocked = false
    // Holds the bank selection; an EventBus delivery replaces the whole object, and the save
    // handler writes the form values onto whichever instance arrived last.
    private var personEntity = PersonBankCardEntity()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.me_bankcard_add_person, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        title = "添加银行卡"
        loadTransInfo()
        tvIDCard!!.addTextChangedListener(BankCardNumberWatcher(tvIDCard!!))
        etAccount!!.addTextChangedListener(PhoneNumberFormatter(etAccount!!))
        llBankName!!.setOnClickListener {
            var fragment = ListBankFragment(personEntity)
            CommonActivity.fragmentHelper.showFragment(fragment)
        }
        view.findViewById<View>(R.id.btnSave).setOnClickListener {
            var tempName = tvName!!.text.toString().trim()
            var tempCardNo = tvIDCard!!.text.toString().trim()

            // Spaces are stripped from both numbers before validation, so "6222 0200 1234" is
            // checked as "622202001234".
            val tempBankNo = etAccount!!.text.toString().trim().replace(" ", "")
            tempCardNo = tempCardNo.replace(" ", "")
            val bankName = tvBankName!!.text.toString().trim()

            // Checks run in order: empty fields, then the bank number, then the ID format; only
            // the first failure is shown.
            if (TextUtils.isEmpty(tempCardNo) || TextUtils.isEmpty(tempName) || TextUtils.isEmpty(tempBankNo) || TextUtils.isEmpty(bankName)) {
                Toast.makeText(context, "必填信息不能为空", Toast.LENGTH_SHORT).show()
            } else if (!MobileValidator.isBankCardNumber(tempBankNo)) {
                Toast.makeText(context, "银行卡号输入有误，请重新输入", Toast.LENGTH_SHORT).show()
            } else if (!idCardLocked && !MobileValidator.isIdCardNumber(tempCardNo)) {
                Toast.makeText(context, "身份证号码格式错误，请重新输入", Toast.LENGTH_SHORT).show()
            } else {
                personEntity.apply {
                    this.type = this@BankCardAddPersonFragment.type
                    name = tempName
                    idCard = tempCardNo
                    account = tempBankNo
                }

                // Encrypt a deep copy so personEntity keeps the plain values
                val newEntity = Gson().fromJson(Gson().toJson(personEntity), PersonBankCardEntity::class.java)
                // If encryption throws, including the NPE raised by a null required field, the
                // handler returns before any dialog or network call.
                try {
                    encryptEntity(newEntity)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Toast.makeText(context, "信息加密失败，请重试", Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                ProgressDialog.show(context!!)

                // Fetches existing cards first; an error here still proceeds straight to adding
                // the new card.
                HsbApplication.instance.meManager.getBankCards(object : ResultCallback2<List<BankCardEntity>>() {
                    override fun onResult(errorDes: String?, result: List<BankCardEntity>?) {
                        if (TextUtils.isEmpty(errorDes)) {
                            if (result!!.size > 0) {//存在银行卡绑定,直接将此银行卡解绑,然后再去绑定新的银行卡
                                // Only the first returned card is deleted, and the add runs only
                                // if that deletion succeeds.
                                HsbApplication.instance.meManager.deleteBankCard(result.get(0).id, object : ResultCallback {
                                    override fun onResult(errorDes: String?) {
                                        // This progress dialog is dismissed before saveEntity is
                                        // called, because saveEntity shows its own.
                                        ProgressDialog.dismiss()
                                        if (TextUtils.isEmpty(errorDes)) saveEntity(newEntity)
                                        else Toast.makeText(context, "银行卡解绑失败,请重试", Toast.LENGTH_SHORT).show()

                                    }
                                })
                            } else {
                                saveEntity(newEntity)
                                ProgressDialog.dismiss()
                            }
                        } else {
                            saveEntity(newEntity)
                            ProgressDialog.dismiss()
                        }
                    }
                })
            }
        }
    }

    // Reads the public key from a raw resource on each call. name, idCard and account must be
    // non-null, while mobile is encrypted only when present. Each value is replaced with its
    // Base64 ciphertext, in place on the given entity.
    private fun encryptEntity(entity: PersonBankCardEntity) {
        val publicKeyStream = resources.openRawResource(R.raw.rsa_public_key)
        val publicKey = RsaHelper.readPublicKey(publicKeyStream)

        entity.name = RsaHelper.encryptToBase64(entity.name!!, publicKey)
        entity.idCard = RsaHelper.encryptToBase64(entity.idCard!!, publicKey)
        entity.account = RsaHelper.encryptToBase64(entity.account!!, publicKey)
        entity.mobile = entity.mobile?.let { RsaHelper.encryptToBase64(it, publicKey) }

    }

    // Toasts and back navigation go through BaseActivity.currentActivity rather than this
    // fragment's context. On success the current screen is popped first, then the transaction
    // password check is pushed unless skipTraPwd is set.
    private fun saveEntity(personBankCardEntity: PersonBankCardEntity) {
        ProgressDialog.show(context!!)
        HsbApplication.instance.meManager.addBankCard(personBankCardEntity, object : ResultCallback {
            override fun onResult(errorDes: String?) {
                ProgressDialog.dismiss()
                if (!TextUtils.isEmpty(errorDes)) {
                    Toast.makeText(BaseActivity.currentActivity, errorDes, Toast.LENGTH_SHORT).show()
                } else {
                    Toast.makeText(BaseActivity.currentActivity, "银行卡添加成功", Toast.LENGTH_SHORT).show()
                    BaseActivity.currentActivity.handleBackPress()
                    if (!skipTraPwd) {
                        CommonActivity.fragmentHelper.showFragment(SetTraPwdCheckFragment())
                    }
                }
            }
        })
    }

    // Dismisses its dialog on any result; on error the fields stay empty and editable.
    private fun loadTransInfo() {
        ProgressDialog.show(activity!!)
        HsbApplication.instance.meManager.getTransInfo(object : ResultCallback2<TransInfoEntity>() {
            override fun onResult(errorDes: String?, result: TransInfoEntity?) {
                ProgressDialog.dismiss()
                if (TextUtils.isEmpty(errorDes)) {
                    tvName!!.setText(result!!.transName)
                    if (!TextUtils.isEmpty(result.transName) && result.transName != "")
                        tvName!!.setEnabled(false)
                    if (!TextUtils.isEmpty(result.transIdCard) && result.transIdCard != "") {
                        tvIDCard!!.setEnabled(false)
                        idCardLocked = true
                    }

                    tvIDCard!!.setText(result.transIdCard)
                } else {
                    Toast.makeText(context, "当前网络不佳请稍后再试", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    // greenrobot EventBus delivers events to methods with this name on the main thread. A null
    // entity is ignored; otherwise its branchName fills the bank field.
    fun onEventMainThread(entity: PersonBankCardEntity?) {
        if (entity != null) {
            this.personEntity = entity
            tvBankName!!.setText(entity.branchName)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Pairs with the register call in onViewCreated, so each created view registers exactly
        // once.
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * These keys are used only within this class to store and read the two construction
         * arguments.
         */
        private const val typeKey = "BankCardAddPersonFragmentTypeKey"
        private const val skipTraPwdKey = "BankCardAddPersonFragmentSkipTraPwdKey"
    }
}
