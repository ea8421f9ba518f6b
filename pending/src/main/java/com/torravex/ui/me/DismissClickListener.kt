/*
 * Click listener that dismisses the dialog it was constructed with.
 */
package com.torravex.ui.me

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(v: View) {
        dialog.dismiss()
    }
}
