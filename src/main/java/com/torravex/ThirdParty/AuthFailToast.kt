/*
 * Runnable that shows a short authorization-failure toast on the current activity.
 */
package com.torravex.ThirdParty

import android.widget.Toast

import com.quasalix.core.ui.BaseActivity

internal object AuthFailToast : Runnable {
    override fun run() {
        Toast.makeText(BaseActivity.currentActivity, "授权失败", Toast.LENGTH_SHORT).show();
    }
}
