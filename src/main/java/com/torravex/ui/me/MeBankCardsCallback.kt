package com.torravex.ui.me

import android.content.Context
import android.widget.Toast
import com.quasalix.core.ui.CommonActivity
import com.quasalix.core.ui.widget.ConfirmDialog
import com.quasalix.core.ui.widget.ProgressDialog
import com.quasalix.core.util.ResultCallback2
import com.torravex.model.BankCardEntity

/** The personal centre's withdraw button, once the bank cards are in: see showWithdrawal. */
class MeBankCardsCallback(private val activity: MeActivity) : ResultCallback2<List<@JvmSuppressWildcards BankCardEntity>>() {
    override fun onResult(error: String?, data: List<BankCardEntity>?) {
        showWithdrawal(activity, error, data)
    }
}

/**
 * Goes on to withdrawal with a bound card; without one, offers to bind one first (as the money
 * tab's withdraw button does). Closes the dialog the card request opened.
 */
fun showWithdrawal(context: Context, error: String?, cards: List<BankCardEntity>?) {
    ProgressDialog.dismiss()
    when {
        !error.isNullOrEmpty() -> Toast.makeText(context, error, Toast.LENGTH_SHORT).show()
        cards.isNullOrEmpty() -> ConfirmDialog(context).setOkText("去绑定").setMessage("尚未绑定银行卡，现在绑定?")
                .setOnConfirmListener { buttonId ->
                    if (buttonId == 1) CommonActivity.fragmentHelper.showFragment(BankCardAddPersonFragment())
                }.show()
        else -> CommonActivity.fragmentHelper.showFragment(CashFragment())
    }
}
