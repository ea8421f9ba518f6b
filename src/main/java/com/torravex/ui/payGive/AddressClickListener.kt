package com.torravex.ui.payGive

import android.view.View
import com.quasalix.core.ui.CommonActivity

/** Opens the ship-from address form, the same one each time so it keeps what was picked. */
class AddressClickListener(private val fragment: CreateFrament) : View.OnClickListener {
    override fun onClick(v: View?) {
        if (fragment.addressFragment == null) fragment.addressFragment = CreateAddressFrament()
        CommonActivity.fragmentHelper.pushFragment(fragment.addressFragment)
    }
}
