/*
 * Walks through the wallet flows in the order they depend on each other: binding a bank card,
 * setting the transaction password, then withdrawing. Helper methods make the same server calls
 * the screens make, with name, ID number and card number encrypted by the app's RSA public key.
 * This lets a test jump to a later flow with the earlier state already on the server. Each helper
 * blocks on its callback before returning, so the calls happen strictly in sequence. The form
 * tests also pin down the order in which validation messages appear.
 */
package com.torravex.ui.me

import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.DefaultListView
import com.quasalix.core.util.ResultCallback
import com.quasalix.core.util.ResultCallback2
import com.quasalix.core.util.RsaHelper
import com.torravex.R
import com.torravex.model.PersonBankCardEntity
import com.torravex.model.SmsCodeEntity
import com.torravex.ui.ScreenDriver
import de.greenrobot.event.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Jobs 1-3: binding a card through the bank, city and branch pickers; the password; withdrawal. */
@RunWith(RobolectricTestRunner::class)
class WalletTest : MoneyScreens() {
    private val card = "6222021001123456789"
    private val idCard = "11010519491231002X"

    /**
     * RSA-encrypts the text with the public key from the app's raw resources and returns it as
     * Base64, the way sensitive card and identity fields are sent.
     */
    private fun encrypt(text: String) = RsaHelper.encryptToBase64(text, RsaHelper.readPublicKey(app.resources.openRawResource(R.raw.rsa_public_key)))!!

    private fun ok(call: (ResultCallback) -> Unit) {
        // A sentinel value, so that a callback reporting a null error (success) can be told apart
        // from no callback yet.
        var error: String? = "pending"
        call(object : ResultCallback {
            override fun onResult(e: String?) {
                error = e
            }
        })
        waitFor { error != "pending" }
        assertNull(error)
    }

    /** A card with its branch, bound as the card form sends it. */
    private fun bindCard() = ok {
        app.meManager.addBankCard(PersonBankCardEntity().apply {
            // Name, ID number and account go encrypted while the bank fields stay plain.
            // this@WalletTest is needed because the entity's own idCard property shadows the
            // test's field.
            type = 2; name = encrypt("张三"); this.idCard = encrypt(this@WalletTest.idCard); account = encrypt(card)
            bank = "中国工商银行"; bankCode = "102"; cityCode = "5810"; branchName = "中国工商银行广州市营业部"; payBankNo = "102581000001"
        }, it)
    }

    private fun setPassword(password: String) {
        var sms: SmsCodeEntity? = null
        // Each server call waits for its callback before the next starts. The same SMS code is
        // used to verify the user and to set the password.
        app.commonManager.sendSmsCode(1, mobile, object : ResultCallback2<SmsCodeEntity>() {
            override fun onResult(error: String?, data: SmsCodeEntity?) {
                sms = data
            }
        })
        waitFor { sms != null }
        var verified: Boolean? = null
        app.meManager.verifyTradeCode(mobile, sms!!.code!!, object : ResultCallback2<Boolean>() {
            override fun onResult(error: String?, data: Boolean?) {
                verified = data
            }
        })
        waitFor { verified == true }
        ok { app.accountManager.checkSellerIdentity(encrypt("张三"), encrypt(idCard), it) }
        ok { app.meManager.setTransactionPassword(sms!!.code!!, encrypt(password), null, it) }
    }

    /**
     * Creates a face-to-face order for the amount and marks it paid on the server, which credits
     * the wallet: collect(100f) later shows ￥100.00 available.
     */
    private fun collect(amount: Float) {
        var id: String? = null
        app.faceGiveManager.createF2fOrder(amount, "", emptyList(), object : ResultCallback2<String>() {
            override fun onResult(error: String?, data: String?) {
                id = data
            }
        })
        waitFor { id != null }
        assertTrue(server.markPaid("F2F", id!!.toInt()))
    }

    @Test
    fun cardIsBoundThroughBankCityAndBranchPickers() {
        val form = BankCardAddPersonFragment(2, true)
        val host = open(form)
        waitFor { "GET shop/transInfo" in server.requests() }
        // Lets the identity lookup finish first, so that it cannot overwrite the name typed next.
        settle() // the identity on file (none yet) fills the name fields first
        form.type(R.id.tvName, "张三")
        form.v<EditText>(R.id.tvIDCard).apply { setText("1234"); append(" ") } // a space typed at the end is dropped
        assertEquals("1234", form.text(R.id.tvIDCard))
        form.type(R.id.tvIDCard, idCard)
        // Differs from the valid card in its last digit; this only surfaces once the required
        // fields are complete.
        form.type(R.id.etAccount, "6222021001123456788")
        form.click(R.id.btnSave)
        // With no bank chosen, the empty-field message comes first.
        assertEquals("必填信息不能为空", toast())

        form.click(R.id.llBankName)
        val banks = host.currentFragment as ListBankFragment
        val bankList = banks.v<DefaultListView>(R.id.listView)
        waitFor { bankList.rows() == 5 }
        bankList.clickRow(0)
        val cities = host.currentFragment as ChoiceProvincesFragment
        assertEquals("中国工商银行", cities.text(R.id.tvBank))
        val cityList = cities.v<DefaultListView>(R.id.listView)
        waitFor { cityList.rows() == 5 }
        // Binding row 3 comes before the current-city label is read.
        cityList.row(3)
        assertEquals("深圳市", cities.text(R.id.tvChoiceCity)) // no city stored: the fourth hot city
        cityList.clickRow(2)
        val branches = host.currentFragment as ChoiceBankFragment
        val branchList = branches.v<DefaultListView>(R.id.listView)
        waitFor { branchList.rows() == 3 }
        // The search filters the three loaded branches down to one without a new request being
        // awaited; only idle() is run.
        branches.type(R.id.etSearch, "城东")
        idle()
        assertEquals(1, branchList.rows())
        branchList.clickRow(0)
        // Picking a branch pops back to the same form instance, carrying the bank and branch with
        // it.
        assertTrue(host.currentFragment === form)
        assertEquals("中国工商银行广州市城东支行", form.text(R.id.tvBankName))

        form.click(R.id.btnSave)
        // Checks run in this order: empty fields, then card number, then ID format. Here the ID is
        // valid but the card is not.
        assertEquals("银行卡号输入有误，请重新输入", toast())
        form.type(R.id.tvIDCard, "110105194912310021")
        form.type(R.id.etAccount, card)
        form.click(R.id.btnSave)
        assertEquals("身份证号码格式错误，请重新输入", toast())
        form.type(R.id.tvIDCard, idCard)
        form.click(R.id.btnSave)
        waitFor { host.isFinishing }
        assertEquals("银行卡添加成功", toast())
        // The server stores the branch picked through the search, not the default branch used by
        // bindCard.
        assertEquals(listOf("张三 $idCard $card 中国工商银行 中国工商银行广州市城东支行 102581000002"), server.bankCards(mobile))

        // the card screen shows it; binding again keeps the name and ID and replaces the card
        val cards = BankCardFragment()
        val cardsHost = open(cards)
        val list = cards.view as DefaultListView
        waitFor { list.rows() == 1 }
        // Only the last four digits of the card number are shown, as 6789.
        assertEquals(listOf("中国工商银行", "中国工商银行广州市城东支行", "**** **** **** 6789", "解绑"), texts(list.row(0)))
        clickMenu(cardsHost, "绑定新卡")
        val again = cardsHost.currentFragment as BankCardAddPersonFragment
        waitFor { again.text(R.id.tvName) == "张三" }
        // Once an identity is on file, a second binding shows the stored name and ID and locks
        // both fields.
        assertTrue(!again.v<EditText>(R.id.tvName).isEnabled && !again.v<EditText>(R.id.tvIDCard).isEnabled)
    }

    @Test
    fun screensKeepTheirDataWhenRecreated() {
        recreated(SetTraPwdFragment("123456", true)) { it.text(R.id.tvPwdHint) == "请输入新交易密码" }
        recreated(ChoiceProvincesFragment(PersonBankCardEntity().apply { bank = "中国工商银行" })) {
            it.text(R.id.tvBank) == "中国工商银行" && it.v<DefaultListView>(R.id.listView).rows() == 5
        }
        recreated(ChoiceBankFragment(PersonBankCardEntity().apply { bank = "中国工商银行"; bankCode = "102"; city = "广州市"; cityCode = "5810" })) {
            it.text(R.id.tvCity) == "中国工商银行 · 广州市" && it.v<DefaultListView>(R.id.listView).rows() == 3
        }
        // the card form still skips the password setup it was told to skip
        val form = recreated(BankCardAddPersonFragment(2, true)) { "GET shop/transInfo" in server.requests() }.currentFragment!!
        // Supplies bank, city and branch over the default EventBus instead of going through the
        // pickers.
        EventBus.getDefault().post(PersonBankCardEntity().apply { bank = "中国工商银行"; bankCode = "102"; cityCode = "5810"; branchName = "中国工商银行广州市营业部"; payBankNo = "102581000001" })
        form.type(R.id.tvName, "张三")
        form.type(R.id.tvIDCard, idCard)
        form.type(R.id.etAccount, card)
        form.click(R.id.btnSave)
        waitFor { toast() == "银行卡添加成功" }
        idle()
        // No password check screen may open in any activity after the card is added.
        assertTrue(BaseActivity.activities.none { (it as? CommonActivity)?.currentFragment is SetTraPwdCheckFragment })
        ScreenDriver.closeAll(server)
    }

    @Test
    fun passwordIsSetAfterCodeNameAndIdCheck() {
        bindCard()
        val check = SetTraPwdCheckFragment().apply { arguments = Bundle().apply { putBoolean("ISSETPWD", false) } }
        val host = open(check)
        // The mobile number is masked to its first three and last four digits.
        assertEquals("138****8000", check.text(R.id.tvVerifyHint))
        check.click(R.id.btnSendCode)
        // The code fills the field by itself once sent, with six characters.
        waitFor { check.text(R.id.etVerifyCode).length == 6 }
        check.type(R.id.etName, "李四")
        check.type(R.id.etIDCard, idCard)
        check.click(R.id.btnSubmit)
        // A name that does not match the identity on the bound card fails the check.
        waitFor { toast() == "校验失败" }

        check.type(R.id.etName, "张三")
        check.click(R.id.btnSubmit)
        waitFor { host.isFinishing }
        val form = follow().currentFragment as SetTraPwdFragment
        assertEquals("设置交易密码", form.title)
        form.type(R.id.etPwd, "12345")
        form.type(R.id.etPwdConfirm, "12345")
        // One star per typed digit across six boxes, so five digits leave the sixth box empty.
        assertEquals(listOf("*", "*", "*", "*", "*", ""), listOf(R.id.tvPwd1, R.id.tvPwd2, R.id.tvPwd3, R.id.tvPwd4, R.id.tvPwd5, R.id.tvPwd6).map { form.text(it) })
        form.click(R.id.btnOk)
        // Length is checked before the two entries are compared.
        assertEquals("密码不能低于六位", toast())
        form.type(R.id.etPwd, "123456")
        form.type(R.id.etPwdConfirm, "654321")
        form.click(R.id.btnOk)
        assertEquals("两次输入密码不一致", toast())
        form.type(R.id.etPwdConfirm, "123456")
        form.click(R.id.btnOk)
        waitFor { toast() == "密码设置成功" }
        assertEquals("123456", server.transactionPassword(mobile))
        assertEquals(true, server.wallet(mobile).get("isSetTranPwd").asBoolean)
    }

    @Test
    fun withdrawalShowsTheFeeAndNeedsThePassword() {
        // Card, password and balance must all exist on the server before the cash screen opens.
        bindCard()
        setPassword("123456")
        collect(100f)
        val cash = CashFragment().apply { arguments = Bundle().apply { putBoolean("ISSETPWD", true) } }
        open(cash)
        waitFor { cash.text(R.id.tvAvailable) == "可提现金额 ￥100.00" && cash.text(R.id.tvBank).isNotEmpty() }
        assertEquals("中国工商银行 **** **** **** 6789", cash.text(R.id.tvBank))

        cash.type(R.id.etAmount, "200")
        cash.click(R.id.btnCash)
        // 200 is more than the 100 available.
        assertEquals("超出可提现金额", toast())
        cash.type(R.id.etAmount, "5")
        cash.click(R.id.btnCash)
        // 5 is below the 10 minimum for one withdrawal.
        waitFor { toast() == "单笔提现金额不能低于10元" }
        cash.type(R.id.etAmount, "99.5") // 99.5 + 1 fee > 100
        cash.click(R.id.btnCash)
        // 99.5 passes both checks above, but with the 1.00 fee it needs 100.5 out of 100.
        waitFor { toast() == "可提现余额不足" }

        fun enterPassword(password: String): CashPasswordDialog {
            cash.type(R.id.etAmount, "50")
            cash.click(R.id.btnCash)
            waitFor { (ShadowDialog.getLatestDialog() as? CashPasswordDialog)?.isShowing == true }
            val dialog = ShadowDialog.getLatestDialog() as CashPasswordDialog
            assertEquals("￥50.00", dialog.findViewById<TextView>(R.id.tvHandMoney).text.toString())
            assertEquals("额外扣除￥1.00手续费", dialog.findViewById<TextView>(R.id.tvFee).text.toString())
            // No button is clicked; filling the field submits the password, and the dialog closes.
            dialog.findViewById<EditText>(R.id.etPwdConfirm).setText(password)
            return dialog
        }
        val wrong = enterPassword("000000")
        assertTrue(!wrong.isShowing)
        waitFor { toast() == "交易密码错误" }
        // A wrong password leaves the balance untouched.
        assertEquals(100.0, server.wallet(mobile).get("availableAssets").asDouble, 0.001)

        enterPassword("123456")
        waitFor { toast()!!.startsWith("提现申请已提交") }
        // 100 − 50 withdrawn − 1 fee = 49.
        assertEquals(49.0, server.wallet(mobile).get("availableAssets").asDouble, 0.001)
        // Any of these shows that the cash screen has gone away after submitting.
        assertTrue(cash.isRemoving || cash.isHidden || cash.activity!!.isFinishing)
    }
}
