/*
 * Shows the wallet screen with balances, bank card status and trade password status, and routes
 * taps to the withdrawal, bank card, records, purchase and password screens. Each time the
 * fragment resumes, refreshData either fetches wallet and bank card data through meManager or
 * fills zero placeholders. The async callbacks write the text views and set hasBankCard, bankCard
 * and traPwdSet, which onClick then reads to pick a route. A tap made before the callbacks arrive
 * sees those fields' current values, which start as false and null.
 */
package com.torravex.ui.main

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.model.BankCardEntity
import com.torravex.model.WalletEntity
import com.torravex.ui.common.Permission
import com.torravex.ui.common.PermissionClickListener
import com.torravex.ui.me.BankCardAddPersonFragment
import com.torravex.ui.me.BankCardFragment
import com.torravex.ui.me.BuyPrepaidCarFragment
import com.torravex.ui.me.CashFragment
import com.torravex.ui.me.RecordFragment
import com.torravex.ui.me.SetTraPwdCheckFragment
import java.text.DecimalFormat

/**
 * 我的钱包界面
 */
class MoneyFragment : CommonFragment(), View.OnClickListener {
    // 是否有银行卡
    private var hasBankCard = false
    // 银行卡
    private var bankCard: BankCardEntity? = null
    // 交易是否设置密码
    private var traPwdSet = false

    override fun onCreateView(layoutInflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // The layout is inflated without a parent, so it is not attached here; the fragment
        // framework adds the returned view to the container.
        return layoutInflater.inflate(R.layout.main_money, null)
    }

    override fun onResume() {
        super.onResume()
        // Data is reloaded on every resume, so balances and card state are fetched again each time
        // this fragment comes back to the foreground.
        refreshData()
    }
    /**
     * 绑定页面按钮事件
     */
    private fun bindClickListeners() {
        // Uses view!!, so this must only run after onCreateView has returned a view; each call
        // sets new listeners over the previous ones, so repeated calls from refreshData are
        // harmless.
        view!!.findViewById<FrameLayout>(R.id.btnBank).let {
            // 给我的银行卡加权限
            it.setOnClickListener(PermissionClickListener(it, Permission.SellerBankcard, this))
        }
        // Withdrawal passes through PermissionClickListener, which is given this fragment as the
        // listener; onClick is expected to be reached through it for this id.
        view!!.findViewById<FrameLayout>(R.id.btnCash).let {
            // 可提现金额加权限
            it.setOnClickListener(PermissionClickListener(it, Permission.SellerEncash, this))
        }

        view!!.findViewById<FrameLayout>(R.id.btnBusniessHistory).setOnClickListener(this)

        // The trade password entry is gated by the same SellerEncash permission as withdrawal, not
        // by a permission of its own.
        view!!.findViewById<FrameLayout>(R.id.flTraPwd).let {
            // 交易密码加权限
            it.setOnClickListener(PermissionClickListener(it, Permission.SellerEncash, this))
        }

        // These views go straight to onClick with no permission check; the two text views also
        // open the purchase screen there.
        view!!.findViewById<FrameLayout>(R.id.btnBuyCar).setOnClickListener(this)


        view!!.findViewById<TextView>(R.id.tvLogisticsCardAssets).setOnClickListener(this)
        view!!.findViewById<TextView>(R.id.tvPrepaidCardAd).setOnClickListener(this)
    }
    /**
     * 加载数据
     */
    fun refreshData() {
        // Both login and SellerOrder permission are required before any network load; otherwise
        // only placeholders are shown.
        if (HsbApplication.instance.isLoggedIn && PermissionClickListener.hasPermission(Permission.SellerOrder)) {
            bindClickListeners()
            loadWallet()
            loadBankCards()
        } else {
            // The default path still binds click listeners, so the buttons stay active while
            // logged out or without permission.
            showDefaultValues()
        }
    }
    /**
     * 设置默认值
     *
     */
    fun showDefaultValues() {

        bindClickListeners()
        // The block runs only when llMoney is found; it forces the panel visible and resets every
        // amount to 0.00 and the password label to the not-set text. The three state fields are
        // left unchanged.
        view!!.findViewById<LinearLayout>(R.id.llMoney)?.let {
            it.visibility = View.VISIBLE
            // 物流卡余额
            view!!.findViewById<TextView>(R.id.tvLogisticsCardAssets).text = "0.00"
            // 预充卡广告文字
            view!!.findViewById<TextView>(R.id.tvPrepaidCardAd).visibility = View.GONE
            // 锁定金额
            view!!.findViewById<TextView>(R.id.tvAccountMoney).text = "0.00"
            // 可提现金额
            view!!.findViewById<TextView>(R.id.tvCanCashMoney).text = "0.00"
            // 交易密码
            view!!.findViewById<TextView>(R.id.tvTraPwd).text = "未设置"
        }
    }
    /**
     * 加载银行卡数据
     *
     */
    private fun loadBankCards() {
        HsbApplication.instance.meManager.getBankCards(object : ResultCallback2<List<BankCardEntity>>() {
            override fun onResult(error: String?, bankCards: List<BankCardEntity>?) {
                // The result can arrive after the view is destroyed; returning early keeps the
                // view!! calls below from failing.
                if (view == null) return
                if (TextUtils.isEmpty(error)) {
                    // On success the list is assumed non-null, and only the first card is kept. An
                    // empty list or any error falls through to the unbound label. Example: an
                    // error string gives the unbound label and hasBankCard = false, while bankCard
                    // keeps whatever it held before.
                    if (bankCards!!.size > 0) {
                        hasBankCard = true
                        // A bound card clears the label rather than showing card details.
                        view!!.findViewById<TextView>(R.id.tvBank).text = ""
                        bankCard = bankCards[0]
                        return
                    }
                }
                view!!.findViewById<TextView>(R.id.tvBank).text = "未绑卡"
                hasBankCard = false
            }
        })
    }
    /**
     * 加载钱包数据
     */
    private fun loadWallet() {
        HsbApplication.instance.meManager.getWallet(object : ResultCallback2<WalletEntity>() {
            override fun onResult(error: String?, walletEntity: WalletEntity?) {
                if (view == null) return
                // An error or a null entity takes the else branch, which shows zeros and leaves
                // traPwdSet at its previous value.
                if (TextUtils.isEmpty(error) && walletEntity != null) {
                    // Grouped thousands with at least one integer digit and exactly two decimals,
                    // so 1234.5 becomes "1,234.50" and 0.3 becomes "0.30". The separators follow
                    // the default locale.
                    val df = DecimalFormat("###,##0.00")
                    // 物流卡余额
                    view!!.findViewById<TextView>(R.id.tvLogisticsCardAssets).text = df.format(walletEntity.logisticsCardAssets).toString()
                    // 交易密码
                    traPwdSet = walletEntity.isSetTranPwd
                    // 可提现金额
                    view!!.findViewById<TextView>(R.id.tvCanCashMoney).text = df.format(walletEntity.availableAssets).toString()
                    // 锁定金额
                    view!!.findViewById<TextView>(R.id.tvAccountMoney).text = df.format(walletEntity.lockedAssets).toString()
                    // The ad line is shown only when adContent is non-empty, and it is hidden
                    // again on a later empty result.
                    if (TextUtils.isEmpty(walletEntity.adContent)) {
                        view!!.findViewById<TextView>(R.id.tvPrepaidCardAd).visibility = View.GONE
                    } else {
                        view!!.findViewById<TextView>(R.id.tvPrepaidCardAd).visibility = View.VISIBLE
                        view!!.findViewById<TextView>(R.id.tvPrepaidCardAd).text = walletEntity.adContent
                    }
                    // The label uses the same flag that was just stored in traPwdSet, so the text
                    // and the onClick routing agree.
                    if (walletEntity.isSetTranPwd) {
                        view!!.findViewById<TextView>(R.id.tvTraPwd).text = "已设置"
                    } else {
                        view!!.findViewById<TextView>(R.id.tvTraPwd).text = "未设置"
                    }
                } else {
                    // 物流卡余额
                    view!!.findViewById<TextView>(R.id.tvLogisticsCardAssets).text = "0.00"
                    // 预充卡广告文字
                    view!!.findViewById<TextView>(R.id.tvPrepaidCardAd).visibility = View.GONE
                    // 锁定金额
                    view!!.findViewById<TextView>(R.id.tvAccountMoney).text = "0.00"
                    // 可提现金额
                    view!!.findViewById<TextView>(R.id.tvCanCashMoney).text = "0.00"
                    // 交易密码
                    view!!.findViewById<TextView>(R.id.tvTraPwd).text = "未设置"
                }
            }
        })
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnCash -> // 提现
                if (hasBankCard) {
                    // Withdrawal needs a card with a non-empty payBankNo. Without one, the dialog
                    // offers to rebind, where button id 1 means confirm.
                    if (bankCard?.payBankNo == null || bankCard?.payBankNo == "") {
                        val dialog = ConfirmDialog(context!!)
                        dialog.setMessage("银行卡支行未选择请重新绑定")
                        dialog.setOkText("是")
                        dialog.setCancelText("否")
                        dialog.setOnConfirmListener { buttonId ->
                            if (buttonId == 1) {
                                CommonActivity.showFragment(BankCardAddPersonFragment(2, traPwdSet))
                            } else {
                                dialog.cancel()
                            }
                        }
                        dialog.show()
                    } else {
                        // With a complete card, a missing trade password sends the user to set one
                        // first. Otherwise CashFragment opens, and ISSETPWD is always true on this
                        // path.
                        if (!traPwdSet) {
                            CommonActivity.showFragment(SetTraPwdCheckFragment())
                        } else {
                            val cashFragment = CashFragment()
                            val bundle = Bundle()
                            bundle.putBoolean("ISSETPWD", true)
                            cashFragment.arguments = bundle
                            CommonActivity.showFragment(cashFragment)
                        }
                    }
                } else {
                    // 没有绑卡，去提现
                    ConfirmDialog(context!!).setOkText("去绑定").setMessage("尚未绑定银行卡，现在绑定?")
                            .setOnConfirmListener { buttonId ->
                                if (buttonId == 1) {
                                    CommonActivity.showFragment(BankCardAddPersonFragment(2, traPwdSet))
                                }
                            }.show()
                }
            // The ad text, the buy button and the balance text all open the same purchase screen.
            R.id.tvPrepaidCardAd, R.id.btnBuyCar, R.id.tvLogisticsCardAssets -> // 跳转到物流卡购买
                CommonActivity.showFragment(BuyPrepaidCarFragment())
            R.id.btnBank -> // 跳转到我的银行卡
                CommonActivity.showFragment(BankCardFragment())
            R.id.btnBusniessHistory ->
                // 往来账
                CommonActivity.showFragment(RecordFragment())
            R.id.flTraPwd ->
                // 交易密码
                if (hasBankCard) {
                    // ISSETPWD carries the current traPwdSet value into the password screen;
                    // without a bound card, the user is sent to binding instead.
                    val fragment = SetTraPwdCheckFragment()
                    val bundle = Bundle()
                    bundle.putBoolean("ISSETPWD", traPwdSet)
                    fragment.arguments = bundle
                    CommonActivity.showFragment(fragment)
                } else {
                    // 没有绑卡，去设置交易密码
                    ConfirmDialog(context!!).setOkText("去绑定").setMessage("尚未绑定银行卡，现在绑定?")
                            .setOnConfirmListener { buttonId ->
                                if (buttonId == 1) {
                                    CommonActivity.showFragment(BankCardAddPersonFragment(2, traPwdSet))
                                }
                            }.show()
                }
        }
    }

    /**
     * Nothing beyond the superclass is released here, and the async callbacks rely on their own
     * null-view check.
     */
    override fun onDestroyView() {
        super.onDestroyView()

    }
}
