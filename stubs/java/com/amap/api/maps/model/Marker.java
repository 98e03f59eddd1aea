/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model), which no registry serves: only the members the app calls.
 */
package com.amap.api.maps.model;

import java.util.List;

/** A marker on the map; destroy() takes it off (again and again without harm). */
public class Marker {
    private final List<Marker> owner;
    private final MarkerOptions options;

    public Marker(List<Marker> owner, MarkerOptions options) {
        this.owner = owner;
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }

    public String getSnippet() {
        return options.snippet;
    }

    public LatLng getPosition() {
        return options.position;
    }

    public void setPosition(LatLng position) {
        options.position = position;
    }

    public void destroy() {
        owner.remove(this);
    }
}
