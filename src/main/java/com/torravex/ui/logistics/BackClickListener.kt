/*
 * Forwards any view click to the current activity's back handling, so a view can act as a back
 * button.
 */
package com.torravex.ui.logistics

import android.view.View

import com.quasalix.core.ui.BaseActivity

internal object BackClickListener : View.OnClickListener{
    override fun onClick(v: View?) {
        BaseActivity.currentActivity.handleBackPress()
    }
}
