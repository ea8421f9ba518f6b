/*
 * On each click, builds a new translucent, title-less dialog over the current activity and puts
 * the stored text into its introduction view. It also attaches a DismissDialogListener holding
 * that dialog to the OK button, then shows the dialog.
 */
package com.torravex.ui.me

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.torravex.R

class IntroClickListener(private val text: String?) : View.OnClickListener {

    override fun onClick(v: View) {
        val dialog = Dialog(BaseActivity.currentActivity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.me_ticket_introduction)

        val introView = dialog.findViewById<View>(R.id.tvIntroduction) as TextView
        introView.text = text

        dialog.findViewById<View>(R.id.btnOK).setOnClickListener(DismissDialogListener(dialog))

        dialog.show()
    }
}
