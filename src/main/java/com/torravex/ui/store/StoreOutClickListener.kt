/*
 * Click handler that starts an Out selection in StoreUtil and then opens the search result screen
 * on the current activity.
 */
package com.torravex.ui.store

import android.view.View
import com.quasalix.core.ui.BaseActivity

val StoreOutClickListener = object : View.OnClickListener {
    override fun onClick(v: View?) {
        StoreUtil.beginSelection(StoreUtil.StoreSelectType.Out)
        BaseActivity.currentActivity.launch(StoreSearchResultActivity::class.java)
    }
}
