/*
 * Stand-in for AMap's route planning (com.amap.api.services.route), which is AMap's server: routes computed from the
 * distance between the two points (see RouteSearch). Only the members the app calls.
 */
package com.amap.api.services.route;

/**
 * Empty here; AMap's WalkPath has distance, duration and steps.
 */
public class WalkPath {
    WalkPath() {
    }
}
