package cn.talvizo.silkroad.map.ui;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.offlinemap.OfflineMapManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.ui.fragment.DownloadMapsFragment;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

    /**
     * The row must hold a TextView with this id.
     */
    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsACityAndListsItAsDownloaded() {
        OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) offline.findViewById(R.id.offline_map_list);
        // Group 0 is 陕西省, and its second child is 西安市.
        ExpandableListAdapter provinces = list.getExpandableListAdapter();
        assertEquals("陕西省", provinces.getGroup(0));
        assertEquals("西安市", text(provinces.getChildView(0, 1, false, null, list), R.id.city_name));

        // The list is not expanded, so flat row 1 is the top-level 北京市 entry, and clicking
        // position 1 starts its download.
        assertEquals("北京市", text(list.getChildAt(1), R.id.city_name));
        list.performItemClick(list.getChildAt(1), 1, 0);
        // The row reads done at the end of unzipping; the manager ends the download a tick later.
        OfflineMapManager manager = new OfflineMapManager(offline, null);
        waitFor("download of 北京市", () -> text(list.getChildAt(1), R.id.city_size).equals("下载完毕")
                && manager.getItemByCityName("北京市").getState() == 4);

        // A bare host activity is enough to show the downloaded-maps tab.
        // executePendingTransactions makes the fragment's view exist before it is looked up.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadMapsFragment maps = new DownloadMapsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, maps).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ExpandableListView loaded = (ExpandableListView) host.findViewById(R.id.offline_map_list);
        ExpandableListAdapter groups = loaded.getExpandableListAdapter();
        // Only the city downloaded above is listed, so there is exactly one group.
        assertEquals(1, groups.getGroupCount());
        assertEquals("北京市", text(groups.getChildView(0, 0, true, null, loaded), R.id.tv_name));

        // The tab is left and entered again: its view is made anew, with the same groups.
        host.getSupportFragmentManager().beginTransaction().detach(maps).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        host.getSupportFragmentManager().beginTransaction().attach(maps).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ExpandableListView again = (ExpandableListView) host.findViewById(R.id.offline_map_list);
        assertEquals(1, again.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void cancelsAndPausesTheRightDownloads() {
        OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) offline.findViewById(R.id.offline_map_list);
        OfflineMapManager maps = new OfflineMapManager(offline, null);
        // Progress reported for a city goes to that city's row.
        offline.onDownload(0, 50, "天津市");
        assertEquals("50%", text(list.getChildAt(3), R.id.city_size));

        list.expandGroup(0);
        // Flat position of 西安市 once group 0 is open. It is clicked with a null view, and position
        // alone selects the city.
        int xian = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        list.performItemClick(null, xian, 0);
        waitFor("西安市 downloading", () -> maps.getItemByCityName("西安市").getcompleteCode() > 0);
        // A short list lays out fewer rows than there are cities at the top.
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getTop() + list.getChildAt(0).getHeight() * 2);
        list.performItemClick(null, 2, 0); // 上海市 waits
        list.performItemClick(null, 2, 0); // and is taken off the queue
        assertEquals(0, maps.getItemByCityName("西安市").getState());

        // Pausing leaves the wait before the next task to another thread.
        long pausing = System.currentTimeMillis();
        list.performItemClick(null, xian, 0);
        assertTrue(System.currentTimeMillis() - pausing < 1500); // the wait itself is 1.5 s
        list.performItemClick(null, 2, 0); // 上海市 runs
        list.performItemClick(null, xian, 0); // 西安市 waits
        list.performItemClick(null, xian, 0); // and is taken off the queue
        assertEquals(0, maps.getItemByCityName("上海市").getState());
        // Pauses downloads through the manager before the test ends.
        maps.pause();
    }
}
