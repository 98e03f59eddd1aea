/*
 * Robolectric tests of MapActivity against the local back end. They cover the address card for a
 * tapped point, the details round trip that collects a point, keyword search with tips, and the
 * nearby hotels search. Each child screen is started for a result, built by the test, and its
 * result fed back through receiveResult. In the marker titles, the prefix "0&" is used for
 * collected points and "2&" for search results.
 */
package cn.talvizo.silkroad.map.ui;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.util.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    /**
     * Rebuilt before each test, after the shared map state has been reset.
     */
    private MapActivity map;

    @Before
    public void start() {
        MapTestSupport.reset();
        cn.talvizo.silkroad.TestSupport.backEnd();
        map = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The location fix is given only after setup, so the activity receives it as a location
        // update.
        MapTestSupport.fix(39.9087, 116.3975);
    }

    @Test
    public void locatesAndTellsTheAddressOfATappedPoint() {
        map.onLocationChanged((AMapLocation) null); // a first fix that failed; the next one is used
        MapView view = (MapView) map.findViewById(R.id.map);
        // The camera target has to come within 1e-6 degrees of the fix's latitude.
        waitFor("camera on the fix", () -> Math.abs(view.getMap().getCameraPosition().target.latitude - 39.9087) < 1e-6);
        // The tap lands 60 px right of the screen centre, away from the camera target.
        MapTestSupport.tap(view, view.getWidth() / 2f + 60, view.getHeight() / 2f);
        TextView name = (TextView) map.findViewById(R.id.tv_name);
        // The card appears once the tapped point's address has been looked up.
        waitFor("address card", () -> map.findViewById(R.id.ll_bottom_card).getVisibility() == View.VISIBLE);
        assertTrue(name.getText().toString(), name.getText().toString().startsWith("北京市东城区"));
        assertTrue(name.getText().toString().endsWith("附近"));

        // The point collected on its details screen: back on the map, my location is drawn again.
        map.findViewById(R.id.tv_detail).performClick();
        // The details screen is started for a result, and that Intent builds it here.
        Intent toDetail = shadowOf(map).getNextStartedActivityForResult().intent;
        MapDetailActivity detail = Robolectric.buildActivity(MapDetailActivity.class, toDetail).setup().get();
        ((ListView) detail.findViewById(R.id.lv_list)).getChildAt(0).findViewById(R.id.iv_collect).performClick();
        detail.findViewById(R.id.iv_title_back).performClick();
        // Delivers the details screen's result code and Intent to the map as if it had returned.
        shadowOf(map).receiveResult(toDetail, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        waitFor("the collected point", () -> MapTestSupport.titles(map, R.id.map).stream().anyMatch(t -> t != null && t.startsWith("0&")));
        // The check uses exact equality with the fix coordinates, so the location marker must sit
        // exactly on the fix.
        assertTrue(view.getMap().getMapScreenMarkers().stream().anyMatch(m -> m.getPosition().latitude == 39.9087 && m.getPosition().longitude == 116.3975));
    }

    @Test
    public void searchesAKeywordPickedFromTheTips() {
        map.findViewById(R.id.search).performClick();
        Intent toSearch = shadowOf(map).getNextStartedActivityForResult().intent;
        MapSearchActivity search = Robolectric.buildActivity(MapSearchActivity.class, toSearch).setup().get();
        ((EditText) search.findViewById(R.id.et_keyword)).setText("故宫");
        ListView tips = (ListView) search.findViewById(R.id.lv_auto_hint);
        waitFor("tips", () -> tips.getAdapter() != null && tips.getAdapter().getCount() > 0);
        shadowOf(tips).performItemClick(0);
        // The picked tip's name becomes the newest search history entry, at index 0.
        assertEquals("故宫博物院", SPUtil.getAllSearchHistory(search).get(0));
        shadowOf(map).receiveResult(toSearch, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        waitFor("result marker", () -> MapTestSupport.titles(map, R.id.map).contains("2&故宫博物院"));

        // The result's card shows its phone; a tapped point's card then has none.
        MapView view = (MapView) map.findViewById(R.id.map);
        // The first marker's position is projected to screen pixels, so the tap lands on it.
        android.graphics.Point p = view.getMap().getProjection().toScreenLocation(
                view.getMap().getMapScreenMarkers().get(0).getPosition());
        MapTestSupport.tap(view, p.x, p.y);
        TextView tel = (TextView) map.findViewById(R.id.tv_tel);
        assertEquals("010-85007421", tel.getText().toString());
        // Offsetting the tap by 100 px on each axis moves it off the marker onto an empty spot.
        MapTestSupport.tap(view, p.x + 100, p.y + 100);
        waitFor("tapped point's card", () -> ((TextView) map.findViewById(R.id.tv_name)).getText().toString().endsWith("附近"));
        // The phone text is cleared, not left over from the search result's card.
        assertEquals("", tel.getText().toString());
    }

    @Test
    public void findsHotelsNearby() {
        // The saved points are drawn once, when both downloads are done: before the search, not over it.
        waitFor("the saved points", () -> org.robolectric.util.ReflectionHelpers.getField(map, "recommendedPoints") != null);
        map.findViewById(R.id.near).performClick();
        Intent toNear = shadowOf(map).getNextStartedActivityForResult().intent;
        MapNearByActivity near = Robolectric.buildActivity(MapNearByActivity.class, toNear).setup().get();
        // Choosing hotels sets the result that is handed back to the map.
        near.findViewById(R.id.iv_hotel).performClick();
        shadowOf(map).receiveResult(toNear, shadowOf(near).getResultCode(), shadowOf(near).getResultIntent());
        waitFor("hotels", () -> MapTestSupport.titles(map, R.id.map).contains("2&北京饭店"));
        // Once the hotels are drawn, the map holds exactly two marker titles.
        assertEquals(2, MapTestSupport.titles(map, R.id.map).size());
    }
}
