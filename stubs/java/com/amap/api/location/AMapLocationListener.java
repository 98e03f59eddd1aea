/*
 * Stand-in for AMap's location SDK (com.amap.api.location), which no registry serves: it hands on to
 * Android's LocationManager (GPS provider), so a run sets the place through the platform (in tests,
 * Robolectric's location shadow). Only the members the app calls.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
