/*
 * Hosts the route fragment for the first category alone in a bare FragmentActivity and checks that
 * its feed loads the ten newest articles, then four older ones after a pull-up.
 */
package cn.talvizo.silkroad.ui.fragment;

import static cn.talvizo.silkroad.ArticlesSupport.drag;
import static cn.talvizo.silkroad.ArticlesSupport.rows;
import static cn.talvizo.silkroad.TestSupport.waitFor;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.util.CategoryData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouteFragmentTest {

    @Test
    public void loadsTheFirstCategoryAndOlderArticles() throws Exception {
        // Both resets come before the fragment is added, so its first load starts from a fresh
        // queue and the default categories.
        ArticlesSupport.freshRequestQueue();
        CategoryData.setDefaultCategoryData();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RouteFragment route = new RouteFragment();
        Bundle args = new Bundle();
        // Position 0 picks the first of the default categories.
        args.putInt("position", 0);
        route.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, route).commit();
        // The transaction commits asynchronously, so the feed is awaited before it is looked up.
        waitFor("the route feed", () -> host.findViewById(R.id.route_list_view) != null);
        PullToRefreshListView feed = (PullToRefreshListView) host.findViewById(R.id.route_list_view);
        ListView list = feed.getRefreshableView();
        // A laid-out height is needed as well, since the drag below is placed from it.
        waitFor("the newest ten", () -> rows(list) == 10 && feed.getHeight() > 0);

        // From just above the bottom edge to far above the top: a pull-up for the older page.
        drag(feed, feed.getHeight() - 5, -3000);
        // Fourteen is the ten newest plus the four older articles.
        waitFor("the older ones", () -> rows(list) == 14);
    }
}
