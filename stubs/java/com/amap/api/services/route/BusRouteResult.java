/*
 * Stand-in for AMap's route planning (com.amap.api.services.route), which is AMap's server: routes computed from the
 * distance between the two points (see RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class BusRouteResult {
    private final List<BusPath> paths;
    private final LatLonPoint startPos, targetPos;

    BusRouteResult(List<BusPath> paths, LatLonPoint startPos, LatLonPoint targetPos) {
        this.paths = paths;
        this.startPos = startPos;
        this.targetPos = targetPos;
    }

    public List<BusPath> getPaths() {
        return paths;
    }

    public LatLonPoint getStartPos() {
        return startPos;
    }

    public LatLonPoint getTargetPos() {
        return targetPos;
    }
}
