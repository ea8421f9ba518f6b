/*
 * Shows a delivery on a Baidu map: the start and target points and a vehicle marker placed at the
 * average of its latest tracked positions. The points and the track entity name travel through the
 * fragment arguments as JSON and a string, and are read back lazily once the view exists.
 * onViewCreated sets up the map and zoom at once, then after one second showTrackOnMap draws the
 * markers and asks LogisticsTrackFragment.queryHistoryTrack for the last twelve hours of track.
 * The stored mapView is the state that the resume, pause and destroy hooks forward to.
 */
package com.torravex.ui.logistics.track

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.BitmapDescriptorFactory
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.map.MarkerOptions
import com.baidu.mapapi.map.MyLocationConfiguration
import com.baidu.mapapi.map.MyLocationData
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil
import com.google.gson.Gson
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.ResultCallback2
import com.quasalix.map.TrackMapHelper
import com.torravex.R

@SuppressLint("ValidFragment")
class LogisticsLocationFragment() : CommonFragment() {
    companion object {
        /**
         * Bundle keys for the two JSON-encoded points and the entity name.
         */
        val startPointKey = "LogisticsLocationFragmentStartPointKey"
        val targetPointKey = "LogisticsLocationFragmentTargetPointKey"
        val trackEntityNameKey = "LogisticsLocationFragmentTrackEntityNameKey"
    }

    /**
     * Turns each LatLng into a Gson JSON string so the no-argument constructor can rebuild the
     * same values from arguments when the fragment is recreated.
     */
    constructor(startPoint: com.baidu.mapapi.model.LatLng, targetPoint: com.baidu.mapapi.model.LatLng, trackEntityName: String) : this() {
        arguments = Bundle().apply {
            putString(startPointKey, Gson().toJson(startPoint))
            putString(targetPointKey, Gson().toJson(targetPoint))
            putString(trackEntityNameKey, trackEntityName)
        }
    }

    /**
     * Parsed from arguments once, on first access, and then cached for the fragment's lifetime.
     */
    private val startPoint: com.baidu.mapapi.model.LatLng by lazy { Gson().fromJson(arguments!!.getString(startPointKey), com.baidu.mapapi.model.LatLng::class.java) }
    private val targetPoint: com.baidu.mapapi.model.LatLng by lazy { Gson().fromJson(arguments!!.getString(targetPointKey), com.baidu.mapapi.model.LatLng::class.java) }
    /**
     * Not cached; each read goes back to arguments and fails if the key is absent.
     */
    private val trackEntityName: String get() = arguments!!.getString(trackEntityNameKey)!!

    private var baiduMap : BaiduMap? = null
    private var trackOverlay : TrackMapHelper? = null
    private var mapView : MapView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_location, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val mapView = view!!.findViewById<MapView>(R.id.bmapView)
        // Kept in a field so the lifecycle overrides can forward to this same view.
        this.mapView = mapView
        baiduMap = mapView.getMap()

        // 隐藏指南针
        val uiSettings = baiduMap!!.uiSettings
        uiSettings.isCompassEnabled = false
        uiSettings.setOverlookingGesturesEnabled(false)
        uiSettings.setRotateGesturesEnabled(false)

        // 隐藏缩放比例
        mapView.showScaleControl(false)

        // 隐藏缩放控件
        mapView.showZoomControls(false)

        MarkerIcons.loadIcons()

        trackOverlay = TrackMapHelper()
        trackOverlay!!.bindMapView(mapView)
        trackOverlay!!.focusOn(LatLng(23.123788,113.290219))

        // Sets only the zoom level from the start-to-target distance; the map centre is left as it
        // is.
        zoomToFit(baiduMap!!,startPoint,targetPoint)

        // 1秒后在地图上展示起点、终点和车辆位置
        mapView.postDelayed({
            showTrackOnMap()
        }, 1000)

        title = "运送状态"
    }

    private fun showTrackOnMap() {
        // The my-location layer is switched on only while its data and configuration are set, and
        // switched off again after the markers are added.
        baiduMap!!.isMyLocationEnabled = true// 显示我当前的位置

        // 构造定位数据
        val ld = MyLocationData.Builder().latitude(startPoint.latitude).longitude(startPoint.longitude).build()


        baiduMap!!.setMyLocationData(ld)

        // FOLLOWING mode with direction shown; null is passed in place of a custom marker.
        val config = MyLocationConfiguration(MyLocationConfiguration.LocationMode.FOLLOWING, true, null)
        baiduMap!!.setMyLocationConfigeration(config)

        val bitmap = BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_start)

        val option = MarkerOptions().position(startPoint).icon(bitmap)
        baiduMap!!.addOverlay(option)

        val bitmap1 = BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_end)

        val option1 = MarkerOptions().position(targetPoint).icon(bitmap1)
        baiduMap!!.addOverlay(option1)

        baiduMap!!.isMyLocationEnabled = false


        // The query window is the last 12 hours: 12 * 60 * 60 * 1000 = 43,200,000 ms before now,
        // both ends in milliseconds.
        var startTime = System.currentTimeMillis() - 12 * 60 * 60 * 1000
        var endTime = System.currentTimeMillis()


        LogisticsTrackFragment.queryHistoryTrack(this, trackEntityName,startTime,endTime,object: ResultCallback2<List<LatLng>>() {

            override fun onResult(error: String?, latLngs: List<LatLng>?) {

                // On an error or an empty track no car marker is drawn and the error string is
                // ignored.
                if(latLngs != null && latLngs.size > 0) {

                    var longitude_all : Double = 0.0
                    var latitude_all : Double =0.0

                    // Averages at most the last 10 points; for example 3 points at longitudes
                    // 113.1, 113.2 and 113.3 give a divisor of 3 and a longitude of 113.2.
                    val filterList = latLngs.takeLast(10)

                    val divide_lg = if(filterList.size == 10)10 else filterList.size
                    filterList.forEach {
                        longitude_all += it.longitude
                    }
                    longitude_all /= divide_lg

                    filterList.forEach {
                        latitude_all += it.latitude
                    }
                    latitude_all /= divide_lg

                    val bitmap1 = BitmapDescriptorFactory.fromResource(R.mipmap.ic_gps_car)

                    val option1 = MarkerOptions().position(LatLng(latitude_all,longitude_all)).icon(bitmap1)
                    baiduMap!!.addOverlay(option1)
                }
            }
        })
    }

    /**
     * The distance is turned into an index into scaleZoom; for 3,000 m the index is 7, which gives
     * zoom 14.
     */
    fun zoomToFit(baiduMap: BaiduMap, llStart: com.baidu.mapapi.model.LatLng, llEnd: com.baidu.mapapi.model.LatLng) {
        val distance = DistanceUtil.getDistance(llStart, llEnd)
        val idx = zoomLevelForDistance(distance.toInt())
        val scaleZoom = intArrayOf(21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3)

        // An index of -1, returned for distances of 10,000,000 m or more, falls back to the last
        // entry, zoom 3.
        val mapStatusBuild = MapStatus.Builder().zoom((if (idx >= 0) scaleZoom[idx] else scaleZoom.last()).toFloat()).build()
        val mapStatusUpdate = MapStatusUpdateFactory.newMapStatus(mapStatusBuild)
        baiduMap.setMapStatus(mapStatusUpdate)
    }

    /**
     * 根据起点终点之间的距离得到百度对应级别
     * @param distance 两个世界坐标点之间的距离
     * @return 缩放级别数组中的下标，未找到时返回-1
     */
    private fun zoomLevelForDistance(distance: Int): Int {
        // 定义数组保存距离
        val d = intArrayOf(20, 50, 100, 200, 500, 1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000, 1000000, 2000000, 5000000, 10000000)

        // 查找大于该距离的最小刻度
        var minDistance = 10000000

        // Picks the step in d just above distance: for 3,000 the positive gaps are 2,000 at index
        // 7 and larger ones after it, so 7 wins; when no entry is larger, -1 stays.
        var maxIndex = -1
        for (i in d.indices) {
            val distanceI = d[i]
            val minDistanceTemp = distanceI - distance
            // The gap must be strictly positive, so an exact match moves up one step: 20 gives
            // index 1 (50), not 0.
            if (minDistanceTemp > 0 && minDistanceTemp < minDistance) {
                minDistance = minDistanceTemp
                maxIndex = i
            }
        }
        return maxIndex
    }

    override fun onResume() {
        super.onResume()
        // Forwarding is needed for the Baidu MapView to follow the fragment lifecycle; the safe
        // call skips it once the view is gone.
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mapView?.onDestroy()
        // Cleared so later onResume or onPause calls do nothing with a destroyed map view.
        mapView = null
        super.onDestroyView()
    }
}
