/*
 * Stand-in for the Baidu location SDK's LocationClient (not served by Maven Central): no device is
 * located. The position is the one the app's manifest meta-data "StandInLatitude" and
 * "StandInLongitude" give (Guangzhou, 23.129 113.264, without them); each start() delivers it once,
 * on the main looper, to the listeners registered then.
 */
package com.baidu.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private static final double DEFAULT_LATITUDE = 23.129;
    private static final double DEFAULT_LONGITUDE = 113.264;
    /** The SDK's code for a GPS fix. */
    private static final int TYPE_GPS_LOCATION = 61;

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!started) return;
                BDLocation location = new BDLocation(setting("StandInLatitude", DEFAULT_LATITUDE),
                        setting("StandInLongitude", DEFAULT_LONGITUDE), TYPE_GPS_LOCATION);
                // A listener may unregister itself or stop the client while being told.
                for (BDLocationListener listener : new ArrayList<>(listeners)) {
                    if (listeners.contains(listener)) listener.onReceiveLocation(location);
                }
            }
        });
    }

    public void stop() {
        started = false;
    }

    /** A manifest meta-data value (read as a number or text), or the default without one. */
    private double setting(String name, double defaultValue) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Object value = metaData != null ? metaData.get(name) : null;
            // Android keeps a numeric value as a Float: its text gives the number as written.
            return value != null ? Double.parseDouble(String.valueOf(value).trim()) : defaultValue;
        } catch (PackageManager.NameNotFoundException | NumberFormatException e) {
            return defaultValue;
        }
    }
}
