/*
 * Stand-in for AMap's route overlays (com.amap.api.maps.overlay), which no registry serves: a route is
 * drawn as its start and end markers, and zoomToSpan fits both in view.
 */
package com.amap.api.maps.overlay;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RouteOverlay {
    private final AMap map;
    private final LatLng start, target;
    private final List<Marker> markers = new ArrayList<Marker>();

    RouteOverlay(AMap map, LatLonPoint start, LatLonPoint target) {
        this.map = map;
        this.start = new LatLng(start.getLatitude(), start.getLongitude());
        this.target = new LatLng(target.getLatitude(), target.getLongitude());
    }

    public void removeFromMap() {
        for (Marker m : markers) {
            m.destroy();
        }
        markers.clear();
    }

    public void addToMap() {
        markers.add(map.addMarker(new MarkerOptions().title("起点").position(start)));
        markers.add(map.addMarker(new MarkerOptions().title("终点").position(target)));
    }

    public void zoomToSpan() {
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                new LatLngBounds.Builder().include(start).include(target).build(), 50));
    }
}
