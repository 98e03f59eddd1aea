/*
 * Robolectric tests of MapRouteActivity cover picking an end from a choice dialog, planning bus,
 * drive and walk routes, scrolling the path history, and planning from a history entry. The end
 * field opens a search started for a result. The test answers it with result code 103 and a
 * keyword, which leads to a RouteSearchPoiDialog of places. Each planned path is saved to history
 * as start, RouteParams.conn_flag and end.
 */
package cn.talvizo.silkroad.map.ui;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.model.RouteParams;
import cn.talvizo.silkroad.map.tool.RouteSearchPoiDialog;
import cn.talvizo.silkroad.util.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class MapRouteActivityTest {

    @Test
    public void plansBusDriveAndWalkRoutesToAPickedPlace() {
        MapTestSupport.reset();
        // The start position is passed as extras, and the route from "my location" begins there.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapRouteActivity.class)
                .putExtra("latitude", 39.9087).putExtra("longtitude", 116.3975);
        MapRouteActivity route = Robolectric.buildActivity(MapRouteActivity.class, intent).setup().get();
        route.findViewById(R.id.tv_end).performClick();
        Intent toSearch = shadowOf(route).getNextStartedActivityForResult().intent;
        // Code 103 with a keyword is the answer the activity takes from its search screen.
        shadowOf(route).receiveResult(toSearch, 103, new Intent().putExtra("keyword", "北京"));

        // The choice dialog opens once the keyword lookup answers.
        waitFor("choice of places", () -> ShadowDialog.getLatestDialog() != null);
        ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView_nav_search_list_poi);
        assertEquals(3, places.getAdapter().getCount());
        // Index 1 of the three places is "北京站", which then fills the end field.
        shadowOf(places).performItemClick(1);
        assertEquals("北京站", ((TextView) route.findViewById(R.id.tv_end)).getText().toString());
        assertEquals("我的位置" + RouteParams.conn_flag + "北京站", SPUtil.getAllSearchPath(route).get(0));

        ListView routes = (ListView) route.findViewById(R.id.lv_auto_hint);
        // Bus is the mode first planned, and it answers three routes.
        waitFor("bus routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() == 3);
        View first = routes.getAdapter().getView(0, null, routes);
        // Each bus route row names its lines, whose text contains "路".
        assertTrue(((TextView) first.findViewById(R.id.tv_route)).getText().toString().contains("路"));

        route.findViewById(R.id.iv_driving).performClick();
        // The drive list is told apart from the bus list by its adapter class, whose simple name
        // does not start with "Bus".
        waitFor("drive routes", () -> routes.getAdapter().getCount() == 2
                && !routes.getAdapter().getClass().getSimpleName().startsWith("Bus"));
        route.findViewById(R.id.iv_walk).performClick();
        // A walk route is shown on the map view rather than as a list.
        waitFor("walk route on the map", () -> route.findViewById(R.id.rl_map).getVisibility() == View.VISIBLE);
        // Exactly two marker titles are drawn on the route map for the walk.
        assertEquals(2, MapTestSupport.titles(route, R.id.route_map).size());
    }

    @Test
    public void scrollsTheHistoryBackPastItsClearRow() {
        MapTestSupport.reset();
        // Thirty entries fill the history at indexes 0 to 29, so index 30 is the extra row after
        // them.
        for (int i = 0; i < 30; i++) {
            SPUtil.addSearchPath(RuntimeEnvironment.getApplication(), "我的位置" + RouteParams.conn_flag + "站" + i);
        }
        MapRouteActivity route = Robolectric.buildActivity(MapRouteActivity.class).setup().get();
        ListView history = (ListView) route.findViewById(R.id.lv_history);
        // Selecting index 30 scrolls to the row past the last entry, and idling the looper lays
        // the list out.
        history.setSelection(30);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Two scrolls of half the height each move the list back up by about one screen.
        history.scrollListBy(-history.getHeight() / 2);
        history.scrollListBy(-history.getHeight() / 2);
        TextView top = (TextView) history.getChildAt(0).findViewById(R.id.tx_map_search_item);
        // After the scrolls, the top row must be a history entry that begins with "我的位置".
        assertTrue(top.getText().toString().startsWith("我的位置"));
    }

    @Test
    public void plansFromWhatTheFieldsShow() {
        MapTestSupport.reset();
        // The entry added later is listed first, so row 0 is the palace path and row 1 is the one
        // from my location.
        SPUtil.addSearchPath(RuntimeEnvironment.getApplication(), "我的位置" + RouteParams.conn_flag + "北京站");
        SPUtil.addSearchPath(RuntimeEnvironment.getApplication(), "故宫博物院" + RouteParams.conn_flag + "北京站");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapRouteActivity.class)
                .putExtra("latitude", 39.9087).putExtra("longtitude", 116.3975);
        MapRouteActivity route = Robolectric.buildActivity(MapRouteActivity.class, intent).setup().get();
        // Walk mode is chosen first, so a picked history entry plans a walk that is shown on the
        // map.
        route.findViewById(R.id.iv_walk).performClick();
        ListView history = (ListView) route.findViewById(R.id.lv_history);
        View map = route.findViewById(R.id.rl_map);
        shadowOf(history).performItemClick(0);
        waitFor("route from the palace", () -> map.getVisibility() == View.VISIBLE);
        // Back leaves the map and returns to the fields and the history.
        route.findViewById(R.id.iv_title_back).performClick();

        // From my location again: the route starts where I am, not at the place searched before.
        shadowOf(history).performItemClick(1);
        waitFor("route from my location", () -> map.getVisibility() == View.VISIBLE);
        // The start marker, titled "起点", must sit at the latitude passed in the Intent, not at the
        // palace.
        assertTrue(((MapView) route.findViewById(R.id.route_map)).getMap().getMapScreenMarkers().stream()
                .anyMatch(m -> "起点".equals(m.getTitle()) && m.getPosition().latitude == 39.9087));

        // An end whose choice of places was closed is looked up again when searching.
        route.findViewById(R.id.tv_end).performClick();
        Intent toSearch = shadowOf(route).getNextStartedActivityForResult().intent;
        shadowOf(route).receiveResult(toSearch, 103, new Intent().putExtra("keyword", "北京"));
        waitFor("choice of ends", () -> ShadowDialog.getLatestDialog() instanceof RouteSearchPoiDialog);
        Dialog closed = ShadowDialog.getLatestDialog();
        // Closing the dialog leaves the end without a chosen place.
        closed.dismiss();
        route.findViewById(R.id.iv_title_back).performClick();
        // Searching again must open a new dialog instance, not reuse the closed one.
        route.findViewById(R.id.iv_search).performClick();
        waitFor("the choice again", () -> ShadowDialog.getLatestDialog() instanceof RouteSearchPoiDialog
                && ShadowDialog.getLatestDialog() != closed);
    }
}
