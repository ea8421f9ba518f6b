/*
 * Wraps location lookups for the app: a place search over HTTP, a reverse geocode through a
 * one-shot GeoCoder, province, city and market lists from the API, and the trace client's
 * real-time location. Each call answers asynchronously through a ResultCallback2, with either an
 * error message and null, or null and the data. The last good real-time fix is saved as a
 * "lat:lng" string in the "Track" preferences file, and getLastLocation reads it back, so
 * queryRealTimeLocation feeds what getLastLocation returns.
 */
package com.torravex.api

import android.content.Context
import android.text.TextUtils
import com.baidu.mapapi.model.LatLng
import com.baidu.mapapi.search.core.PoiInfo
import com.baidu.mapapi.search.geocode.GeoCodeResult
import com.baidu.mapapi.search.geocode.GeoCoder
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult
import com.baidu.trace.LBSTraceClient
import com.baidu.trace.api.entity.LocRequest
import com.baidu.trace.api.entity.OnEntityListener
import com.baidu.trace.model.TraceLocation
import com.quasalix.core.util.HttpManager
import com.quasalix.core.util.JsonResponseHandler
import com.quasalix.core.util.ResultCallback2
import com.quasalix.map.TrackMapHelper
import com.torravex.AppConfig
import com.torravex.HsbApplication
import com.torravex.model.BusinessCityEntity
import com.torravex.model.BusinessMarketEntity
import com.torravex.model.BusinessProvinceEntity
import com.torravex.ui.logistics.track.TrackMath
import com.loopj.android.http.RequestParams
import org.json.JSONObject

class MapLocationService(private val context: Context) {

    /**
     * Receives the place-search body as a String and builds the PoiInfo list itself.
     */
    class PoiSearchCallback(private val callBack: ResultCallback2<List<PoiInfo>>) : HttpManager.JsonResponseHandler<String>() {
        override fun onJsonSuccess(response: String?) {
            parseResults(response!!)
        }

        override fun onErrorMessage(message: String) {
            // Request errors are reported to the callback with a null list
            callBack.onResult(message, null)
        }

        /**
         * Keeps only the results that carry "address". For those, "name" and "location" with lat
         * and lng must also be present, or the whole call reports the exception message with a
         * null list. Example: three results, one without "address", give a list of two.
         */
        fun parseResults(body: String) {
            try {
                val list = ArrayList<PoiInfo>()

                val json = JSONObject(body)
                val results = json.getJSONArray("results")

                // The range 0..length()-1 is empty when "results" is empty, so an empty array
                // gives an empty list rather than an error.
                for (i in 0..results.length() - 1) {
                    val item = results.getJSONObject(i)
                    val poi = PoiInfo()
                    if (item.has("address")) {
                        poi.address = item.getString("address")
                        poi.name = item.getString("name")
                        val location = item.getJSONObject("location")
                        poi.location = LatLng(location.getDouble("lat"), location.getDouble("lng"))
                        list.add(poi)
                    }
                }

                callBack.onResult(null, list)
            } catch (e: Exception) {
                callBack.onResult(e.message, null)
            }
        }
    }

    /**
     * Adapts geocoder results to ResultCallback2. Only reverse results are reported; forward
     * results are ignored.
     */
    class ReverseGeoListener(private val callBack: ResultCallback2<ReverseGeoCodeResult>) : OnGetGeoCoderResultListener {
        override fun onGetGeoCodeResult(result: GeoCodeResult?) {

        }

        override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
            if (result != null) {
                callBack.onResult(null, result)
            } else {
                // A null result is reported with the fixed message "error".
                callBack.onResult("error", null)
            }
        }
    }

    fun searchPlaces(name: String, region: String, callBack: ResultCallback2<List<PoiInfo>>) {
        val params = RequestParams()
        params.put("query", name)
        params.put("region", region)
        params.put("output", "json")
        params.put("ak", AppConfig.instance.appSecret)
        HttpManager.getClient().get(AppConfig.instance.placeSearchUrl, params, PoiSearchCallback(callBack))
    }

    /**
     * Makes a new GeoCoder on each call. Its listener forwards to ReverseGeoListener first and
     * then destroys the coder, so the coder lives only until its reverse result arrives.
     */
    fun reverseGeocode(latitude: Double, longitude: Double, callBack: ResultCallback2<ReverseGeoCodeResult>) {
        val geoCoder = GeoCoder.newInstance()
        val listener = ReverseGeoListener(callBack)
        geoCoder.setOnGetGeoCodeResultListener(object : OnGetGeoCoderResultListener {
            override fun onGetGeoCodeResult(result: GeoCodeResult?) {
                listener.onGetGeoCodeResult(result)
            }

            override fun onGetReverseGeoCodeResult(result: ReverseGeoCodeResult?) {
                listener.onGetReverseGeoCodeResult(result)
                geoCoder.destroy()
            }
        })
        val option = ReverseGeoCodeOption().location(LatLng(latitude, longitude))
        geoCoder.reverseGeoCode(option)
    }

    /**
     * When bizzMarket is true this uses the business_province endpoint, otherwise province.
     * categoryId is sent as a string in both cases.
     */
    fun loadProvinces(bizzMarket: Boolean, categroyId: Int, callBack: ResultCallback2<List<BusinessProvinceEntity>>) {
        val params = RequestParams()
        params.put("categoryId", "" + categroyId)
        if (bizzMarket) {
            HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "business_province", params, JsonResponseHandler(callBack))
        } else {
            HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "province", params, JsonResponseHandler(callBack))
        }
    }

    /**
     * Follows the same endpoint choice as loadProvinces, with provinceId added as a string.
     */
    fun loadCities(bizzMarket: Boolean, categroyId: Int, province: Int, callBack: ResultCallback2<List<BusinessCityEntity>>) {
        val params = RequestParams()
        params.put("categoryId", "" + categroyId)
        params.put("provinceId", "" + province)
        if (bizzMarket) {
            HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "business_city", params, JsonResponseHandler(callBack))
        } else {
            HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "city", params, JsonResponseHandler(callBack))
        }
    }

    /**
     * A paged request: start and limit are passed through unchanged, and cityCode is sent as
     * "code".
     */
    fun loadMarkets(categroyId: Int, cityCode: String, start: Int, limit: Int, callBack: ResultCallback2<List<BusinessMarketEntity>>) {
        val params = RequestParams()
        params.put("categoryId", "" + categroyId)
        params.put("code", cityCode)
        params.put("start", start)
        params.put("limit", limit)
        HttpManager.getClient().get(AppConfig.instance.apiBaseUrl + "business_market", params, JsonResponseHandler(callBack))
    }

    /**
     * Returns the saved fix, or the built-in default coordinate when nothing is saved or the saved
     * point is near (0,0) according to TrackMath.bothNearZero.
     */
    fun getLastLocation(): LatLng {
        var latLng: LatLng = LatLng(23.123788, 113.290219)

        // Reads under PrefsManager's lock, so the read is serialised with any other code that
        // holds the same lock.
        val value = synchronized(PrefsManager.getInstance().getLock()) {
            val prefs = HsbApplication.instance.getSharedPreferences(traceName, Context.MODE_PRIVATE)
            val value = prefs.getString("lastLocation", "") as String
            value
        }

        if (!TextUtils.isEmpty(value)) {
            // The value has the form "lat:lng", as written by saveLastLocation. For example,
            // "30.5:114.3" gives latitude 30.5 and longitude 114.3.
            val coordinate = value.split(":")
            if (!TrackMath.bothNearZero(coordinate[0].toDouble(), coordinate[1].toDouble())) {
                latLng = LatLng(coordinate[0].toDouble(), coordinate[1].toDouble())
            }
        }

        return latLng
    }

    fun saveLastLocation(value: LatLng) {
        val stringValue = value.latitude.toString() + ":" + value.longitude.toString()
        PrefsManager.getInstance().savePreference(traceName, "lastLocation", stringValue)
    }


    /**
     * Asks the trace client for the current location. A non-zero status reports the location's
     * message. A near-zero point reports "isZeroPoint". Otherwise the point converted by
     * TrackMapHelper.toLatLng is saved when it is non-null and then passed to the callback.
     */
    fun queryRealTimeLocation(callBack: ResultCallback2<LatLng>) {
        traceClient?.queryRealTimeLoc(LocRequest(AppConfig.instance.versionCode), object : OnEntityListener() {
            override fun onReceiveLocation(location: TraceLocation?) {
                if (location!!.status != 0) {
                    callBack.onResult(location.message, null)
                } else {
                    if (TrackMath.bothNearZero(location.latitude, location.longitude)) {
                        callBack.onResult("isZeroPoint", null)
                    } else {
                        val coordinate = TrackMapHelper.toLatLng(location)
                        if (coordinate != null) {
                            saveLastLocation(coordinate)
                        }
                        callBack.onResult(null, coordinate)
                    }
                }
            }
        })
    }

    private val traceName = "Track"

    /**
     * Built from the constructor's context when the service is created.
     */
    val traceClient = LBSTraceClient(context)
}
