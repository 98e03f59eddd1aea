/*
 * Stand-in for AMap's search services (com.amap.api.services.geocoder), which are AMap's servers: a small working
 * replacement over the table of places in com.amap.api.StandIn. Only the members the app calls.
 */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

public class RegeocodeQuery {
    final LatLonPoint point;
    final float radius;

    /**
     * The latLonType is ignored here, unlike AMap, which reads the point in that coordinate
     * system.
     */
    public RegeocodeQuery(LatLonPoint point, float radius, String latLonType) {
        this.point = point;
        this.radius = radius;
    }
}
