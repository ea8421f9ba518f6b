/*
 * Map helpers for routes between two points: a great-circle distance in metres, and a camera move
 * that centres the map on the midpoint. The zoom for that move comes from a distance-step table,
 * the same way LogisticsLocationFragment.zoomToFit does it, but one level closer.
 */
package com.torravex.ui.logistics.track

import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.utils.DistanceUtil

object MapRouteHelper{

    /**
     * Spherical law of cosines on a 6,371 km earth radius, returned in metres.
     */
    fun calculateDistance(start: LatLng, end : LatLng): Double {
        val Lat1 = Math.PI / 180.0 * start.latitude
        val Lat2 = Math.PI / 180.0 * end.latitude
        val Lon1 = Math.PI / 180.0 * start.longitude
        val Lon2 = Math.PI / 180.0 * end.longitude
        // The clamp keeps acos defined when rounding pushes the cosine just past 1, as can happen
        // for two equal points, which then give 0 m.
        return Math.acos((Math.sin(Lat1) * Math.sin(Lat2) + Math.cos(Lat1) * Math.cos(Lat2) * Math.cos(Lon2 - Lon1)).coerceIn(-1.0, 1.0)) * 6371.0 * 1000
    }

    /**
     * Unlike LogisticsLocationFragment.zoomToFit, this also sets the target and adds 1 to the
     * zoom, so 3,000 m gives 15 instead of 14.
     */
    fun zoomToFit(baiduMap: BaiduMap, llStart: LatLng, llEnd: LatLng) {
        val distance = DistanceUtil.getDistance(llStart, llEnd)
        val idx = zoomLevelForDistance(distance.toInt())

        // Plain average of the coordinates: (0, 0) and (2, 4) centre at (1, 2).
        val latlng = LatLng((llStart.latitude + llEnd.latitude) / 2,
                (llStart.longitude + llEnd.longitude) / 2)

        val animStatus = MapStatus.Builder()
                .target(latlng).zoom(
                        intArrayOf(21, 20, 19, 18, 17, 16, 15, 14, 13, 12, 11, 10, 9, 8, 7, 6, 5, 4, 3).let { it[if (idx < 0) it.lastIndex else idx] }.toFloat()+1).build()
        baiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(animStatus))
    }

    /**
     * 根据起点终点之间的距离得到百度对应级别
     * @param distance 两个世界坐标点之间的距离
     * @return 缩放级别数组中的下标，未找到时返回-1
     */
    private fun zoomLevelForDistance(distance: Int): Int {
        // 定义数组保存距离
        val difference: IntArray = intArrayOf(
            20, 50, 100, 200,500,
            1000, 2000, 5000, 10000, 20000, 25000, 50000, 100000, 200000, 500000,
            1000000, 2000000, 5000000, 10000000)

        // 查找大于该距离的最小刻度
        var minDistance = 10000000
        val iLen: Int = difference.toTypedArray().size

        // Stays -1 when distance is 10,000,000 or more; zoomToFit then uses the last zoom, 3, plus
        // 1.
        var maxIndex = -1
        for (i in 0 until iLen){
            val distanceI = difference[i]
            val minDistanceTemp = distanceI - distance
            // Keeps the smallest strictly positive gap; an exact match such as 500 moves up to
            // index 5 (1,000).
            if (minDistanceTemp > 0 && minDistanceTemp < minDistance){
                minDistance = minDistanceTemp
                maxIndex = i
            }
        }
        return maxIndex
    }

}
