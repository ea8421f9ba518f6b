package com.torravex.ui.payGive

import android.view.View
import android.widget.CompoundButton
import com.quasalix.core.ui.widget.RadioLayout
import com.torravex.HsbApplication

/**
 * Switches the form between the two goods modes. From the store, goods are picked from the
 * warehouse and shipped from there, so the address row goes; a personal order names its goods and
 * ship-from address itself.
 */
class StoreCheckedListener(private val fragment: CreateFrament) : RadioLayout.OnCheckedButtonChangeListener {
    override fun onButtonChecked(group: RadioLayout, button: CompoundButton?) {
        val fromStore = button != null && button === fragment.storeRadio
        fragment.addressButton.visibility = if (fromStore) View.GONE else View.VISIBLE
        // The form's param exists only once its view is set up; the listener first hears the
        // checked button before that.
        if (fromStore) fragment.orderParam?.listOfOrderItem = HsbApplication.instance.payGiveManager.selectedGoods
    }
}
