/* Stand-in for the Baidu trace SDK's TraceLocation (not served by Maven Central): one located point. */
package com.baidu.trace.model;

public class TraceLocation {
    private int status;
    private String message;
    private double latitude;
    private double longitude;
    private CoordType coordType = CoordType.bd09ll;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public CoordType getCoordType() {
        return coordType;
    }

    public void setCoordType(CoordType coordType) {
        this.coordType = coordType;
    }
}
