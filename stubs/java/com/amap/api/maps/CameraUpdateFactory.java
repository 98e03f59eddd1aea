/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no registry serves: keeps markers,
 * camera and a Web-Mercator projection computed from the view size and zoom; only the members the
 * app calls.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate(map -> position);
    }

    /** Centres the bounds and takes the largest zoom that fits them inside the view less padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate(map -> {
            LatLng sw = bounds.southwest, ne = bounds.northeast;
            LatLng centre = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            double w = Math.max(1, map.width() - 2 * padding), h = Math.max(1, map.height() - 2 * padding);
            double dx = Math.abs(Projection.x(ne.longitude) - Projection.x(sw.longitude));
            double dy = Math.abs(Projection.y(sw.latitude) - Projection.y(ne.latitude));
            double zoom = Projection.MAX_ZOOM;
            while (zoom > Projection.MIN_ZOOM && (dx * Projection.scale(zoom) > w || dy * Projection.scale(zoom) > h)) {
                zoom--;
            }
            return new CameraPosition(centre, (float) zoom, 0, map.getCameraPosition().bearing);
        });
    }

    public static CameraUpdate zoomOut() {
        return new CameraUpdate(map -> {
            CameraPosition p = map.getCameraPosition();
            return new CameraPosition(p.target, Math.max(Projection.MIN_ZOOM, p.zoom - 1), p.tilt, p.bearing);
        });
    }
}
