/*
 * Stand-in for AMap's search services (com.amap.api.services.geocoder), which are AMap's servers: a small working
 * replacement over the table of places in com.amap.api.StandIn. Only the members the app calls.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {
    private final String formatAddress, city, province;

    RegeocodeAddress(String formatAddress, String city, String province) {
        this.formatAddress = formatAddress;
        this.city = city;
        this.province = province;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }
}
