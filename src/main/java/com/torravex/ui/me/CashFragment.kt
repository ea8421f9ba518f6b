/*
 * Loads the first bound card and the wallet balance through two independent calls, each callback
 * writing its own field and label. The withdraw button checks the typed amount against those
 * fields before handing the card and amount to CashPasswordDialog. The outcome comes back as an
 * EncashResultEntity on EventBus, received between onViewCreated and onDestroyView. The
 * forget-password link passes this page's own arguments on to SetTraPwdCheckFragment.
 */
package com.torravex.ui.me

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.RefreshResultCallback
import com.quasalix.core.util.MoneyFormatter
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.BankCardEntity
import com.torravex.model.EncashResultEntity
import com.torravex.model.WalletEntity
import de.greenrobot.event.EventBus
import kotlinx.android.synthetic.main.me_cash.*

/**
 * 提现: the amount to withdraw to the bound card, up to the available balance. The password
 * dialog takes it from there (fee, password, encash) and posts the result on EventBus. The
 * arguments (ISSETPWD) go on to the password screen when the password is forgotten.
 */
class CashFragment : CommonFragment() {
    // First card from getBankCards; null until that call returns or when no card is bound.
    private var bankCard: BankCardEntity? = null
    // Stays 0 until the wallet loads, so any positive amount entered before then fails the balance
    // check.
    private var available = 0f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.me_cash, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        EventBus.getDefault().register(this)
        title = "提现"
        val meManager = HsbApplication.instance.meManager
        meManager.getBankCards(object : RefreshResultCallback<List<BankCardEntity>>() {
            override fun onSuccess(data: List<BankCardEntity>?) {
                // Only the first card is used. An empty or null list leaves the field null and
                // shows 未绑卡, and the field is set even if the view is already gone.
                bankCard = data?.firstOrNull()
                if (!isViewDestroyed) tvBank.text = bankCard?.let { it.bank + " " + it.account } ?: "未绑卡"
            }
        })
        meManager.getWallet(object : RefreshResultCallback<WalletEntity>() {
            override fun onSuccess(data: WalletEntity?) {
                // A null wallet, or a null availableAssets, gives 0.
                available = data?.availableAssets ?: 0f
                if (!isViewDestroyed) tvAvailable.text = "可提现金额 ￥" + MoneyFormatter.formatMoney(available.toDouble())
            }
        })
        // Fills in the whole balance, so available 12.5 puts formatFloat(12.5) in the box.
        btnAll.setOnClickListener { etAmount.setText(MoneyFormatter.formatFloat(available)) }
        tvForgetPwd.setOnClickListener {
            val fragment = SetTraPwdCheckFragment()
            fragment.arguments = arguments
            CommonActivity.fragmentHelper.showFragment(fragment)
        }
        btnCash.setOnClickListener {
            // Empty or non-numeric input gives null, which leads to the enter-amount message.
            val amount = etAmount.text.toString().trim().toFloatOrNull()
            val card = bankCard
            // The checks run in order: card, then a positive amount, then the balance. With
            // available 100, an input of 100.01 gets the over-limit message and an input of 100
            // reaches the dialog.
            when {
                card == null -> Toast.makeText(context, "尚未绑定银行卡", Toast.LENGTH_SHORT).show()
                amount == null || amount <= 0 -> Toast.makeText(context, "请输入提现金额", Toast.LENGTH_SHORT).show()
                amount > available -> Toast.makeText(context, "超出可提现金额", Toast.LENGTH_SHORT).show()
                // The dialog asks for the fee first and shows itself once it has it.
                else -> CashPasswordDialog(activity!!, card, amount)
            }
        }
    }

    // Runs for each EncashResultEntity on the bus while registered. The bank name and amount in
    // the toast come from the result rather than from this page's fields, and the page then
    // closes.
    fun onEventMainThread(result: EncashResultEntity) {
        Toast.makeText(context, "提现申请已提交，" + result.encashBankName + " 到账 ￥" +
                MoneyFormatter.formatFloat(result.encashAmount), Toast.LENGTH_LONG).show()
        commonActivity?.handleBackPress()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        EventBus.getDefault().unregister(this)
    }
}
