/*
 * Lets the user pick a delivery point on a Baidu map and exposes it through selectedPoi. Whenever
 * a location fix arrives or the camera settles, center is updated and nearbyAdapter
 * reverse-geocodes it into one nearby POI, which also sets reversePoi and selectedCity. Typing in
 * the search view fills searchAdapter with place results, with reversePoi put first. Picking a
 * search result moves the map there and hands that POI to nearbyAdapter through pendingPoi.
 * Tapping a nearby row accepts it only if selectedCity contains one of eight listed city names,
 * then stores it in selectedPoi and goes back.
 */
package com.torravex.ui.logistics

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.baidu.location.BDLocation
import com.baidu.mapapi.map.BaiduMap
import com.baidu.mapapi.map.MapStatus
import com.baidu.mapapi.map.MapStatusUpdate
import com.baidu.mapapi.map.MapStatusUpdateFactory
import com.baidu.mapapi.map.MapView
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.core.SearchResult
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.ui.CommonFragment
import com.quasalix.core.ui.widget.BaseListAdapter
import com.quasalix.core.util.NetworkUtil
import com.quasalix.core.util.QrCodeHelper
import com.quasalix.core.util.ResultCallback2
import com.quasalix.map.TrackMapHelper
import com.torravex.HsbApplication
import com.torravex.R
import com.torravex.ui.logistics.baidu.LocationHelper
import com.torravex.ui.logistics.track.MarkerIcons

/**
 * The fragment is also its own search view's query listener, so the two onQueryText methods below
 * drive searchAdapter.
 */
@SuppressLint("ValidFragment")
class MapFragment : CommonFragment(), SearchView.OnQueryTextListener {
    /**
     * Taken from mapView in onViewCreated and used with !! from then on, so nothing may touch it
     * before that.
     */
    private var baiduMap: BaiduMap? = null
    /**
     * Created by getLocationHelper in onViewCreated; onStart and onStop dereference it with !!, so
     * that step must come first.
     */
    private var locationHelper: LocationHelper? = null
    /**
     * Built once at zoom 18.5 so the locate button can return the map to the starting zoom.
     */
    private var zoomUpdate: MapStatusUpdate? = null
    // 搜索关键词
    private var queryText = ""
    // 地图中心位置
    private var center: LatLng? = null

    /**
     * These views are looked up in initViews and stay null until it runs.
     */
    private var toolBar: RelativeLayout? = null
    private var searchView: SearchView? = null
    private var mapView: MapView? = null
    private var locateButton: ImageView? = null
    private var nearbyList: RecyclerView? = null
    private var searchListView: RecyclerView? = null

    private var mapCamera: TrackMapHelper? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated with a null root, so it is not attached to container here.
        return inflater.inflate(R.layout.logistics_map, null)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must come first, because every later step dereferences the views it finds with !!.
        initViews()

        // The action bar is hidden here and shown again in onDestroy; meanwhile a click on toolBar
        // does the back action.
        BaseActivity.currentActivity.supportActionBar?.hide()

        toolBar!!.setOnClickListener(BackClickListener)
        searchView!!.queryHint = Html.fromHtml("<font color = #999999 ><small>查找小区/大厦/学校等</small></font>")
        searchView!!.setOnQueryTextListener(this)
        // Starts with the search field open rather than collapsed to an icon.
        searchView!!.isIconified = false
        searchView!!.setOnCloseListener(SearchCloseListener)

        // baiduMap has to be set before initMapListener runs, because that method dereferences it.
        baiduMap = mapView!!.map
        val uiSettings = baiduMap!!.uiSettings
        uiSettings.isCompassEnabled = false
        uiSettings.isOverlookingGesturesEnabled = false
        uiSettings.isRotateGesturesEnabled = false

        mapView!!.showScaleControl(false)
        mapView!!.showZoomControls(false)

        // Also kept in zoomUpdate so the locate button in onStart can restore this zoom.
        zoomUpdate = MapStatusUpdateFactory.zoomTo(18.5f)
        baiduMap!!.setMapStatus(zoomUpdate)

        initMapListener()

        nearbyList!!.layoutManager = LinearLayoutManager(context)
        nearbyList!!.adapter = nearbyAdapter

        searchListView!!.layoutManager = LinearLayoutManager(context)
        searchListView!!.adapter = searchAdapter

        // Creating the helper here lets onStart, which runs later, call requestLocation on it.
        locationHelper = getLocationHelper()
        MarkerIcons.loadIcons()

        mapCamera = TrackMapHelper()
        mapCamera!!.bindMapView(mapView!!)
        mapCamera!!.focusOn(LatLng(23.123788, 113.290219))
    }

    private fun initViews() {
        toolBar = findView(R.id.toolBar) as RelativeLayout
        searchView = findView(R.id.svSearch) as SearchView
        mapView = findView(R.id.mapView) as MapView
        locateButton = findView(R.id.btnLocation) as ImageView
        nearbyList = findView(R.id.nearbyList) as RecyclerView
        searchListView = findView(R.id.searchListView) as RecyclerView
    }

    /**
     * Returns the same helper on every call and creates it only on the first call. A non-null fix
     * becomes the new center and reloads nearbyAdapter. A null fix or a denied permission only
     * shows a toast.
     */
    fun getLocationHelper(): LocationHelper {
        if (locationHelper == null) {
            locationHelper = object : LocationHelper() {
                override fun onLocation(location: BDLocation?) {
                    if (location != null) {
                        center = LatLng(location.latitude, location.longitude)
                        nearbyAdapter.loadData()
                    } else {
                        Toast.makeText(context, "定位失败", Toast.LENGTH_SHORT).show()
                    }
                }

                override fun onPermissionDenied() {
                    Toast.makeText(context, "未获得定位权限", Toast.LENGTH_SHORT).show()
                }
            }
        }

        return locationHelper!!
    }

    private fun initMapListener() {
        // Only the finish callback acts, so a drag or zoom causes one reload once the camera
        // stops, not one on every intermediate change.
        baiduMap!!.setOnMapStatusChangeListener(object : BaiduMap.OnMapStatusChangeListener {
            override fun onMapStatusChangeStart(status: MapStatus?, reason: Int) {

            }

            override fun onMapStatusChangeStart(status: MapStatus) {

            }

            override fun onMapStatusChangeFinish(status: MapStatus) {
                val target = status.target
                // Without a network, center is left unchanged, so the nearby list keeps describing
                // the previous position.
                if (NetworkUtil.isNetworkAvailable(context)) {
                    center = LatLng(target.latitude, target.longitude)
                    nearbyAdapter.loadData()
                } else {
                    Toast.makeText(context, "网络异常", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onMapStatusChange(status: MapStatus) {

            }
        })
    }

    /**
     * Hides the keyboard and runs onQueryTextChange again with queryText as that handler last
     * stored it; the query argument is not read.
     */
    override fun onQueryTextSubmit(query: String): Boolean {
        QrCodeHelper.hideKeyboard(searchView)
        onQueryTextChange(queryText)
        return true
    }

    /**
     * queryText has to be assigned before loadData, because searchAdapter.loadPage reads it.
     * Returning true marks the event as handled.
     */
    override fun onQueryTextChange(newText: String): Boolean {
        if (TextUtils.isEmpty(newText)) {
            searchListView!!.visibility = View.GONE
            queryText = ""
        } else {
            searchListView!!.visibility = View.VISIBLE
            queryText = newText
            searchAdapter.loadData()
        }

        return true
    }

    override fun onStart() {
        super.onStart()
        // started becomes true at the end of onStart, so 500 ms later the request runs only if
        // onStop has not cleared the flag in between.
        mapView!!.postDelayed({
            if (started) {
                locationHelper!!.requestLocation()
            }
        }, 500)

        // The listener is attached again on every onStart. Each tap restores the starting zoom and
        // asks for a fresh fix.
        locateButton!!.setOnClickListener {
            // 恢复默认缩放级别
            baiduMap!!.setMapStatus(zoomUpdate)

            locationHelper!!.requestLocation()
            started = true
        }

        started = true
    }

    /**
     * True between onStart and onStop; the delayed location request reads it.
     */
    private var started = false
    override fun onResume() {
        // MapView needs the host's lifecycle events passed on to it, here and in onPause and
        // onDestroy.
        mapView!!.onResume()
        super.onResume()
    }
    override fun onPause() {
        mapView!!.onPause()
        // The keyboard is hidden so it does not stay open while the fragment is paused.
        QrCodeHelper.hideKeyboard(searchView)
        super.onPause()
    }

    override fun onStop() {
        // Stops location updates while the fragment is stopped; the next onStart requests a new
        // fix.
        locationHelper!!.stopLocating()
        super.onStop()
        started = false
    }

    override fun onDestroy() {
        // Turns off the location layer, frees the geocoder, destroys the map view, and restores
        // the action bar hidden in onViewCreated.
        baiduMap!!.isMyLocationEnabled = false
        nearbyGeoCoder?.destroy()
        nearbyGeoCoder = null
        mapView!!.onDestroy()
        (activity as? BaseActivity)?.supportActionBar?.show()
        super.onDestroy()
    }

    /**
     * Runs a place search for queryText within a fixed city string. On a result, reversePoi from
     * the last reverse geocode is put first, so row 0, which shows the GPS icon, is the point
     * under the map center. A null result list is passed on to the adapter as null.
     */
    private val searchAdapter: BaseListAdapter<PoiInfo> = object : BaseListAdapter<PoiInfo>() {
        override fun loadPage(page: Int, callBack: (List<PoiInfo>?) -> Unit) {
            HsbApplication.instance.appHelper.searchPlaces(queryText, "广州", object : ResultCallback2<List<PoiInfo>>(){
                override fun onResult(error: String?, found: List<PoiInfo>?) {
                    val result = found?.toMutableList()
                    if (reversePoi != null && result != null) {
                        result.add(0, reversePoi!!)
                    }
                    callBack.invoke(result)
                }
            })
        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.logistics_poi_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, item: PoiInfo?, position: Int) {
            val ivGPS = holder.findView<ImageView>(R.id.ivGPS)
            val tvAddress = holder.findView<TextView>(R.id.tvAddress)
            val tvName = holder.findView<TextView>(R.id.tvName)
            // Only row 0 shows the GPS icon; name and address are bound the same way in both
            // branches.
            if (position == 0) {
                ivGPS.visibility = View.VISIBLE
                tvName.text = item!!.name
                tvAddress.text = item.address
            } else {
                ivGPS.visibility = View.GONE
                tvName.text = item!!.name
                tvAddress.text = item.address
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            val item = getItems()[position]

            selectPoi(item)
        }

        // Sets pendingPoi, moves the camera to the POI at zoom 18.5, then reloads nearbyAdapter,
        // whose next load lists this POI instead of reverse-geocoding center.
        fun selectPoi(poiInfo: PoiInfo) {
            pendingPoi = poiInfo
            searchListView!!.visibility = View.GONE
            val center = poiInfo.location
            val update = MapStatusUpdateFactory.newMapStatus(MapStatus.Builder().target(center).zoom(18.5f).build())
            baiduMap?.setMapStatus(update)
            nearbyAdapter.loadData()
        }
    }

    /**
     * Set by selectPoi, then read and cleared by the next nearbyAdapter load.
     */
    private var pendingPoi: PoiInfo? = null
    private var nearbyGeoCoder: GeoCoder? = null

    /**
     * Lists the point at center, or a POI handed over through pendingPoi. Choosing a row here ends
     * the picker with selectedPoi set.
     */
    val nearbyAdapter: BaseListAdapter<PoiInfo> = object : BaseListAdapter<PoiInfo>() {
        // One geocoder is shared by every load of this adapter until onDestroy releases it; the
        // next load after that makes a new one.
        private val geoCoder: GeoCoder?
            get() = nearbyGeoCoder ?: GeoCoder.newInstance().also { nearbyGeoCoder = it }

        override fun loadPage(page: Int, callBack: (List<PoiInfo>?) -> Unit) {
            // Handoff path: returns a single row, and builds selectedCity from city plus address,
            // with a missing part becoming empty, so the check in onItemClick has text to search.
            if (pendingPoi != null) {
                val poiList = arrayListOf<PoiInfo>()
                poiList.add(pendingPoi!!)
                selectedCity = "${pendingPoi!!.city ?: ""}${pendingPoi!!.address ?: ""}"
                pendingPoi = null
                callBack.invoke(poiList)
            } else {
                // A new listener is set on the shared geocoder for every load, tied to that load's
                // callBack.
                geoCoder!!.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
                    override fun onGetGeoCodeResult(result: GeoCodeResult) {

                    }

                    override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult) {
                        // On any other error code, neither selectedCity nor callBack is touched.
                        if (result.error == SearchResult.ERRORNO.NO_ERROR) {
                            selectedCity = result.address
                            val resultPois = result.poiList
                            if (resultPois != null && resultPois.size > 0) {
                                // Only the first POI is kept. It is also stored in reversePoi so
                                // searchAdapter can place it at the top of search results.
                                reversePoi = result.poiList.get(0)
                                val poiList = arrayListOf<PoiInfo>()
                                poiList.add(reversePoi!!)
                                callBack.invoke(poiList)
                            } else {
                                // With no POIs the adapter gets null, although selectedCity was
                                // already updated above.
                                callBack.invoke(null)
                            }
                        }
                    }

                })

                // center comes from a location fix or from the camera settling; the answer arrives
                // in the listener above.
                geoCoder!!.reverseGeoCode(ReverseGeoCodeOption().location(center))
            }

        }

        override fun createItemView(inflater: LayoutInflater, viewType: Int): View {
            return inflater.inflate(R.layout.logistics_poi_item, null)
        }

        override fun bindItemView(holder: ViewHolder<*>, item: PoiInfo?, position: Int) {
            val ivGPS = holder.findView<ImageView>(R.id.ivGPS)
            val tvAddress = holder.findView<TextView>(R.id.tvAddress)
            val tvName = holder.findView<TextView>(R.id.tvName)
            if (position == 0) {
                ivGPS.visibility = View.VISIBLE
                tvName.text = item!!.name
                tvAddress.text = item.address
            } else {
                ivGPS.visibility = View.GONE
                tvName.text = item!!.name
                tvAddress.text = item.address
            }
        }

        override fun onItemClick(view: View, position: Int) {
            super.onItemClick(view, position)
            val item = getItems()[position]

            // selectedCity must have been set by an earlier load, or the !! throws. The row is
            // accepted when selectedCity contains any of the eight city names. For example, an
            // address containing 深圳市 passes, while an address naming only another city shows the
            // toast and leaves selectedPoi unchanged.
            if (selectedCity!!.contains("广州市") || selectedCity!!.contains("佛山市") ||
                    selectedCity!!.contains("惠州市") || selectedCity!!.contains("东莞市") ||
                    selectedCity!!.contains("中山市") || selectedCity!!.contains("肇庆市") ||
                    selectedCity!!.contains("深圳市") || selectedCity!!.contains("江门市")) {
            } else {
                Toast.makeText(context, "所选地址不在配送范围内，请重新选择", Toast.LENGTH_SHORT).show()
                return
            }
            selectedPoi = item

            // Closes the picker after selectedPoi is set, so the caller can read it after
            // returning.
            BaseActivity.currentActivity.handleBackPress()
        }
    }

    /**
     * Set by the last nearby load: either the reverse-geocoded address or the city plus address of
     * a handed-over POI.
     */
    private var selectedCity: String? = null
    /**
     * The first POI of the last successful reverse geocode; the code shown here never clears it
     * once set.
     */
    private var reversePoi: PoiInfo? = null

    /**
     * The picker's result. Code outside can read it, but only nearbyAdapter's onItemClick writes
     * it.
     */
    var selectedPoi: PoiInfo? = null
        private set
}
