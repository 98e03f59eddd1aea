/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no registry serves: keeps markers,
 * camera and a Web-Mercator projection computed from the view size and zoom; only the members the
 * app calls.
 */
package com.amap.api.maps;

public class AMapException extends Exception {
    public AMapException(String message) {
        super(message);
    }
}
