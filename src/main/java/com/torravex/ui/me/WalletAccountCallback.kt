package com.torravex.ui.me

import android.view.View
import com.quasalix.core.util.ResultCallback2
import com.torravex.model.WalletEntity
import java.text.DecimalFormat

/**
 * Shows the wallet: its account number, the total (available plus locked) and its two parts. An
 * empty wallet shows the empty panel instead, whose button leads to pay-and-give.
 */
class WalletAccountCallback(private val fragment: WalletFragment) : ResultCallback2<WalletEntity>() {
    override fun onResult(error: String?, data: WalletEntity?) {
        if (fragment.isViewDestroyed) return
        val total = if (data == null) 0f else data.availableAssets + data.lockedAssets
        fragment.contentLayout.visibility = if (total > 0) View.VISIBLE else View.GONE
        fragment.noneLayout.visibility = if (total > 0) View.GONE else View.VISIBLE
        if (data == null) return
        val format = DecimalFormat("###,##0.00")
        fragment.accountText.text = data.virtualCardNo
        fragment.totalText.text = format.format(total)
        fragment.availableText.text = format.format(data.availableAssets)
        fragment.lockText.text = format.format(data.lockedAssets)
    }
}
