/*
 * Stand-in for AMap's route planning (com.amap.api.services.route), which is AMap's server: routes computed from the
 * distance between the two points (see RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.route;

import java.util.List;

public class BusPath {
    private final float walkDistance, busDistance;
    private final long duration;
    private final List<BusStep> steps;

    BusPath(float walkDistance, float busDistance, long duration, List<BusStep> steps) {
        this.walkDistance = walkDistance;
        this.busDistance = busDistance;
        this.duration = duration;
        this.steps = steps;
    }

    public float getWalkDistance() {
        return walkDistance;
    }

    public float getBusDistance() {
        return busDistance;
    }

    /** Seconds. */
    public long getDuration() {
        return duration;
    }

    public List<BusStep> getSteps() {
        return steps;
    }
}
