/*
 * Stand-in for AMap's route overlays (com.amap.api.maps.overlay), which no registry serves: a route is
 * drawn as its start and end markers, and zoomToSpan fits both in view.
 */
package com.amap.api.maps.overlay;

public class PoiOverlay {
}
