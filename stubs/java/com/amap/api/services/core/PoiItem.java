/*
 * Stand-in for AMap's search services (com.amap.api.services.core), which are AMap's servers: a small working
 * replacement over the table of places in com.amap.api.StandIn. Only the members the app calls.
 */
package com.amap.api.services.core;

public class PoiItem {
    private final LatLonPoint point;
    private final String title, snippet, tel, cityName;

    public PoiItem(LatLonPoint point, String title, String snippet, String tel, String cityName) {
        this.point = point;
        this.title = title;
        this.snippet = snippet;
        this.tel = tel;
        this.cityName = cityName;
    }

    public LatLonPoint getLatLonPoint() {
        return point;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public String getTel() {
        return tel;
    }

    public String getCityName() {
        return cityName;
    }
}
