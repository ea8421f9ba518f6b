/*
 * Fills the personal centre's three amount fields from a wallet result; a null result or a
 * destroyed activity leaves them as they were.
 */
package com.torravex.ui.me

import com.quasalix.core.util.ResultCallback2
import com.torravex.model.WalletEntity
import java.text.DecimalFormat

/** Shows the wallet: the balance (available plus locked) and its two parts. */
class MeAccountCallback(private val activity: MeActivity) : ResultCallback2<WalletEntity>() {
    override fun onResult(error: String?, data: WalletEntity?) {
        if (data == null || activity.isDestroyed) return
        // Groups thousands and keeps two decimals: 1234.5 available plus 0 locked shows 1,234.50.
        val format = DecimalFormat("###,##0.00")
        activity.balanceText.text = format.format(data.availableAssets + data.lockedAssets)
        activity.availableText.text = format.format(data.availableAssets)
        activity.lockText.text = format.format(data.lockedAssets)
    }
}
