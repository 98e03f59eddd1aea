/*
 * Robolectric tests of collecting map points, with each test signed in as a fresh user on the
 * local back end. A point collected on MapDetailActivity is written to the local database first
 * and uploaded afterwards. Uncollecting removes the local row and restores it if the server
 * refuses. MapActivity uploads pending rows and draws both collected and recommended points. The
 * list saved is the server's store for the user, so the tests read what reached the server
 * directly from it.
 */
package cn.talvizo.silkroad.map.ui;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.map.model.MapPointItem;
import cn.talvizo.silkroad.server.BackEnd;
import cn.talvizo.silkroad.server.Maps;

@RunWith(RobolectricTestRunner.class)
public class MapDetailActivityTest {

    /**
     * The same list object is registered in Maps.positions, so anything the server adds or removes
     * shows here.
     */
    private List<JSONObject> saved;

    @Before
    public void signIn() {
        MapTestSupport.reset();
        BackEnd backEnd = TestSupport.backEnd();
        // nanoTime gives each test its own user, so saved positions do not carry over between
        // tests.
        String user = "map-user-" + System.nanoTime();
        backEnd.users.put(user, new JSONObject());
        // The session id and the login fields are set on SilkRoadApplication, where the screens
        // read them.
        SilkRoadApplication.SESSION_ID = backEnd.openSession(user);
        SilkRoadApplication.USER_ID = user;
        SilkRoadApplication.isLogin = true;
        saved = new ArrayList<>();
        Maps.positions.put(user, saved);
    }

    /**
     * Opens the details screen for one point, passed as a serializable under "curMapPointItem"
     * inside the "point" Bundle, with "北京市" as the search city.
     */
    private MapDetailActivity detail(MapPointItem item) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("curMapPointItem", item);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MapDetailActivity.class)
                .putExtra("point", bundle).putExtra("searchCity", "北京市");
        return Robolectric.buildActivity(MapDetailActivity.class, intent).setup().get();
    }

    @Test
    public void collectsAndUncollectsAPlace() {
        MapDetailActivity detail = detail(new MapPointItem(2, "北京饭店", "39.9096", "116.4103", "东城区东长安街33号", "010-65137766"));
        ListView list = (ListView) detail.findViewById(R.id.lv_list);
        // Collecting writes the local row at once; the upload follows asynchronously.
        list.getChildAt(0).findViewById(R.id.iv_collect).performClick();
        DatabaseManager db = DatabaseManager.getInstance(detail);
        assertEquals("北京饭店", db.getMapCollectedPointItems().get(0).getName());
        // A non-empty server id marks the upload as done.
        waitFor("uploaded", () -> !db.getMapCollectedPointItems().get(0).getServerId().isEmpty());
        assertEquals("北京饭店", saved.get(0).optString("title"));

        // The second click uncollects: the local row is gone at once, and the server delete
        // follows.
        list.getChildAt(0).findViewById(R.id.iv_collect).performClick();
        assertEquals(0, db.getMapCollectedPointItems().size());
        waitFor("deleted on the server", () -> saved.isEmpty());
        detail.findViewById(R.id.iv_title_back).performClick();
        // Back returns pointChange 1, which tells the map that its collected points changed.
        assertEquals(1, shadowOf(detail).getResultIntent().getIntExtra("pointChange", 0));
    }

    @Test
    public void keepsAPlaceTheServerCouldNotUncollect() {
        MapDetailActivity detail = detail(new MapPointItem(2, "北京饭店", "39.9096", "116.4103", "东城区东长安街33号", "010-65137766"));
        ListView list = (ListView) detail.findViewById(R.id.lv_list);
        list.getChildAt(0).findViewById(R.id.iv_collect).performClick();
        DatabaseManager db = DatabaseManager.getInstance(detail);
        waitFor("uploaded", () -> !db.getMapCollectedPointItems().get(0).getServerId().isEmpty());
        TestSupport.backEnd().sessions.remove(SilkRoadApplication.SESSION_ID); // the session ended on the server
        // With the session removed, the server refuses the delete.
        list.getChildAt(0).findViewById(R.id.iv_collect).performClick();
        // The local row comes back after the refused delete, so the point stays collected in both
        // places.
        waitFor("the place back in the local library", () -> db.getMapCollectedPointItems().size() == 1);
        assertEquals(1, saved.size());
    }

    @Test
    public void uploadsPendingPointsOnceWithTheirAddress() {
        DatabaseManager db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
        // Flag 1 and an empty server id make this a pending row that waits for upload.
        db.insertMapCollectedPointItem(new MapCollectedPointItem(0, "北京饭店", "", "39.9096", "116.4103", 1, "",
                "1700000000000", "东城区东长安街33号", "010-65137766"));
        // The server refuses a point without a title, so this one stays pending.
        db.insertMapCollectedPointItem(new MapCollectedPointItem(0, "", "", "39.9100", "116.4000", 1, "",
                "1700000000001", "", ""));
        // Two visits check that a row already uploaded is not sent again.
        for (int visit = 0; visit < 2; visit++) {
            // Each MapActivity setup starts the sync of pending points along with the downloads.
            Robolectric.buildActivity(MapActivity.class).setup();
            // Both downloads end here, so no answer of this map reaches the next test's.
            waitFor("sync", () -> MapActivity.endDownloadCollectedPoint && MapActivity.endDownloadRecommendedPoint);
        }
        // Only the untitled row stays pending.
        assertEquals(1, db.getUnUpLoadMapCollectedPointItems().size());
        // After two visits the server holds a single point, so the titled row was uploaded only
        // once.
        assertEquals(1, saved.size());
        assertEquals("东城区东长安街33号", saved.get(0).optString("address"));
    }

    @Test
    public void callsThePlace() {
        MapDetailActivity detail = detail(new MapPointItem(2, "北京饭店", "39.9096", "116.4103", "东城区东长安街33号", "010-65137766"));
        ListView list = (ListView) detail.findViewById(R.id.lv_list);
        // The second row of the detail list is the phone row.
        list.getChildAt(1).performClick();
        Intent call = shadowOf(detail).getNextStartedActivity();
        // The phone opens the dialer with a tel: URI and does not place a call.
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:010-65137766", call.getDataString());
    }

    @Test
    public void drawsCollectedAndRecommendedPointsInView() throws Exception {
        // Two points already on the server: the first lies near the fix, and the second lies about
        // 0.035 degrees of latitude further north.
        saved.add(new JSONObject().put("posId", "p1").put("title", "我的小馆").put("latitude", "39.9100")
                .put("longitude", "116.4000").put("markTime", 1700000000000L).put("address", "").put("tel", ""));
        saved.add(new JSONObject().put("posId", "p2").put("title", "后海酒吧").put("latitude", "39.9400")
                .put("longitude", "116.3900").put("markTime", 1600000000000L).put("address", "").put("tel", ""));
        MapActivity map = Robolectric.buildActivity(MapActivity.class).setup().get();
        MapTestSupport.fix(39.9050, 116.3975);
        // A title starting "1&" is a recommended point; here it carries id r3.
        waitFor("points", () -> MapTestSupport.titles(map, R.id.map).contains("1&前门大街&r3"));
        assertTrue(MapTestSupport.titles(map, R.id.map).toString(), MapTestSupport.titles(map, R.id.map).stream()
                .anyMatch(t -> t != null && t.startsWith("0&我的小馆&") && t.endsWith("&p1")));

        // Zoomed out, the points now in view are drawn too, after those already shown.
        AMap aMap = ((MapView) map.findViewById(R.id.map)).getMap();
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
        // Zooming out twice widens the view enough to take in the farther points.
        aMap.moveCamera(CameraUpdateFactory.zoomOut());
        // The wider view adds the other recommended points and the far collected point, while the
        // points drawn before remain.
        waitFor("points in the wider view", () -> MapTestSupport.titles(map, R.id.map).containsAll(
                java.util.Arrays.asList("1&南锣鼓巷&r1", "1&景山公园&r2"))
                && MapTestSupport.titles(map, R.id.map).stream().anyMatch(t -> t != null && t.startsWith("0&后海酒吧&")));
    }
}
