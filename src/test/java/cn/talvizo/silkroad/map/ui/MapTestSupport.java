/*
 * Gives the map tests static helpers that act on the Robolectric application and on static fields
 * of app classes, and hold no state of their own. reset puts shared statics back to their
 * signed-out values, fix feeds a GPS location through the shadowed location service, tap sends a
 * touch to a view, and titles reads marker titles from a map view.
 */
package cn.talvizo.silkroad.map.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.map.tool.MapController;

/** What the map tests share: fresh singletons, a GPS fix, taps on the map and its marker titles. */
class MapTestSupport {

    /**
     * Nulls the named static fields by reflection, which throws if a field of that name no longer
     * exists. USER_ID goes back to the empty string while SESSION_ID goes back to null.
     */
    static void reset() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(MapController.class, "mController", null);
        MapActivity.endDownloadCollectedPoint = false;
        MapActivity.endDownloadRecommendedPoint = false;
        SilkRoadApplication.isLogin = false;
        SilkRoadApplication.SESSION_ID = null;
        SilkRoadApplication.USER_ID = "";
    }

    /**
     * The location carries the current wall time and elapsed-realtime nanos so it reads as a fresh
     * fix. The GPS provider is enabled before the location is simulated.
     */
    static void fix(double lat, double lon) {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(location);
    }

    /**
     * Sends one down and one up event at (x, y) in the view's own coordinates, with no move in
     * between; both events use 0 as down time and event time.
     */
    static void tap(View view, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * mapId must name a MapView in the activity, or the cast fails. Titles come in the order
     * getMapScreenMarkers returns the markers.
     */
    static List<String> titles(Activity activity, int mapId) {
        List<String> titles = new ArrayList<>();
        for (Marker m : ((MapView) activity.findViewById(mapId)).getMap().getMapScreenMarkers()) {
            titles.add(m.getTitle());
        }
        return titles;
    }
}
