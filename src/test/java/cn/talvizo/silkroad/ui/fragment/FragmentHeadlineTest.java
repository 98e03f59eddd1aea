/*
 * Hosts a headline feed fragment alone in a bare FragmentActivity, picked by a "position"
 * argument, and checks two feed behaviours. The bookmark feed at position -1 must list newer
 * bookmarks first, both on fresh screens and after pull-down refreshes. In a category feed, a
 * pull-up the user repeats while the older page loads must add that page only once.
 */
package cn.talvizo.silkroad.ui.fragment;

import static cn.talvizo.silkroad.ArticlesSupport.drag;
import static cn.talvizo.silkroad.ArticlesSupport.post;
import static cn.talvizo.silkroad.ArticlesSupport.rows;
import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.util.CategoryData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentHeadlineTest {

    /** The feed at a position of the picked categories (-1: the bookmarks) in a screen of its own. */
    private ListView open(int position) {
        // A new host per call, so each open starts with an empty screen of its own.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentHeadline feed = new FragmentHeadline();
        Bundle args = new Bundle();
        args.putInt("position", position);
        feed.setArguments(args);
        // commit is asynchronous, so the feed's view is awaited below before it is looked up.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commit();
        waitFor("the feed", () -> host.findViewById(R.id.lvHeadline) != null);
        return ((PullToRefreshListView) host.findViewById(R.id.lvHeadline)).getRefreshableView();
    }

    private static String docId(ListView list, int position) {
        // Positions count the header as 0, so 1 is the first article.
        return ((Article) list.getAdapter().getItem(position)).getDocId();
    }

    @Test
    public void newerBookmarksComeFirst() throws Exception {
        ArticlesSupport.freshRequestQueue();
        // The returned session is passed to every bookmark post as the signed-in user.
        String session = ArticlesSupport.signIn("collector");
        // d001 is bookmarked before d002, so d002 is the newer and is expected first, at position
        // 1.
        for (String docId : new String[] {"d001", "d002"}) {
            post("/frontdoor/api/bookmark/doc", new JSONObject().put("docId", docId), session);
        }
        ListView first = open(-1);
        waitFor("the bookmarks", () -> rows(first) == 2);
        assertEquals("d002", docId(first, 1));

        post("/frontdoor/api/bookmark/doc", new JSONObject().put("docId", "d003"), session);
        // A second, fresh screen should hold the two kept bookmarks with the new d003 ahead of
        // them.
        ListView again = open(-1);
        waitFor("the kept and the new bookmarks", () -> rows(again) == 3);
        assertEquals("d003", docId(again, 1));
        assertEquals("d002", docId(again, 2));

        // d004 is added after the screen has loaded, so only a refresh can bring it in.
        post("/frontdoor/api/bookmark/doc", new JSONObject().put("docId", "d004"), session);
        for (int i = 0; i < 2; i++) {
            // The refreshable list's parent is the pull-to-refresh view that takes the drag.
            PullToRefreshListView feed = (PullToRefreshListView) again.getParent();
            // A pull-down from near the top to near the bottom, repeated twice; each refresh is
            // awaited to its end before the next.
            ArticlesSupport.drag(feed, 5, feed.getHeight() - 5);
            waitFor("the refresh", () -> !feed.isRefreshing());
        }
        // Four rows after two refreshes means d004 was added once and not again by the second
        // refresh.
        assertEquals(4, rows(again));
        assertEquals("d004", docId(again, 1));
    }

    @Test
    public void olderPageIsAddedOnceThoughTheUserStopsAtTheEndAgainWhileItLoads() throws Exception {
        ArticlesSupport.freshRequestQueue();
        CategoryData.setDefaultCategoryData();
        ListView list = open(0);
        PullToRefreshListView feed = (PullToRefreshListView) list.getParent();
        waitFor("the newest ten", () -> rows(list) == 10 && feed.getHeight() > 0);
        drag(feed, feed.getHeight() - 5, -3000);
        drag(feed, 100, 130); // while the older ones load: a little back up,
        drag(feed, 130, 60); // and down to the end again
        // At least 14 rather than exactly 14 lets a doubled page end the wait too, so it then
        // fails at the assertion below instead of timing out here.
        waitFor("the older ones", () -> rows(list) >= 14);
        long settle = System.currentTimeMillis() + 2000; // time for a second answer to arrive
        waitFor("a while", () -> System.currentTimeMillis() > settle);
        // Fourteen is the ten newest plus the four older articles, added only once.
        assertEquals(14, rows(list));
    }
}
