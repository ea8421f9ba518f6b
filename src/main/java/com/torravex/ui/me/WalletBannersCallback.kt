package com.torravex.ui.me

import com.quasalix.core.util.ResultCallback2
import com.torravex.model.BannerEntity

/** Puts the wallet's focus pictures (list INDEXES) in the banner row. */
class WalletBannersCallback(private val fragment: WalletFragment) : ResultCallback2<HashMap<Int, List<@JvmSuppressWildcards BannerEntity>>>() {
    override fun onResult(error: String?, data: HashMap<Int, List<BannerEntity>>?) {
        if (data == null || fragment.isViewDestroyed) return
        val items = fragment.adapter.getItems()
        items.clear()
        items.addAll(data[INDEXES[0]].orEmpty())
        fragment.adapter.notifyDataSetChanged()
    }

    companion object {
        /** The wallet's focus-picture list (1 is the welcome screen's, 2 the home page's). */
        @JvmField
        val INDEXES = intArrayOf(3)
    }
}
