package com.torravex.ui.payGive

import android.view.View
import com.quasalix.core.util.ResultCallback2
import com.torravex.model.AuditStatusEntity

/**
 * Offers the store option only to a shop whose warehouse is open: one audit record with status 20
 * (passed) is enough, as for the warehouse screens.
 */
class StoreInfoCallback(private val fragment: CreateFrament) : ResultCallback2<List<@JvmSuppressWildcards AuditStatusEntity>>() {
    override fun onResult(error: String?, data: List<AuditStatusEntity>?) {
        if (fragment.isViewDestroyed) return
        val open = data != null && data.any { it.status == 20 }
        fragment.storeRadio.visibility = if (open) View.VISIBLE else View.GONE
    }
}
