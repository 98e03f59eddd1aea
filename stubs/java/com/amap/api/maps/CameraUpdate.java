/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no registry serves: keeps markers,
 * camera and a Web-Mercator projection computed from the view size and zoom; only the members the
 * app calls.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/** A change of camera, worked out against the map when it is applied. */
public class CameraUpdate {
    interface Change {
        CameraPosition apply(AMap map);
    }

    final Change change;

    CameraUpdate(Change change) {
        this.change = change;
    }
}
