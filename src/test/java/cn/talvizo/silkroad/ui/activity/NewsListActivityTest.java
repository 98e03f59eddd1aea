/*
 * Drives the news screen under Robolectric through the pull-to-refresh feed on the pager's first
 * page. Each test starts from a fresh request queue and the default category set, then builds the
 * activity. Feed tests wait for the first ten rows before any drag, because rows only appear once
 * the loads' answers are delivered. The last two tests work the pager's adapter directly, and walk
 * the category picker to check that its chosen order reaches the shared category data and the
 * pager.
 */
package cn.talvizo.silkroad.ui.activity;

import static cn.talvizo.silkroad.ArticlesSupport.drag;
import static cn.talvizo.silkroad.ArticlesSupport.rows;
import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.PagerCategory;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.ui.adapter.FragmentAdapter;
import cn.talvizo.silkroad.ui.fragment.FragmentHeadline;
import cn.talvizo.silkroad.util.CategoryData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsListActivityTest {

    /**
     * Rebuilt by openNews before every test, so each test gets its own screen.
     */
    private NewsListActivity news;

    @Before
    public void openNews() throws Exception {
        // Both resets come before the activity is built, so its setup works from them rather than
        // from what an earlier test left in the queue or the categories.
        ArticlesSupport.freshRequestQueue();
        CategoryData.setDefaultCategoryData();
        news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
    }

    /** The feed of the first page (游记). */
    private PullToRefreshListView firstFeed() {
        ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
        // The pager has no child views until its pages are attached and laid out, so the first
        // child is polled for instead of read at once.
        waitFor("the pages", () -> pager.getChildCount() > 0);
        return (PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.lvHeadline);
    }

    private Article row(ListView list, int position) {
        // Positions count the list's header as 0, so the first article is at 1 and, with fourteen
        // rows, the last is at 14, as the tests' indexes show.
        return (Article) list.getAdapter().getItem(position);
    }

    @Test
    public void opensAFeedAndLoadsOlderArticles() {
        PullToRefreshListView feed = firstFeed();
        ListView list = feed.getRefreshableView();
        waitFor("the newest ten", () -> rows(list) == 10);
        assertEquals("西安 游记", row(list, 1).getName());

        // A drag from just above the bottom edge to far above the top is a pull-up, which should
        // add the older page.
        drag(feed, feed.getHeight() - 5, -3000);
        // Fourteen rows means the ten newest plus four older articles.
        waitFor("the older ones", () -> rows(list) == 14);
        assertEquals("塔什干 游记", row(list, 14).getName());
    }

    @Test
    public void pullingDownAddsOnlyNewerArticles() {
        PullToRefreshListView feed = firstFeed();
        ListView list = feed.getRefreshableView();
        waitFor("the newest ten", () -> rows(list) == 10);

        // A drag from near the top to near the bottom is a pull-down refresh.
        drag(feed, 5, feed.getHeight() - 5);
        waitFor("the refresh", () -> !feed.isRefreshing());
        // The count stays at 10 after the refresh ends, so nothing already shown was added a
        // second time.
        assertEquals(10, rows(list));
        assertEquals("西安 游记", row(list, 1).getName());
    }

    @Test
    public void aRemovedPageGivesItsPlaceToTheNextCategory() {
        // The first feed must finish loading before its page is removed.
        waitFor("the newest ten", () -> rows(firstFeed().getRefreshableView()) == 10);
        ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
        FragmentAdapter pages = (FragmentAdapter) pager.getAdapter();
        // Removing the first category should move the next one to index 0, which the wait
        // recognises by its first row's name ending in 美食.
        pages.removePage(0);
        waitFor("the food feed", () -> {
            ListView list = ((PullToRefreshListView) pages.getFragment(0).getView().findViewById(R.id.lvHeadline)).getRefreshableView();
            return rows(list) > 0 && row(list, 1).getName().endsWith("美食");
        });

        // The fragment for index 3 is taken before the pager moves there; assertSame then checks
        // that showing that page keeps the same instance instead of making a new one.
        FragmentHeadline hotels = pages.getFragment(3);
        pager.setCurrentItem(3, false);
        assertSame(hotels, pages.getFragment(3));
        // Its view is only created once the pager shows the page.
        waitFor("its page", () -> hotels.getView() != null);
    }

    @Test
    public void picksAndOrdersTheCategories() {
        news.findViewById(R.id.iv_title_right).performClick();
        // The same intent both starts the picker below and, at the end, carries its result back to
        // the news screen.
        Intent pick = shadowOf(news).getNextStartedActivity();
        CateSelectActivity select = Robolectric.buildActivity(CateSelectActivity.class, pick).setup().get();
        ViewGroup grid = (ViewGroup) select.findViewById(R.id.gvCate);
        // The touch events below aim at tile positions, so the tiles must be laid out with a real
        // width first.
        waitFor("the tiles", () -> grid.getChildCount() == 4 && grid.getChildAt(1).getWidth() > 0);

        grid.getChildAt(1).findViewById(R.id.ivCateIcon).performClick(); // 购物 off
        // The first press of the sort button leaves only the chosen tiles in the grid, three of
        // the four.
        select.findViewById(R.id.btnSort).performClick();
        waitFor("the chosen tiles", () -> grid.getChildCount() == 3 && grid.getChildAt(1).getWidth() > 0);
        View from = grid.getChildAt(0), to = grid.getChildAt(1);
        long t = SystemClock.uptimeMillis();
        // A press on the first chosen tile and a release on the second half a second later is the
        // drag that reorders them; the assertion below pins the order this yields.
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from.getLeft() + 5, from.getTop() + 5, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, to.getLeft() + 5, to.getTop() + 5, 0));
        // The second press of the sort button ends sorting, and the back button then leaves the
        // picker.
        select.findViewById(R.id.btnSort).performClick();
        select.findViewById(R.id.select_back_btn_root).performClick();

        List<String> shown = new ArrayList<>();
        for (PagerCategory c : CategoryData.getSelectedDrawerListData()) {
            // Each entry joins a category's name with its id, so both the order and the ids are
            // checked in a single string.
            shown.add(c.getCatName() + c.getCatId());
        }
        assertEquals("[游记1, 景点4, 美食2, 酒店5]", shown.toString());
        // Even with a cancelled result handed back, the pager is expected to show the four picked
        // categories in the saved order.
        shadowOf(news).receiveResult(pick, Activity.RESULT_CANCELED, null);
        ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("景点", pager.getAdapter().getPageTitle(1));
    }
}
