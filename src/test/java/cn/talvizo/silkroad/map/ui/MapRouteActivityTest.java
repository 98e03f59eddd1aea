package cn.talvizo.silkroad.map.ui;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.model.RouteParams;
import cn.talvizo.silkroad.util.SPUtil;

@RunWith(RobolectricTestRunner.class)
public class MapRouteActivityTest {

    @Test
    public void plansBusDriveAndWalkRoutesToAPickedPlace() {
        MapTestSupport.reset();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapRouteActivity.class)
                .putExtra("latitude", 39.9087).putExtra("longtitude", 116.3975);
        MapRouteActivity route = Robolectric.buildActivity(MapRouteActivity.class, intent).setup().get();
        route.findViewById(R.id.tv_end).performClick();
        Intent toSearch = shadowOf(route).getNextStartedActivityForResult().intent;
        shadowOf(route).receiveResult(toSearch, 103, new Intent().putExtra("keyword", "北京"));

        waitFor("choice of places", () -> ShadowDialog.getLatestDialog() != null);
        ListView places = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.ListView_nav_search_list_poi);
        assertEquals(3, places.getAdapter().getCount());
        shadowOf(places).performItemClick(1);
        assertEquals("北京站", ((TextView) route.findViewById(R.id.tv_end)).getText().toString());
        assertEquals("我的位置" + RouteParams.conn_flag + "北京站", SPUtil.getAllSearchPath(route).get(0));

        ListView routes = (ListView) route.findViewById(R.id.lv_auto_hint);
        waitFor("bus routes", () -> routes.getAdapter() != null && routes.getAdapter().getCount() == 3);
        View first = routes.getAdapter().getView(0, null, routes);
        assertTrue(((TextView) first.findViewById(R.id.tv_route)).getText().toString().contains("路"));

        route.findViewById(R.id.iv_driving).performClick();
        waitFor("drive routes", () -> routes.getAdapter().getCount() == 2
                && !routes.getAdapter().getClass().getSimpleName().startsWith("Bus"));
        route.findViewById(R.id.iv_walk).performClick();
        waitFor("walk route on the map", () -> route.findViewById(R.id.rl_map).getVisibility() == View.VISIBLE);
        assertEquals(2, MapTestSupport.titles(route, R.id.route_map).size());
    }
}
