/*
 * Checks that the first feed of FragmentPlan adds the next page exactly once, even when the user
 * reaches the end again while that page loads. The fragment sits in a bare FragmentActivity. The
 * test waits for a first page of ten rows, drags to the end, drags back a little, then waits for
 * Volley's queue to drain before counting rows.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import static cn.talvizo.silkroad.ArticlesSupport.rows;
import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.request.RequestManager;

import com.android.volley.RequestQueue;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class FragmentPlanTest {

    @Test
    public void scrollingToTheEndAgainWhileTheNextPageLoadsAddsItOnce() {
        TestSupport.backEnd();
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FragmentPlan plan = new FragmentPlan();
        Bundle args = new Bundle();
        args.putInt("position", 0);
        plan.setArguments(args);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, plan).commit();
        waitFor("the feed", () -> host.findViewById(R.id.lvHeadline) != null);
        // Rows are counted on the inner ListView, whose header and footer rows() leaves out.
        ListView list = ((PullToRefreshListView) host.findViewById(R.id.lvHeadline)).getRefreshableView();
        waitFor("the first page", () -> rows(list) == 10);

        // To the end, where the next page starts loading, and a little back while it loads.
        for (int i = 0; i < 5 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            // Each drag goes from 5 px above the bottom to 5 px from the top. At most five drags
            // are made, stopping once the last item, footer included, is visible.
            ArticlesSupport.drag(list, list.getHeight() - 5, 5);
        }
        // A short downward drag while the next page is still loading, as the test's own comment
        // describes.
        ArticlesSupport.drag(list, 5, 40);
        RequestQueue queue = RequestManager.getInstance(host).getRequestQueue();
        // mCurrentRequests is Volley's set of requests not yet finished; empty means every page
        // request has answered.
        waitFor("the answers", () -> ((Set<?>) ReflectionHelpers.getField(queue, "mCurrentRequests")).isEmpty());
        // Ten rows from the first page plus four from the next; adding that page twice would give
        // 18.
        assertEquals(14, rows(list));
    }
}
