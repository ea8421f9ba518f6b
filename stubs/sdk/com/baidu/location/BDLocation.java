/* Stand-in for the Baidu location SDK's BDLocation (not served by Maven Central): one position fix. */
package com.baidu.location;

public class BDLocation {
    public static final int TypeServerError = 167;

    private final double latitude;
    private final double longitude;
    private final int locType;

    BDLocation(double latitude, double longitude, int locType) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getLocType() {
        return locType;
    }
}
