/*
 * A Robolectric test puts a collected place straight into the local database, then loads it into
 * CollectMapsFragment inside a bare FragmentActivity. It checks that the list shows the place and
 * that tapping it opens MapActivity with the place drawn as a marker.
 */
package cn.talvizo.silkroad.map.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.ui.fragment.CollectMapsFragment;

@RunWith(RobolectricTestRunner.class)
public class CollectMapsFragmentTest {

    @Test
    public void listsCollectedPlacesAndShowsOneOnTheMap() {
        // Clears the map tests' shared state before the database is written.
        MapTestSupport.reset();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The row is inserted before the fragment exists, so the load reads it on its first pass.
        DatabaseManager.getInstance(host).insertMapCollectedPointItem(new MapCollectedPointItem(0, "北京饭店", "p9",
                "39.9096", "116.4103", 0, "", "1700000000000", "东城区东长安街33号", "010-65137766"));
        CollectMapsFragment fragment = new CollectMapsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the add at once, so the fragment's view exists before startLoadData is called.
        host.getSupportFragmentManager().executePendingTransactions();
        fragment.startLoadData();
        // Idling the main looper runs the work that the load posted.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        ListView list = (ListView) host.findViewById(R.id.lv_language);
        assertEquals("北京饭店", ((TextView) list.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        shadowOf(list).performItemClick(0);
        Intent toMap = shadowOf(host).getNextStartedActivity();
        MapActivity map = Robolectric.buildActivity(MapActivity.class, toMap).setup().get();
        // Marker titles join their fields with "&"; the expected one carries the place's name and
        // its stored id "p9".
        assertTrue(MapTestSupport.titles(map, R.id.map).toString(), MapTestSupport.titles(map, R.id.map).contains("0&北京饭店&1&p9"));
    }
}
