package com.torravex.ui.me

import android.view.View

/** A tap anywhere on the toggle's frame flips the toggle. */
class MeToggleFrameClickListener(private val activity: MeActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.toggleCheck.toggle()
    }
}
