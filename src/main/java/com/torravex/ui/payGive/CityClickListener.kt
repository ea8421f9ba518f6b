package com.torravex.ui.payGive

import android.view.View

/** Opens the province / city / district picker. */
class CityClickListener(private val fragment: CreateAddressFrament) : View.OnClickListener {
    override fun onClick(v: View?) {
        fragment.obtainDialog().show()
    }
}
