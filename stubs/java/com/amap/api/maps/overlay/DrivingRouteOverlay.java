/*
 * Stand-in for AMap's route overlays (com.amap.api.maps.overlay), which no registry serves: a route is
 * drawn as its start and end markers, and zoomToSpan fits both in view.
 */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;

public class DrivingRouteOverlay extends RouteOverlay {
    public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint target) {
        super(map, start, target);
    }
}
