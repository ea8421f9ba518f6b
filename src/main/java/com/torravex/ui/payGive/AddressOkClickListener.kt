package com.torravex.ui.payGive

import com.torravex.HsbApplication
import com.torravex.model.AddressEntity
import com.torravex.model.MapGeocoderEntity
import android.view.View

/**
 * Confirms the ship-from address: the area, road, number and detail make the address the order
 * sends; without a position of its own (from the last address) it is placed where the device was
 * last located. It is kept as the last address, and the form closes back to the order.
 */
class AddressOkClickListener(private val fragment: CreateAddressFrament) : View.OnClickListener {
    override fun onClick(v: View?) {
        val road = fragment.roadEdit.text.toString()
        val number = fragment.numberEdit.text.toString()
        val detail = fragment.addressEdit.text.toString()
        if (fragment.location == null) {
            val last = HsbApplication.instance.appHelper.getLastLocation()
            val location = MapGeocoderEntity.LocationEntity()
            location.lat = last.latitude
            location.lng = last.longitude
            fragment.location = location
        }
        fragment.address = (if (fragment.districtId > 0) fragment.province + fragment.city + fragment.area else "") + road + number + detail

        val saved = AddressEntity()
        saved.provinceName = fragment.province
        saved.cityName = fragment.city
        saved.areaName = fragment.area
        saved.districtId = fragment.districtId
        saved.roadName = road
        saved.number = number
        saved.address = detail
        saved.latitude = fragment.location.lat
        saved.longitude = fragment.location.lng
        HsbApplication.instance.payGiveManager.saveLastAddress(saved)

        fragment.activity?.finish()
    }
}
