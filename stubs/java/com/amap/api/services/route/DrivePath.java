/*
 * Stand-in for AMap's route planning (com.amap.api.services.route), which is AMap's server: routes computed from the
 * distance between the two points (see RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.route;

public class DrivePath {
    private final float distance;
    private final long duration;

    DrivePath(float distance, long duration) {
        this.distance = distance;
        this.duration = duration;
    }

    /** Metres. */
    public float getDistance() {
        return distance;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }
}
