/*
 * Stand-in for the AMap map SDK (com.amap.api.maps.model), which no registry serves: only the members the app calls.
 */
package com.amap.api.maps.model;

public class Circle {
    private final CircleOptions options;

    public Circle(CircleOptions options) {
        this.options = options;
    }

}
