/*
 * Shows a coupon's introduction text in a translucent, title-less dialog when the bound view is
 * tapped. The dialog is built fresh on each click from the current activity, and its OK button
 * only dismisses it.
 */
package com.torravex.ui.me

import android.app.Dialog
import android.view.View
import android.widget.TextView
import com.quasalix.core.ui.BaseActivity
import com.torravex.R

internal class IntroductionClickListener(private val introduction: String) : View.OnClickListener {
    override fun onClick(v: View?) {
        val activity = BaseActivity.getCurrentActivity()
        val dialog = Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar)
        dialog.setContentView(R.layout.me_ticket_introduction)

        val tvIntroduction = dialog.findViewById<View>(R.id.tvIntroduction) as TextView
        tvIntroduction.text = introduction

        dialog.findViewById<View>(R.id.btnOK).setOnClickListener {
            dialog.dismiss()
        }

        dialog.show()
    }

}
