/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no registry serves: keeps markers,
 * camera and a Web-Mercator projection computed from the view size and zoom; only the members the
 * app calls.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.VisibleRegion;

/** Web-Mercator: the world is 256 * 2^zoom pixels wide; the camera target sits in the view's centre. */
public class Projection {
    static final float MIN_ZOOM = 3, MAX_ZOOM = 19;
    private final CameraPosition camera;
    private final int width, height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** World x in [0,1) at zoom 0 units. */
    static double x(double lon) {
        return (lon + 180) / 360;
    }

    static double y(double lat) {
        double s = Math.sin(Math.toRadians(lat));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    static double scale(double zoom) {
        return 256 * Math.pow(2, zoom);
    }

    public LatLng fromScreenLocation(Point p) {
        double s = scale(camera.zoom);
        double wx = x(camera.target.longitude) + (p.x - width / 2.0) / s;
        double wy = y(camera.target.latitude) + (p.y - height / 2.0) / s;
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * wy))));
        return new LatLng(lat, wx * 360 - 180);
    }

    public Point toScreenLocation(LatLng p) {
        // Bearing and tilt are ignored here, unlike AMap, whose projection follows a rotated or
        // tilted camera.
        double s = scale(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (x(p.longitude) - x(camera.target.longitude)) * s),
                (int) Math.round(height / 2.0 + (y(p.latitude) - y(camera.target.latitude)) * s));
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nw = fromScreenLocation(new Point(0, 0));
        LatLng se = fromScreenLocation(new Point(width, height));
        return new VisibleRegion(new LatLngBounds(new LatLng(se.latitude, nw.longitude),
                new LatLng(nw.latitude, se.longitude)));
    }
}
