/*
 * Shows a Baidu map centred on one point with a marker and takes its title from the fragment
 * arguments. onCreateView builds the MapView in code, and onViewCreated reads the title and places
 * the marker. The resume, pause and destroy callbacks are forwarded to the MapView. The arguments
 * must be present, because every read of them goes through a non-null assertion.
 */
package com.torravex.ui.logistics.baidu

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.model.LatLng
import com.quasalix.core.ui.CommonFragment
import com.torravex.R

/**
 * The secondary constructor puts the title and the marker position in the arguments, so the
 * no-argument constructor the system re-creates the fragment with finds them there.
 */
class OverlayFragment() : CommonFragment() {
    companion object {
        val titleKey = "OverlayFragmentTitleKey"
        val latitudeKey = "OverlayFragmentLatitudeKey"
        val longitudeKey = "OverlayFragmentLongitudeKey"
    }

    /**
     * Each access reads the arguments again; Bundle.getDouble returns 0.0 when the key is absent.
     */
    private val latitude: Double get() = arguments!!.getDouble(latitudeKey)
    private val longitude: Double get() = arguments!!.getDouble(longitudeKey)

    private lateinit var mapView: MapView
    private lateinit var baiduMap: BaiduMap
    /**
     * The icon is created when the fragment is constructed and released in onDestroy.
     */
    private val markerIcon: BitmapDescriptor = BitmapDescriptorFactory.fromResource(R.mipmap.ic_mark)

    constructor(title: String, latitude: Double, longitude: Double): this(){
        arguments = Bundle().apply {
            putString(titleKey, title)
            putDouble(latitudeKey, latitude)
            putDouble(longitudeKey, longitude)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mapView = MapView(this.context)

        return mapView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        title = arguments!!.getString(titleKey)

        baiduMap = mapView.map

        addMarker()
    }

    private fun addMarker () {
        val latLng = LatLng(latitude, longitude)

        // The camera is moved onto the point at zoom 20 before the marker is added.
        var mapStatus = MapStatus.Builder().target(latLng).zoom(20f).build()
        var mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatus)
        baiduMap.setMapStatus(mapStatusUpdate)

        // The zIndex of 9 sets the marker's drawing order among overlays, and the marker drops
        // into place when shown.
        val overlayOptions = MarkerOptions().position(latLng).icon(markerIcon).zIndex(9)
        overlayOptions.animateType(MarkerOptions.MarkerAnimateType.drop)
        baiduMap.addOverlay(overlayOptions)
    }

    override fun onResume() {
        // The MapView gets each lifecycle event ahead of the fragment's own handling.
        mapView.onResume()
        super.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        mapView.onDestroy()
        super.onDestroy()
        // The icon is recycled only after the MapView that displays it has been destroyed.
        markerIcon.recycle()
    }
}
