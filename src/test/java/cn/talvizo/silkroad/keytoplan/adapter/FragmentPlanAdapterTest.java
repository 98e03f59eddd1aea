/*
 * Checks that a pull gesture on a PullToRefreshListView wired to the adapter's search puts the
 * list into its refreshing state. It also checks that the adapter ends that state itself once
 * search results arrive from the back end.
 */
package cn.talvizo.silkroad.keytoplan.adapter;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FragmentPlanAdapterTest {

    @Test
    public void aPulledSearchEndsTheRefreshWhenTheArticlesCome() {
        TestSupport.backEnd();
        Context context = RuntimeEnvironment.getApplication();
        PullToRefreshListView list = new PullToRefreshListView(context, null);
        // The adapter is handed the list, so the adapter, not the test, ends the refresh.
        FragmentPlanAdapter adapter = new FragmentPlanAdapter(context, null, list);
        list.setOnRefreshListener(() -> adapter.getSearchData("游记", true));
        // A slow drag of 495 pixels downward from near the top, with no fling, is the gesture that
        // fires the refresh listener.
        ArticlesSupport.drag(list, 5, 500);
        assertTrue(list.isRefreshing());
        waitFor("the refresh to end", () -> !list.isRefreshing());
        // A positive count shows the answer was bound, not just that the refresh flag cleared.
        assertTrue(adapter.getCount() > 0);
    }
}
