package cn.talvizo.silkroad.map.ui;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.ui.fragment.DownloadMapsFragment;

@RunWith(RobolectricTestRunner.class)
public class OfflineMapActivityTest {

    private static String text(android.view.View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void downloadsACityAndListsItAsDownloaded() {
        OfflineMapActivity offline = Robolectric.buildActivity(OfflineMapActivity.class).setup().get();
        ExpandableListView list = (ExpandableListView) offline.findViewById(R.id.offline_map_list);
        ExpandableListAdapter provinces = list.getExpandableListAdapter();
        assertEquals("陕西省", provinces.getGroup(0));
        assertEquals("西安市", text(provinces.getChildView(0, 1, false, null, list), R.id.city_name));

        assertEquals("北京市", text(list.getChildAt(1), R.id.city_name));
        list.performItemClick(list.getChildAt(1), 1, 0);
        waitFor("download of 北京市", () -> text(list.getChildAt(1), R.id.city_size).equals("下载完毕"));

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadMapsFragment maps = new DownloadMapsFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, maps).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        ExpandableListView loaded = (ExpandableListView) host.findViewById(R.id.offline_map_list);
        ExpandableListAdapter groups = loaded.getExpandableListAdapter();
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
}
