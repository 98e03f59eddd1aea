/*
 * Stand-in for AMap's search services (com.amap.api.services.geocoder), which are AMap's servers: a small working
 * replacement over the table of places in com.amap.api.StandIn. Only the members the app calls.
 */
package com.amap.api.services.geocoder;

import android.content.Context;

import com.amap.api.StandIn;

/**
 * Reverse geocoding: the nearest city gives city and province (AMap leaves the city empty for a
 * municipality, whose name is the province's); the address is the nearest place's street when it
 * lies within the query's radius or 2 km, else the city alone.
 */
public class GeocodeSearch {
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(RegeocodeQuery query) {
        double lat = query.point.getLatitude(), lon = query.point.getLongitude();
        StandIn.City city = StandIn.nearestCity(lat, lon);
        StandIn.Place place = StandIn.nearestPlace(lat, lon);
        String address = city.province.equals(city.name) ? city.name : city.province + city.name;
        if (StandIn.distance(lat, lon, place.lat, place.lon) <= Math.max(query.radius, 2000)) {
            address += place.address;
        }
        final RegeocodeResult result = new RegeocodeResult(new RegeocodeAddress(address,
                city.province.equals(city.name) ? "" : city.name, city.province));
        StandIn.post(() -> {
            if (listener != null) {
                listener.onRegeocodeSearched(result, 0);
            }
        });
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }
}
