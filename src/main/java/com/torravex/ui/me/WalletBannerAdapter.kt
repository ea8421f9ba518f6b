/*
 * Holds its own rows: WalletBannersCallback fills getItems() and calls notifyDataSetChanged, and
 * loadPage only hands those rows back, so nothing is fetched here. Each row is one image shown
 * through Universal Image Loader.
 */
package com.torravex.ui.me

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.nostra13.universalimageloader.core.ImageLoader
import com.quasalix.core.ui.webView.WebViewActivity
import com.quasalix.core.ui.widget.BaseListAdapter
import com.torravex.R
import com.torravex.model.BannerEntity

/**
 * The wallet's banner row. Its rows come from the fragment's banner request (WalletBannersCallback);
 * a reload shows them again. A banner with a target opens it.
 */
class WalletBannerAdapter(private val fragment: WalletFragment) : BaseListAdapter<BannerEntity>() {
    override fun loadPage(page: Int, callback: (List<BannerEntity>?) -> Unit) {
        // Page 0 returns a new list holding the current items; any later page gets null.
        callback(if (page == 0) ArrayList(getItems()) else null)
    }

    override fun createItemView(inflater: LayoutInflater, viewType: Int): View? {
        return inflater.inflate(R.layout.me_wallet_banner_item, null)
    }

    override fun bindItemView(viewHolder: ViewHolder<*>, data: BannerEntity?, position: Int) {
        // The image is loaded from the banner's image field; a null item passes a null source.
        ImageLoader.getInstance().displayImage(data?.image, viewHolder.findView<ImageView>(R.id.ivBanner))
    }

    override fun onItemClick(view: View, position: Int) {
        val banner = getItems()[position]
        // A banner whose target is null or empty ignores the tap.
        if (!TextUtils.isEmpty(banner.targetValue)) {
            WebViewActivity.launcher.launch(fragment.context!!, banner.targetValue)
        }
    }
}
