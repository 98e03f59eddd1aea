/*
 * Checks the search screen. A query sent through the keyboard's search action fills the
 * pull-to-refresh result list, a tap on a match starts the article screen with the article as an
 * extra, and a query without matches empties the list and shows a toast. The second test starts a
 * pull-up before any query and expects that query's answer to end the refresh.
 */
package cn.talvizo.silkroad.ui.activity;

import static cn.talvizo.silkroad.ArticlesSupport.rows;
import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void searchesFromTheKeyboardAndOpensTheTappedArticle() throws Exception {
        ArticlesSupport.freshRequestQueue();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        EditText input = (EditText) search.findViewById(R.id.et_search);
        ListView list = ((PullToRefreshListView) search.findViewById(R.id.lv_search)).getRefreshableView();

        input.setText("敦煌");
        // Sending the search action to the field is what starts the query; setting the text alone
        // does not.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // More than two child views are awaited because the click below uses the child at index 2,
        // with the header at 0.
        waitFor("the matches", () -> rows(list) == 2 && list.getChildCount() > 2);
        list.performItemClick(list.getChildAt(2), 2, 0);
        // The article screen reads the tapped article from the serializable extra "article".
        Article opened = (Article) shadowOf(search).getNextStartedActivity().getSerializableExtra("article");
        assertEquals("酒店·敦煌山庄", opened.getTitle());

        input.setText("没有这个词");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A query without matches must clear the two earlier rows, not keep them.
        waitFor("no matches", () -> rows(list) == 0);
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPullUpBeforeSearchingEndsWithTheSearchsAnswer() throws Exception {
        ArticlesSupport.freshRequestQueue();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        PullToRefreshListView feed = (PullToRefreshListView) search.findViewById(R.id.lv_search);
        // The drag coordinates come from the list's height, so it must be laid out first.
        waitFor("the list laid out", () -> feed.getHeight() > 0);
        // From near the bottom to near the top: a pull-up, which leaves the list refreshing while
        // it waits for an answer.
        ArticlesSupport.drag(feed, feed.getHeight() - 5, 5);
        assertTrue(feed.isRefreshing());

        EditText input = (EditText) search.findViewById(R.id.et_search);
        input.setText("敦煌");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor("the matches", () -> rows(feed.getRefreshableView()) == 2);
        // The search's answer is expected to end the pull-up's refresh as well.
        assertFalse(feed.isRefreshing());
    }
}
