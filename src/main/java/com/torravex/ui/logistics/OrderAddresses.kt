package com.torravex.ui.logistics

import com.torravex.model.AddressEntity
import com.torravex.model.LogisticsOrderParam

/** The order is sent from this address book entry (its place, contact and city). */
fun LogisticsOrderParam.sendFrom(address: AddressEntity) {
    senderX = address.longitude
    senderY = address.latitude
    senderAddressName = address.addressName
    senderSiteName = address.address
    senderStreet = address.street ?: ""
    senderContact = address.name
    senderPhone = address.mobile
    startCityCode = address.cityCode
}

/** The order goes to this address book entry. */
fun LogisticsOrderParam.deliverTo(address: AddressEntity) {
    receiverX = address.longitude
    receiverY = address.latitude
    receiverAddressName = address.addressName
    receiverSiteName = address.address
    receiverStreet = address.street ?: ""
    receiverContact = address.name
    receiverPhone = address.mobile
    endCityCode = address.cityCode
}
