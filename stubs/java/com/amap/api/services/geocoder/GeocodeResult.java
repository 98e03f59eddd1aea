/*
 * Stand-in for AMap's search services (com.amap.api.services.geocoder), which are AMap's servers: a small working
 * replacement over the table of places in com.amap.api.StandIn. Only the members the app calls.
 */
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
