/*
 * Hosts the travel fragment for the first category and runs one feed through a load, a pull-up and
 * a pull-down. The feed shows ten newest rows, then four older ones added only once even when the
 * pull-up is repeated mid-load. A refresh from the top then adds no row that is already shown.
 */
package cn.talvizo.silkroad.ui.fragment;

import static cn.talvizo.silkroad.ArticlesSupport.drag;
import static cn.talvizo.silkroad.ArticlesSupport.rows;
import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.util.CategoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TravelFragmentTest {

    @Test
    public void loadsTheFeedOlderOnesAndRefreshesWithoutDuplicates() throws Exception {
        ArticlesSupport.freshRequestQueue();
        CategoryData.setDefaultCategoryData();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TravelFragment travel = new TravelFragment();
        Bundle args = new Bundle();
        args.putInt("position", 0);
        travel.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, travel).commit();
        // The transaction commits asynchronously, so the feed is awaited before it is looked up.
        waitFor("the travel feed", () -> host.findViewById(R.id.travel_list_view) != null);
        PullToRefreshListView feed = (PullToRefreshListView) host.findViewById(R.id.travel_list_view);
        ListView list = feed.getRefreshableView();
        waitFor("the newest ten", () -> rows(list) == 10 && feed.getHeight() > 0);
        // findViewById returns the first view with this id in the tree, taken here as the first
        // row's name.
        assertEquals("西安 游记", ((TextView) host.findViewById(R.id.travel_name_text)).getText().toString());

        drag(feed, feed.getHeight() - 5, -3000);
        drag(feed, 100, 130); // while they load: a little back up,
        drag(feed, 130, 60); // and down to the end again
        // Exactly 14: a page added twice would give more rows and never end this wait.
        waitFor("the older ones", () -> rows(list) == 14);

        drag(feed, 5, 3000); // back to the top
        // A pull-down from near the top to near the bottom; the list must be refreshing right
        // after it.
        drag(feed, 5, feed.getHeight() - 5);
        assertTrue(feed.isRefreshing());
        waitFor("the refresh", () -> !feed.isRefreshing());
        // The refresh keeps the count at 14, so it added no article that was already listed.
        assertEquals(14, rows(list));
    }
}
