/*
 * Stand-in for AMap's search services (com.amap.api.services.core), which are AMap's servers: a small working
 * replacement over the table of places in com.amap.api.StandIn. Only the members the app calls.
 */
package com.amap.api.services.core;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
