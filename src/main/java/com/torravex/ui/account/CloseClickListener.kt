/*
 * Closes the current screen by asking the current BaseActivity to handle a back press.
 */
package com.torravex.ui.account

import android.view.View

import com.quasalix.core.ui.BaseActivity

internal object CloseClickListener : View.OnClickListener {
    override fun onClick(view: View?) {
        BaseActivity.currentActivity.handleBackPress()
    }
}
