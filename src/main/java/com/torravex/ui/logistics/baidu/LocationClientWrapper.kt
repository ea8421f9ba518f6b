/*
 * Holds one Baidu LocationClient configured with a fixed option set and exposes listener
 * registration plus start and stop. The client is built once in init with the options from
 * locationOption. start and stop share a lock and check isStarted, so a repeated call neither
 * restarts nor re-stops the client. Listener registration and removal do not take the lock.
 */
package com.torravex.ui.logistics.baidu

import android.content.Context
import com.baidu.location.BDLocationListener
import com.baidu.location.LocationClient
import com.baidu.location.LocationClientOption

class LocationClientWrapper(locationContext: Context) {

    private var locationClient: LocationClient? = null
    private var clientOption: LocationClientOption? = null

    private val lock = Any()

    init {
        synchronized(lock = lock) {
            if (locationClient == null) {
                locationClient = LocationClient(locationContext)
                // Reading locationOption here builds the options and caches them before the client
                // uses them.
                locationClient!!.setLocOption(this.locationOption)
            }
        }
    }

    /**
     * Returns true only when a non-null listener was registered; a null listener is ignored and
     * gives false.
     */
    fun registerListener(listener: BDLocationListener?): Boolean {
        var isSuccess = false
        if (listener != null) {
            locationClient!!.registerLocationListener(listener)
            isSuccess = true
        }
        return isSuccess
    }

    fun unregisterListener(listener: BDLocationListener?) {
        if (listener != null) {
            locationClient!!.unRegisterLocationListener(listener)
        }
    }

    /**
     * Builds the options on the first read and keeps them in clientOption, so later reads return
     * that same object.
     */
    val locationOption: LocationClientOption
        get() {
            if (clientOption != null) {
                return clientOption!!
            }
            clientOption = LocationClientOption()
            clientOption!!.locationMode = LocationClientOption.LocationMode.
                    Hight_Accuracy
            clientOption!!.setCoorType("bd09ll")
            // Sets the interval between location requests to 20000 ms.
            clientOption!!.setScanSpan(20000)
            clientOption!!.setIsNeedAddress(true)
            clientOption!!.setIsNeedLocationDescribe(true)
            clientOption!!.setNeedDeviceDirect(false)
            clientOption!!.setLocationNotify(false)
            clientOption!!.setIgnoreKillProcess(true)
            clientOption!!.setIsNeedLocationDescribe(true)
            clientOption!!.setIsNeedLocationPoiList(true)
            clientOption!!.isIgnoreCacheException = false
            return clientOption!!
        }

    fun start() {
        synchronized(lock = lock) {
            // The isStarted check makes a second start a no-op.
            if (locationClient != null && !locationClient!!.isStarted) {
                locationClient!!.start()
            }
        }
    }

    fun stop() {
        synchronized(lock = lock) {
            if (locationClient != null && locationClient!!
                    .isStarted)
                locationClient!!.stop()
        }
    }
}
