/*
 * Stand-in for the AMap map SDK (com.amap.api.maps), which no registry serves: keeps markers,
 * camera and a Web-Mercator projection computed from the view size and zoom; only the members the
 * app calls.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.StandIn;
import com.amap.api.maps.model.Marker;

/** The map view: a plain background with a dot per marker; a tap goes to the map's listeners. */
public class MapView extends View {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint();
    private boolean loaded;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMap getMap() {
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    /** The first resume loads the map. */
    public void onResume() {
        if (!loaded) {
            loaded = true;
            StandIn.post(map::loaded);
        }
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        map.destroyed();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only a finger lift counts as a tap here; unlike AMap's view, drags and pinches neither
        // pan nor zoom.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            map.tap((int) event.getX(), (int) event.getY());
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(235, 232, 222));
        Projection projection = map.getProjection();
        paint.setColor(Color.rgb(220, 60, 50));
        for (Marker marker : map.getMapScreenMarkers()) {
            if (marker.getPosition() != null) {
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.drawCircle(p.x, p.y, 8, paint);
            }
        }
    }
}
