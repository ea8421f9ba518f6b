package com.torravex.ui.me

import com.quasalix.core.util.ResultCallback2
import com.torravex.model.BankCardEntity

/** The wallet's cash button, once the bank cards are in: see showWithdrawal. */
class WalletBankCardsCallback(private val fragment: WalletFragment) : ResultCallback2<List<@JvmSuppressWildcards BankCardEntity>>() {
    override fun onResult(error: String?, data: List<BankCardEntity>?) {
        val context = fragment.context ?: return
        showWithdrawal(context, error, data)
    }
}
