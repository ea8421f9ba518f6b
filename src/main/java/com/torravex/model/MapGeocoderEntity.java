/*
 * Wraps a geocoder result, whose nested LocationEntity carries the found point as latitude and
 * longitude doubles that stay 0.0 until set.
 */
package com.torravex.model;

/**
 * Result of a map geocoder lookup.
 */
public final class MapGeocoderEntity {
    public static final class LocationEntity {
        private double lat;
        private double lng;

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }
}
