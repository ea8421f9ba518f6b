package com.torravex.ui.store

import android.view.View
import com.quasalix.core.ui.BaseActivity

val StoreSearchClickListener = object : View.OnClickListener {
    override fun onClick(v: View?) {
        // Opens the search screen without starting any selection, unlike StoreOutClickListener;
        // a selection left from an earlier stock-out ends here, so rows open their details.
        StoreUtil.clearGoodsItems()
        BaseActivity.currentActivity.launch(StoreSearchResultActivity::class.java)
    }
}
