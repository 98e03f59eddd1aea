package cn.talvizo.silkroad.ui.fragment;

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

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FragmentHeadlineTest {

    /** The bookmark feed (position -1) in a screen of its own. */
    private ListView openBookmarks() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentHeadline bookmarks = new FragmentHeadline();
        Bundle args = new Bundle();
        args.putInt("position", -1);
        bookmarks.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, bookmarks).commit();
        waitFor("the bookmark feed", () -> host.findViewById(R.id.lvHeadline) != null);
        return ((PullToRefreshListView) host.findViewById(R.id.lvHeadline)).getRefreshableView();
    }

    private static String docId(ListView list, int position) {
        return ((Article) list.getAdapter().getItem(position)).getDocId();
    }

    @Test
    public void newerBookmarksComeFirst() throws Exception {
        ArticlesSupport.freshRequestQueue();
        String session = ArticlesSupport.signIn("collector");
        for (String docId : new String[] {"d001", "d002"}) {
            post("/frontdoor/api/bookmark/doc", new JSONObject().put("docId", docId), session);
        }
        ListView first = openBookmarks();
        waitFor("the bookmarks", () -> rows(first) == 2);
        assertEquals("d002", docId(first, 1));

        post("/frontdoor/api/bookmark/doc", new JSONObject().put("docId", "d003"), session);
        ListView again = openBookmarks();
        waitFor("the kept and the new bookmarks", () -> rows(again) == 3);
        assertEquals("d003", docId(again, 1));
        assertEquals("d002", docId(again, 2));

        post("/frontdoor/api/bookmark/doc", new JSONObject().put("docId", "d004"), session);
        for (int i = 0; i < 2; i++) {
            PullToRefreshListView feed = (PullToRefreshListView) again.getParent();
            ArticlesSupport.drag(feed, 5, feed.getHeight() - 5);
            waitFor("the refresh", () -> !feed.isRefreshing());
        }
        assertEquals(4, rows(again));
        assertEquals("d004", docId(again, 1));
    }
}
