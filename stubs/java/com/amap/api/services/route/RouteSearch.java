/*
 * Stand-in for AMap's route planning (com.amap.api.services.route), which is AMap's server: routes computed from the
 * distance between the two points (see RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.StandIn;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes from the straight distance d between the points: three bus paths (walk 400/650/900 m,
 * ride 1.25/1.4/1.55 d at 20 km/h plus 5 min a line; the second changes lines at the place nearest
 * the midpoint; lines named "N路(A-B)" after the places nearest their ends; none beyond 80 km), two
 * drive paths (1.3 and 1.45 d at 30 km/h) and one walk path (1.2 d at 1.2 m/s, none beyond 100 km).
 */
public class RouteSearch {
    public static int BusDefault = 0;
    private OnRouteSearchListener listener;

    /**
     * The context is ignored: routes are computed here, with no request to AMap's server.
     */
    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    private static double distance(FromAndTo ft) {
        return StandIn.distance(ft.from.getLatitude(), ft.from.getLongitude(), ft.to.getLatitude(), ft.to.getLongitude());
    }

    private static String near(double lat, double lon) {
        return StandIn.nearestPlace(lat, lon).name;
    }

    private static BusLineItem line(int number, double lat1, double lon1, double lat2, double lon2) {
        return new BusLineItem(number + "路(" + near(lat1, lon1) + "-" + near(lat2, lon2) + ")");
    }

    public void calculateBusRouteAsyn(BusRouteQuery query) {
        final FromAndTo ft = query.fromAndTo;
        double d = distance(ft);
        final List<BusPath> paths = new ArrayList<BusPath>();
        double lat1 = ft.from.getLatitude(), lon1 = ft.from.getLongitude();
        double lat2 = ft.to.getLatitude(), lon2 = ft.to.getLongitude();
        // Bus line numbers come from the coordinates rather than from real lines: base is 1 to
        // 300, and paths 0, 1 and 2 use line base, lines base+7 then base+31, and line base+26.
        int base = 1 + (int) (Math.abs(lat1 * 1000 + lon2 * 1000) % 300);
        for (int i = 0; i < 3 && d <= 80000; i++) {
            float walk = 400 + 250 * i;
            float ride = (float) (d * (1.25 + 0.15 * i));
            List<BusStep> steps = new ArrayList<BusStep>();
            if (i == 1) {
                double midLat = (lat1 + lat2) / 2, midLon = (lon1 + lon2) / 2;
                steps.add(new BusStep(line(base + 7, lat1, lon1, midLat, midLon)));
                steps.add(new BusStep(line(base + 31, midLat, midLon, lat2, lon2)));
            } else {
                steps.add(new BusStep(line(base + 13 * i, lat1, lon1, lat2, lon2)));
            }
            long seconds = (long) (walk / 1.2 + ride / (20 / 3.6) + 300 * steps.size());
            paths.add(new BusPath(walk, ride, seconds, steps));
        }
        StandIn.post(() -> listener.onBusRouteSearched(new BusRouteResult(paths, ft.from, ft.to), 0));
    }

    public void calculateDriveRouteAsyn(DriveRouteQuery query) {
        final FromAndTo ft = query.fromAndTo;
        double d = distance(ft);
        final List<DrivePath> paths = new ArrayList<DrivePath>();
        for (double factor : new double[] {1.3, 1.45}) {
            float metres = (float) (d * factor);
            paths.add(new DrivePath(metres, (long) (metres / (30 / 3.6))));
        }
        StandIn.post(() -> listener.onDriveRouteSearched(new DriveRouteResult(paths, ft.from, ft.to), 0));
    }

    public void calculateWalkRouteAsyn(WalkRouteQuery query) {
        final FromAndTo ft = query.fromAndTo;
        final List<WalkPath> paths = new ArrayList<WalkPath>();
        if (distance(ft) <= 100000) {
            paths.add(new WalkPath());
        }
        StandIn.post(() -> listener.onWalkRouteSearched(new WalkRouteResult(paths, ft.from, ft.to), 0));
    }

    public static class FromAndTo {
        final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class BusRouteQuery {
        final FromAndTo fromAndTo;

        /**
         * mode, city and nightFlag are ignored, whereas AMap's server plans the bus route by them.
         */
        public BusRouteQuery(FromAndTo fromAndTo, int mode, String city, int nightFlag) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;

        /**
         * mode, passedBy, avoidPolygons and avoidRoad are ignored, whereas AMap's server plans the
         * drive by them.
         */
        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int rCode);

        void onDriveRouteSearched(DriveRouteResult result, int rCode);

        void onWalkRouteSearched(WalkRouteResult result, int rCode);
    }
}
