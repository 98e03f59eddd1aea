/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model), which no registry serves: only the members the app calls.
 */
package com.amap.api.maps.model;

import java.util.ArrayList;

public class MarkerOptions {
    String title;
    String snippet;
    LatLng position;
    ArrayList<BitmapDescriptor> icons = new ArrayList<BitmapDescriptor>();

    /**
     * Ignored in this stub; in AMap the anchor sets which point of the icon sits on the position.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions snippet(String snippet) {
        this.snippet = snippet;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        icons.clear();
        icons.add(icon);
        return this;
    }

    public MarkerOptions icons(ArrayList<BitmapDescriptor> icons) {
        this.icons = new ArrayList<BitmapDescriptor>(icons);
        return this;
    }

    /**
     * Ignored in this stub, unlike AMap.
     */
    public MarkerOptions period(int period) {
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
