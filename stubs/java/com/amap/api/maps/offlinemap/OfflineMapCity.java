/*
 * Stand-in for AMap's offline maps (com.amap.api.maps.offlinemap), whose downloads come from AMap's
 * servers: a fixed table of provinces and cities (municipalities, Hong Kong, Macau and the country
 * overview each a one-city province) whose downloads advance over time on the main thread, one at
 * a time, and are kept in the app's preferences. Only the members the app calls.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {
    private String city, url;
    private long size;
    private int completeCode, state;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getcompleteCode() {
        return completeCode;
    }

    public void setCompleteCode(int completeCode) {
        this.completeCode = completeCode;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
