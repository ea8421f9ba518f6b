/*
 * Switches the order between immediate and booked pickup when a radio button is checked. The
 * immediate button hides the time area, clears bookingEnabled, resets the note text and sets
 * immediateMode. The booked button shows the area and sets both flags the other way. Other button
 * ids change nothing.
 */
package com.torravex.ui.logistics

import android.view.View
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.TextView
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.ui.widget.RadioLayout
import com.torravex.R

internal class RadioCheckedListener(private val fragment: LogisticsCreateFragment,
                                    private val timePickLayout: FrameLayout,
                                    private val timeNoteView: TextView,
                                    private val timeView: TextView) : RadioLayout.OnCheckedButtonChangeListener {

    override fun onButtonChecked(view: RadioLayout, radioButton: CompoundButton) {
        // The soft keyboard is hidden on every check, before either branch runs.
        QrCodeHelper.hideKeyboard(radioButton)
        // 即时
        if (radioButton.id == R.id.rbRt) {
            timePickLayout.visibility = View.GONE
            fragment.bookingEnabled = false
            fragment.setDefaultTimeText(timeNoteView)
            fragment.immediateMode = true
        } else if (radioButton.id == R.id.rbTime) {
            timePickLayout.visibility = View.VISIBLE
            // immediateMode is still true only when coming from immediate mode, so the picker
            // opens once per switch; it must be read before being cleared below.
            if (fragment.immediateMode) {
                fragment.showTimePicker(timeView, timeNoteView)
            }
            fragment.bookingEnabled = true
            fragment.immediateMode = false
        }

    }
}
