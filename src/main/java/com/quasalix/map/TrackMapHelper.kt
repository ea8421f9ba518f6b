/*
 * Draws a tracked route on a Baidu map and moves a heading marker along it. bindMapView must run
 * first, because the other methods dereference baiduMap. drawTrack clears the map, adds start and
 * end markers, a blue polyline and an arrow marker, then fits the camera to the points; focusOn
 * and updateArrow follow live positions afterward. mapStatus, set by animateTo and moveTo, doubles
 * as the sign that the camera has been placed. toLatLng turns trace locations into map
 * coordinates.
 */
package com.quasalix.map

import android.graphics.Color
import android.os.Bundle
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptor
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.Marker
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.Overlay
import com.baidu.mapapi.map.PolylineOptions
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.model.LatLngBounds
import com.baidu.mapapi.utils.CoordinateConverter
import com.baidu.trace.model.CoordType
import com.baidu.trace.model.SortType
import com.baidu.trace.model.TraceLocation
import com.torravex.ui.logistics.track.MarkerIcons
import com.torravex.ui.logistics.track.TrackMath

class TrackMapHelper {
    private var mapView: MapView? = null
    private var baiduMap: BaiduMap? = null
    private var routeOverlay: Overlay? = null
    /**
     * Null until animateTo or moveTo runs; focusOn treats null as the camera never having been
     * placed.
     */
    private var mapStatus: MapStatus? = null
    private var arrowMarker: Marker? = null
    /**
     * Previous arrow position, the start of the next animated segment.
     */
    private var startPoint: LatLng? = null

    fun bindMapView(mapView: MapView) {
        this.mapView = mapView
        baiduMap = mapView.map
        mapView.showZoomControls(false)
    }

    fun focusOn(currentLatLng: LatLng) {
        focusOn(currentLatLng, false)
    }

    /**
     * With a projection, this recenters at zoom 15 when the point falls within 200 px of the top,
     * left or right edge or 500 px of the bottom, or before any camera placement; e.g. with
     * heightPixels 1920, y 1500 exceeds 1420 and triggers it. Without a projection it jumps only
     * if the camera was never placed.
     */
    fun focusOn(currentLatLng: LatLng?, needUpdateArrow: Boolean) {
        if (baiduMap != null) {
            if (currentLatLng != null) {
                if (baiduMap!!.projection != null) {
                    val pt = baiduMap!!.projection.toScreenLocation(currentLatLng)
                    val dm = mapView?.context?.resources?.displayMetrics!!

                    if (pt.y < 200 || pt.y > dm.heightPixels - 500 || pt.x < 200 || pt.x > dm.widthPixels - 200 || mapStatus == null) {
                        //定位
                        animateTo(currentLatLng, 15f)
                    }
                } else if (mapStatus == null) {
                    moveTo(currentLatLng, 15f)
                }
                if (needUpdateArrow) updateArrow(currentLatLng)
            }
        }
    }

    /**
     * Adds a draggable marker at zIndex 9 and returns it; extraInfo is attached only when given.
     */
    fun addMarker(currentPoint: LatLng, icon: BitmapDescriptor, extraInfo: Bundle?): Marker {
        val option = MarkerOptions()
                .position(currentPoint)
                .icon(icon)
                .zIndex(9)
                .draggable(true)
        val overlay = baiduMap!!.addOverlay(option) as Marker
        if (extraInfo != null) {
            overlay.extraInfo = extraInfo
        }
        return overlay
    }

    /**
     * The first call creates the marker and the second records startPoint. Once set, startPoint
     * advances to each new point, so every later call steps from the previous point.
     */
    fun updateArrow(currentPoint: LatLng) {
        if (arrowMarker == null) {
            arrowMarker = addMarker(currentPoint, MarkerIcons.pointIcon, null)
        } else {
            if (startPoint != null) animateArrow(currentPoint) else {
                arrowMarker!!.position = currentPoint
            }
            startPoint = currentPoint
        }
    }

    /**
     * Needs arrowMarker and startPoint set, as updateArrow ensures. The marker is snapped to
     * startPoint, rotated to the segment angle, then stepped along the line lat = k2 * lng + b2 by
     * offset latitude per step until it passes endPoint's latitude; all steps run in one call,
     * leaving the marker at the last step.
     */
    fun animateArrow(endPoint: LatLng) {
        arrowMarker!!.position = startPoint!!
        val angle = TrackMath.lineAngle(startPoint!!, endPoint)
        arrowMarker!!.rotate = angle.toFloat()

        var arrowLatLng: LatLng
        val k2 = TrackMath.lineSlope(startPoint!!, endPoint)
        val isUp: Boolean = startPoint!!.latitude > endPoint.latitude
        val b2 = TrackMath.lineIntercept(k2, startPoint!!)
        var baseLat = startPoint!!.latitude
        val offset = if (isUp) TrackMath.perpendicularOffset(k2) else -1 * TrackMath.perpendicularOffset(k2)
        //此线段内排列箭头
        while ((baseLat > endPoint.latitude) == isUp) {
            // A slope of Double.MAX_VALUE is handled as a north-south line, keeping the start
            // longitude.
            arrowLatLng = if (k2 != Double.MAX_VALUE) {
                LatLng(baseLat, (baseLat - b2) / k2)
            } else {
                LatLng(baseLat, startPoint!!.longitude)
            }
            arrowMarker!!.position = arrowLatLng
            baseLat -= offset
        }
    }

    fun drawTrack(mList: List<LatLng>?, sortType: SortType) {
        // Clearing the map removes every overlay, so arrowMarker is dropped and rebuilt below.
        baiduMap!!.clear()
        arrowMarker = null
        if (mList != null && mList.isNotEmpty()) {
            // One point gets just a start marker and a zoom-18 animation.
            if (mList.size == 1) {
                val marker = MarkerOptions()
                        .position(mList[0])
                        .icon(MarkerIcons.startIcon)
                        .zIndex(9)
                        .draggable(true)
                baiduMap!!.addOverlay(marker)
                animateTo(mList[0], 18f)
            } else {
                val startPoint: LatLng
                val endPoint: LatLng
                // asc order puts the first point first; any other order swaps start and end, e.g.
                // with desc the start is the last element.
                if (sortType == SortType.asc) {
                    startPoint = mList[0]
                    endPoint = mList[mList.size - 1]
                } else {
                    startPoint = mList[mList.size - 1]
                    endPoint = mList[0]
                }
                val markerStart = MarkerOptions()
                        .position(startPoint)
                        .icon(MarkerIcons.startIcon)
                        .zIndex(9)
                        .draggable(true)
                val markerEnd = MarkerOptions()
                        .position(endPoint)
                        .icon(MarkerIcons.endIcon)
                        .zIndex(9)
                        .draggable(true)
                val ooPolyline = PolylineOptions().width(10).color(Color.BLUE).points(mList)
                baiduMap!!.addOverlay(markerStart)
                baiduMap!!.addOverlay(markerEnd)
                routeOverlay = baiduMap!!.addOverlay(ooPolyline)
                // The arrow sits on the last list element, rotated by the angle from element 0 to
                // element 1, centered and flat on the map.
                val option = MarkerOptions()
                        .flat(true)
                        .anchor(0.5f, 0.5f)
                        .icon(MarkerIcons.pointIcon)
                        .position(mList[mList.size - 1])
                        .rotate(TrackMath.lineAngle(mList[0], mList[1]).toFloat())
                arrowMarker = baiduMap!!.addOverlay(option) as Marker
                fitBounds(mList)
            }
        } else {
            // A null or empty list still clears the map above; this just drops the stored route
            // reference.
            if (routeOverlay != null) {
                routeOverlay!!.remove()
                routeOverlay = null
            }
        }
    }

    /**
     * Builds bounds covering every point and animates the camera to them; null or empty does
     * nothing.
     */
    fun fitBounds(points: List<LatLng>?) {
        if (points != null && points.isNotEmpty()) {
            val builder = LatLngBounds.Builder()
            for (point in points) {
                builder.include(point)
            }
            val ll = MapStatusUpdateFactory.newLatLngBounds(builder.build())
            baiduMap!!.animateMapStatus(ll)
        }
    }

    /**
     * Animates the camera and records mapStatus; moveTo does the same without animation.
     */
    fun animateTo(point: LatLng, zoom: Float) {
        mapStatus = MapStatus.Builder()
                .target(point)
                .zoom(zoom)
                .build()
        baiduMap!!.animateMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus))
    }

    fun moveTo(point: LatLng, zoom: Float) {
        mapStatus = MapStatus.Builder()
                .target(point)
                .zoom(zoom)
                .build()
        baiduMap!!.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatus))
    }

    companion object {
        /**
         * A null location, or a point within 0.000001 of 0,0 in both axes, counts as no fix and
         * gives null; WGS84 points go through the SDK's GPS converter, and others are used as
         * given.
         */
        fun toLatLng(location: TraceLocation?): LatLng? {
            var convertPoint: LatLng? = null
            if (location != null) {
                val lat = location.latitude
                val lng = location.longitude
                if (Math.abs(lat - 0.0) < 0.000001 && Math.abs(lng - 0.0) < 0.000001) {
                    convertPoint = null
                } else {
                    convertPoint = LatLng(lat, lng)

                    //gps坐标转为百度坐标
                    if (CoordType.wgs84 == location.coordType) {
                        val converter = CoordinateConverter()
                        converter.from(CoordinateConverter.CoordType.GPS)
                        converter.coord(convertPoint)
                        convertPoint = converter.convert()
                    }
                }
            }
            return convertPoint
        }

        /**
         * Copies latitude and longitude with no coordinate conversion.
         */
        fun toLatLng(traceLatLng: com.baidu.trace.model.LatLng): LatLng {
            return LatLng(traceLatLng.latitude, traceLatLng.longitude)
        }
    }
}
