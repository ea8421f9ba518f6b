/*
 * Draws a vehicle's corrected driving track between two times on a Baidu map, and shares the track
 * query with LogisticsLocationFragment. The companion's queryHistoryTrack builds a Baidu trace
 * HistoryTrackRequest and sends it through the application's trace client. HistoryTrackListener
 * then turns the asynchronous reply into a list of LatLng for a ResultCallback2. The callback is
 * skipped once the calling fragment's view is destroyed. This fragment draws the list in ascending
 * order with TrackMapHelper and forwards lifecycle events to the map view, which it looks up by id
 * each time.
 */
package com.torravex.ui.logistics.track

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.trace.api.track.DistanceResponse
import com.baidu.trace.api.track.HistoryTrackRequest
import com.baidu.trace.api.track.HistoryTrackResponse
import com.baidu.trace.api.track.LatestPointResponse
import com.baidu.trace.api.track.OnTrackListener
import com.baidu.trace.model.ProcessOption
import com.baidu.trace.model.SortType
import com.baidu.trace.model.TransportMode
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.util.ResultCallback2
import com.quasalix.map.TrackMapHelper
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.R

class LogisticsTrackFragment() : CommonFragment() {
    /**
     * Stores the times in milliseconds and the entity name in arguments, so the fragment can be
     * rebuilt with the no-argument constructor.
     */
    constructor(startTime : Long, endTime : Long, trackEntityName : String) : this() {
        arguments = Bundle().apply {
            putLong(startTimeKey, startTime)
            putLong(endTimeKey, endTime)
            putString(trackEntityNameKey, trackEntityName)
        }
    }

    /**
     * Each getter reads arguments again on every call; a missing time key reads as 0.
     */
    private val startTime: Long get() = arguments!!.getLong(startTimeKey)
    private val endTime: Long get() = arguments!!.getLong(endTimeKey)
    private val trackEntityName: String get() = arguments!!.getString(trackEntityNameKey)!!

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.logistics_track,null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)


        title = "行车路径"
        MarkerIcons.loadIcons()

        // startTime and endTime are in milliseconds; queryHistoryTrack converts them to seconds.
        queryHistoryTrack(this,trackEntityName,startTime,endTime,object: ResultCallback2<List<LatLng>>() {

            // Runs only while the view still exists, which HistoryTrackListener checks; errors and
            // empty lists leave the map blank.
            override fun onResult(error: String?, latLngs: List<LatLng>?) {

                if(latLngs != null && latLngs?.size!! > 0) {

                    // A new TrackMapHelper is made for each result and bound to the map view from
                    // this layout before the points are drawn.
                    val trackOverlay = TrackMapHelper()
                    val mapView = view!!.findViewById<MapView>(R.id.track_query_mapView)
                    trackOverlay.bindMapView(mapView)
                    trackOverlay.drawTrack(latLngs,SortType.asc)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // Found by id on every call, so nothing is forwarded before the view is created or after
        // it is gone.
        view?.findViewById<MapView>(R.id.track_query_mapView)?.onResume()
    }

    override fun onPause() {
        view?.findViewById<MapView>(R.id.track_query_mapView)?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        view?.findViewById<MapView>(R.id.track_query_mapView)?.onDestroy()
        super.onDestroyView()
    }

    private val sortType = SortType.asc

    companion object {
        val startTimeKey = "LogisticsTrackFragmentStartTimeKey"
        val endTimeKey = "LogisticsTrackFragmentEndTimeKey"
        val trackEntityNameKey = "LogisticsTrackFragmentTrackEntityNameKey"

        /**
         * Sends the request and returns at once; the result reaches callback later through
         * HistoryTrackListener, or never if the fragment's view is destroyed first.
         */
        fun queryHistoryTrack(fragment : CommonFragment , trackEntityName: String,startTime: Long,endTime: Long,callback: ResultCallback2<List<LatLng>>) {

            // 查询实体在时间段内纠偏后的历史轨迹，时间由毫秒转换为秒
            val request = HistoryTrackRequest()
            val listener = HistoryTrackListener(fragment,callback)
            // The trace service id is taken from AppConfig.instance.versionCode.
            request.setServiceId(AppConfig.instance.versionCode)
            request.setEntityName(trackEntityName)
            // Milliseconds become whole seconds by integer division, so 1,699 ms becomes 1.
            request.setStartTime(startTime/1000)
            request.setEndTime(endTime/1000)
            // Only the first page of up to 5,000 points is asked for; later points in the window
            // are not fetched.
            request.setPageIndex(0)
            request.setPageSize(5000)
            // Processed output is turned on, shaped by the options below: denoise, vacuate, map
            // matching, a 100 radius threshold and driving mode.
            request.setProcessed(true)

            val processOption = ProcessOption()
            processOption.setNeedDenoise(true)
            processOption.setNeedVacuate(true)
            processOption.setNeedMapMatch(true)
            processOption.setRadiusThreshold(100)
            processOption.setTransportMode(TransportMode.driving)

            request.setProcessOption(processOption)

            HsbApplication.instance.appHelper.traceClient.queryHistoryTrack(request, listener)
        }

        /**
         * Bridges the trace SDK's OnTrackListener to ResultCallback2; only the history track
         * callback does any work.
         */
        class HistoryTrackListener(private val fragment : CommonFragment, private val callback: ResultCallback2<List<LatLng>>) : OnTrackListener() {

            override fun onDistanceCallback(response: DistanceResponse?) {
                super.onDistanceCallback(response)

            }

            override fun onLatestPointCallback(response: LatestPointResponse?) {
                super.onLatestPointCallback(response)
            }

            override fun onHistoryTrackCallback(response: HistoryTrackResponse?) {

                // The guard keeps the callback from reaching a fragment whose view is already
                // destroyed.
                if(!fragment.isViewDestroyed ) {

                    val total = response!!.total
                    // A nonzero status is passed on as the error string with no points.
                    if (0 != response.status) {
                        callback.onResult(response.status.toString(),null)
                    } else if (0 == total) {
                        callback.onResult(response.status.toString(),null)
                    } else {
                        val trackPoints = response.trackPoints
                        // With null trackPoints no callback is made at all.
                        if (null != trackPoints) {
                            val battleLatlngList = mutableListOf<com.baidu.mapapi.model.LatLng>()
                                for (trackPoint in trackPoints) {

                                    // Points for which TrackMath.bothNearZero returns true for
                                    // latitude and longitude are left out of the list.
                                    if (TrackMath.bothNearZero(trackPoint.location.latitude, trackPoint.location.longitude)) {
                                        continue
                                    }

                                    val latLng = TrackMapHelper.toLatLng(trackPoint.location)

                                    battleLatlngList.add(latLng)
                                }
                            // The list can still be empty here when every point was skipped.
                            callback.onResult(null,battleLatlngList)
                        }
                    }
                }
            }
        }
    }
}
