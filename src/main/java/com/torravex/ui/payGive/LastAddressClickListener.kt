/*
 * Copies the stored last address into the address form: area, road, number, detail text and
 * position.
 */
package com.torravex.ui.payGive

import android.view.View
import com.torravex.model.MapGeocoderEntity

/** Fills the form with the last confirmed address, area and position included. */
class LastAddressClickListener(private val fragment: CreateAddressFrament) : View.OnClickListener {
    override fun onClick(v: View?) {
        // Does nothing when no last address was kept.
        val last = fragment.lastAddress ?: return
        fragment.province = last.provinceName
        fragment.city = last.cityName
        fragment.area = last.areaName
        fragment.districtId = last.districtId
        fragment.areaText.text = fragment.province + " " + fragment.city + " " + fragment.area
        fragment.roadEdit.setText(last.roadName)
        fragment.numberEdit.setText(last.number)
        fragment.addressEdit.setText(last.address)
        // Once a position is set, AddressOkClickListener keeps this one instead of using the
        // device's last known location.
        val location = MapGeocoderEntity.LocationEntity()
        location.lat = last.latitude
        location.lng = last.longitude
        fragment.location = location
    }
}
