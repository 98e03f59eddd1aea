/*
 * Stand-in for AMap's route overlays (com.amap.api.maps.overlay), which no registry serves: a route is
 * drawn as its start and end markers, and zoomToSpan fits both in view.
 */
package com.amap.api.maps.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;

public class BusRouteOverlay extends RouteOverlay {
    public BusRouteOverlay(Context context, AMap map, BusPath path, LatLonPoint start, LatLonPoint target) {
        super(map, start, target);
    }
}
