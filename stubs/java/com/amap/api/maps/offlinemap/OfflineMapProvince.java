/*
 * Stand-in for AMap's offline maps (com.amap.api.maps.offlinemap), whose downloads come from AMap's
 * servers: a fixed table of provinces and cities (municipalities, Hong Kong, Macau and the country
 * overview each a one-city province) whose downloads advance over time on the main thread, one at
 * a time, and are kept in the app's preferences. Only the members the app calls.
 */
package com.amap.api.maps.offlinemap;

import java.util.ArrayList;

public class OfflineMapProvince {
    private String provinceName, url;
    private ArrayList<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
    private int state;

    public String getProvinceName() {
        return provinceName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public ArrayList<OfflineMapCity> getCityList() {
        return cityList;
    }

    public long getSize() {
        long size = 0;
        for (OfflineMapCity city : cityList) {
            size += city.getSize();
        }
        return size;
    }

    public int getState() {
        return state;
    }

    void setState(int state) {
        this.state = state;
    }

    public String getUrl() {
        return url;
    }

    void setUrl(String url) {
        this.url = url;
    }
}
