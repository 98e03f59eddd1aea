/*
 * Stand-in for AMap's search services (com.amap.api.services.core), which are AMap's servers: a small working
 * replacement over the table of places in com.amap.api.StandIn. Only the members the app calls.
 */
package com.amap.api.services.core;

public class LatLonPoint {
    private final double latitude, longitude;

    public LatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
