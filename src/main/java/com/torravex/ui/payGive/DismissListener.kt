package com.torravex.ui.payGive

import android.content.DialogInterface

/** Takes the picked area when the picker closes with a district chosen; a cancel keeps the old one. */
class DismissListener(private val fragment: CreateAddressFrament) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        val picker = fragment.dialog
        val district = picker.district ?: return
        fragment.province = picker.province?.name
        fragment.city = picker.city?.name
        fragment.area = district.name
        fragment.districtId = district.id
        fragment.areaText.text = fragment.province + " " + fragment.city + " " + fragment.area
    }
}
