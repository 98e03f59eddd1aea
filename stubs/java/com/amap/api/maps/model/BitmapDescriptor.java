/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model), which no registry serves: only the members the app calls.
 */
package com.amap.api.maps.model;

public class BitmapDescriptor {
    public final int resId;

    BitmapDescriptor(int resId) {
        this.resId = resId;
    }
}
