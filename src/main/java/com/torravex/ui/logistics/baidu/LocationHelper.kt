/*
 * Gets one device location from the Baidu client after asking PermissionsManager for coarse and
 * fine location permission on the current activity. requestLocation reports through the
 * overridable onLocation and onPermissionDenied hooks by way of one shared listener. locate
 * reports to a ResultCallback2 through a new one-shot listener on each call, with a 12-second
 * timeout. Each listener unregisters itself and stops the client on its first delivery, so a
 * request produces a single result.
 */
package com.torravex.ui.logistics.baidu

import android.os.Handler
import android.os.Looper
import com.baidu.location.BDLocation
import com.baidu.location.BDLocationListener
import com.quasalix.core.android.PermissionsManager
import com.quasalix.core.ui.BaseActivity
import com.quasalix.core.util.ResultCallback2
import com.torravex.HsbApplication

open class LocationHelper {
    private var locationClient: LocationClientWrapper? = null
    private var lastLocation: BDLocation? = null

    /**
     * A null location or a server-error type counts as failure. Failure clears lastLocation, so
     * onLocation receives null.
     */
    private val locationListener = object : BDLocationListener {
        override fun onReceiveLocation(location: BDLocation?) {
            locationClient!!.unregisterListener(this)
            locationClient!!.stop()
            if (location != null && location.locType != BDLocation.TypeServerError) {
                lastLocation = location
            } else {
                lastLocation = null
            }

            this@LocationHelper.onLocation(lastLocation)
        }
    }


    private fun startClient() {
        // The client comes from HsbApplication.baiduLocationHelper and is kept for stopLocating.
        locationClient = HsbApplication.baiduLocationHelper
        locationClient!!.registerListener(locationListener)
        locationClient!!.start()
    }

    private fun requestPermission() {
        PermissionsManager.getInstance().requestPermissions(BaseActivity.currentActivity,
                arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"),
                object : PermissionsManager.PermissionCallback() {
                    override fun onPermissionGranted() {
                        startClient()
                    }

                    override fun onPermissionDenied(permission: String) {
                        this@LocationHelper.onPermissionDenied()
                    }
                })
    }

    /**
     * This hook does nothing by default and is meant to be overridden. It receives null when
     * locating failed.
     */
    open fun onLocation(location: BDLocation?) {

    }

    open fun onPermissionDenied() {

    }

    fun requestLocation() {
        this.requestPermission()
    }

    fun locate(callBack: ResultCallback2<BDLocation>) {
        requestPermissionAndLocate(callBack)
    }

    private fun requestPermissionAndLocate(callBack: ResultCallback2<BDLocation>) {
        PermissionsManager.getInstance().requestPermissions(BaseActivity.currentActivity,
                arrayOf("android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"),
                LocationPermissionCallback(callBack))
    }

    /**
     * Removes only locationListener. Listeners created by locate still end on their own, at a fix
     * or at the timeout.
     */
    fun stopLocating() {
        if (locationClient != null) {
            locationClient!!.unregisterListener(locationListener)
            locationClient!!.stop()
        }
    }

    inner class LocationPermissionCallback(private val callBack: ResultCallback2<BDLocation>) : PermissionsManager.PermissionCallback() {
        override fun onPermissionGranted() {
            OnceLocationListener().let {
                // Reuses a client set by an earlier request, otherwise takes the application's
                // one.
                if (locationClient == null) {
                    locationClient = HsbApplication.baiduLocationHelper
                }
                locationClient!!.registerListener(it)
                locationClient!!.start()

                // After 12000 ms on the main thread the timeout delivers null. If a fix already
                // arrived, locationReceived turns this into a no-op; otherwise the caller gets the
                // failure message.
                Handler(Looper.getMainLooper()).postDelayed(TimeoutRunnable(it), 12000)
            }
        }

        override fun onPermissionDenied(permission: String) {
            // A denial is reported as an error string with a null location.
            callBack.onResult("未获取定位权限", null)
        }

        inner class OnceLocationListener : BDLocationListener {
            /**
             * Whichever of the fix or the timeout arrives first reaches the callback; the other is
             * ignored.
             */
            private var locationReceived = false

            override fun onReceiveLocation(location: BDLocation?) {
                if (!locationReceived) {
                    locationReceived = true

                    if (locationClient != null) {
                        locationClient!!.unregisterListener(this)
                        locationClient!!.stop()
                    }

                    // A null location or a server-error type becomes an error message instead of a
                    // location.
                    if (location != null && location.locType != BDLocation.TypeServerError) {
                        callBack.onResult(null, location)
                    } else {
                        callBack.onResult("定位失败", null)
                    }
                }
            }
        }

        private inner class TimeoutRunnable(private val listener: OnceLocationListener) : Runnable {

            override fun run() {
                listener.onReceiveLocation(null)
            }
        }
    }
}
