package com.torravex.ui.store

import android.view.View
import com.quasalix.core.ui.BaseActivity

val StoreSearchClickListener = object : View.OnClickListener {
    override fun onClick(v: View?) {
        // Opens the search screen without starting any selection, unlike StoreOutClickListener.
        BaseActivity.getCurrent().launch(StoreSearchResultActivity::class.java)
    }
}
