/*
 * Click listener that dismisses the dialog it was built with, whichever view is clicked.
 */
package com.torravex.ui.me

import android.app.Dialog
import android.view.View

/**
 * 点击关闭Dialog监听器
 */
class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View?) {
        dialog.dismiss()
    }
}
