/*
 * Exercises the article screen end to end against the test back end. An article is reached either
 * from the news feed or from the home screen's recommendations. From there the tests follow
 * comments, replies, pictures, bookmarks and sign-in through the screens each action starts. Each
 * screen is built from the intent the screen before it started, and results go back with
 * receiveResult so the earlier screen updates as it would on return. Counts read from the server
 * by direct posts confirm what the screens did.
 */
package cn.talvizo.silkroad.wxapi;

import static android.os.Looper.getMainLooper;
import static cn.talvizo.silkroad.ArticlesSupport.post;
import static cn.talvizo.silkroad.ArticlesSupport.rows;
import static cn.talvizo.silkroad.ArticlesSupport.signIn;
import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.OpinionList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.ui.activity.CollectActivity;
import cn.talvizo.silkroad.ui.activity.CommentActivity;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.ui.activity.LoginActivity;
import cn.talvizo.silkroad.ui.activity.MainActivity;
import cn.talvizo.silkroad.ui.activity.NewsListActivity;
import cn.talvizo.silkroad.ui.activity.OpinionActivity;
import cn.talvizo.silkroad.ui.adapter.OpinionAdapter;
import cn.talvizo.silkroad.util.CategoryData;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Before
    public void setUp() throws Exception {
        // Every test starts from a fresh request queue and the default categories, since
        // openFirstArticle reads the first category's feed.
        ArticlesSupport.freshRequestQueue();
        CategoryData.setDefaultCategoryData();
    }

    /** Opens the news, taps the first article of the first feed and shows it. */
    private WXEntryActivity openFirstArticle() {
        NewsListActivity news = Robolectric.buildActivity(NewsListActivity.class).setup().get();
        ViewPager pager = (ViewPager) news.findViewById(R.id.pager);
        waitFor("the pages", () -> pager.getChildCount() > 0);
        ListView list = ((PullToRefreshListView) pager.getChildAt(0).findViewById(R.id.lvHeadline)).getRefreshableView();
        // At least two child views are needed because the click uses child 1; child 0 is the
        // list's header.
        waitFor("the feed", () -> rows(list) == 10 && list.getChildCount() > 1);
        list.performItemClick(list.getChildAt(1), 1, 0);
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(news).getNextStartedActivity()).setup().get();
    }

    /** Starts the app and taps the home screen's first recommended article (巴黎三日漫步, ti-1). */
    private WXEntryActivity openHomeArticle() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = home.findViewById(R.id.lvHome);
        waitFor("recommended articles", () -> list.getAdapter().getCount() > 1);
        // A row view is built through the adapter for the click, so the home list need not have
        // laid out its rows yet.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 0);
        return Robolectric.buildActivity(WXEntryActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    /**
     * Holds the intent that writeComment last started, so a test can hand the comment screen's
     * result back to the article screen under that same intent.
     */
    private Intent commentIntent;

    /** Taps "comment" on the article and opens the comment screen with a text typed in. */
    private CommentActivity writeComment(WXEntryActivity detail, String docId, String text) {
        detail.findViewById(R.id.comment).performClick();
        // The intent is saved in commentIntent before the comment screen is built from it.
        Intent intent = commentIntent = shadowOf(detail).getNextStartedActivity();
        assertEquals(docId, intent.getStringExtra("doc_id"));
        CommentActivity comment = Robolectric.buildActivity(CommentActivity.class, intent).setup().get();
        ((EditText) comment.findViewById(R.id.comment_input)).setText(text);
        return comment;
    }

    private static int commentsOnServer() throws Exception {
        JSONObject found = post("/frontdoor/api/search", new JSONObject().put("content", "西安").put("from", 0).put("count", 1), "");
        // Reads the comment count of the first match for 西安, which the tests compare with the
        // comments sent on d001.
        return found.getJSONObject("data").getJSONArray("docs").getJSONObject(0).getInt("commentCount");
    }

    @Test
    public void opensAnArticleAndCommentsOnIt() throws Exception {
        signIn("traveller");
        // The count is read before anything is sent, so later checks compare against it.
        int before = commentsOnServer();
        WXEntryActivity detail = openFirstArticle();
        TextView count = (TextView) detail.findViewById(R.id.detail_comment_num);
        // The label shows the server's count followed by "评论".
        assertEquals(before + "评论", count.getText().toString());
        detail.findViewById(R.id.iv_header).performClick();
        ImageShowActivity pictures = Robolectric.buildActivity(ImageShowActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        // Tapping the header picture opens the picture viewer at the first of two pictures.
        assertEquals("1/2", ((TextView) pictures.findViewById(R.id.tv_title)).getText().toString());

        CommentActivity comment = writeComment(detail, "d001", "城墙值得一走");
        comment.findViewById(R.id.comment_send_btn).performClick();
        // The comment screen finishes once sending is done, which the test awaits before reading
        // the server again.
        waitFor("the comment sent", comment::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(comment).getResultCode());
        assertEquals(before + 1, commentsOnServer());

        // The article screen only raises its count and shows the toast when the comment screen's
        // OK result comes back under the saved intent.
        shadowOf(detail).receiveResult(commentIntent, Activity.RESULT_OK, null);
        assertEquals((before + 1) + "评论", count.getText().toString());
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

        CommentActivity onHome = writeComment(openHomeArticle(), "ti-1", "卢浮宫要早点去");
        onHome.findViewById(R.id.comment_send_btn).performClick();
        waitFor("the comment sent", onHome::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(onHome).getResultCode());
        JSONObject info = post("/frontdoor/api/travel/info", new JSONObject().put("category", "推荐")
                .put("keywords", new JSONArray().put(new JSONObject().put("name", "法国"))).put("count", 1), "");
        // The home article, found through the 推荐 category and the keyword 法国, should now carry
        // exactly one comment.
        assertEquals(1, info.getJSONObject("data").getJSONArray("docs").getJSONObject(0).getInt("commentCount"));
    }

    @Test
    public void sendsTheCommentOnceSignedIn() throws Exception {
        // Signed out, sending should start the login screen instead of posting.
        SilkRoadApplication.isLogin = false;
        int before = commentsOnServer();
        CommentActivity comment = writeComment(openFirstArticle(), "d001", "先登录再评论");
        comment.findViewById(R.id.comment_send_btn).performClick();
        Intent login = shadowOf(comment).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        signIn("late");
        // After signing in, the OK result from the login screen should make the comment screen
        // send the comment it was holding.
        shadowOf(comment).receiveResult(login, Activity.RESULT_OK, null);
        waitFor("the comment sent", comment::isFinishing);
        assertEquals(before + 1, commentsOnServer());
    }

    @Test
    public void anUnknownSessionOpensLogin() throws Exception {
        // A session the back end does not know, so the send fails on the server's answer rather
        // than at once.
        SilkRoadApplication.getApplication().onLogin("expired");
        CommentActivity comment = writeComment(openFirstArticle(), "d001", "会话已过期");
        comment.findViewById(R.id.comment_send_btn).performClick();
        // The login screen is only started once that answer arrives; peeking waits for it without
        // taking the intent away.
        waitFor("the login screen", () -> shadowOf(comment).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(comment).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loadsTheArticlesPicture() {
        ImageView picture = (ImageView) openFirstArticle().findViewById(R.id.iv_header);
        // the image loader hands its answers on after a short delay: let the clock run
        waitFor("the served picture", () -> {
            // Each poll moves the main looper's clock on by 100 ms, so delayed answers get
            // delivered while waiting.
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            // The served picture is 160 pixels wide, which tells it apart from any placeholder.
            return ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 160;
        });
    }

    @Test
    public void listsTheCommentsNewestFirst() throws Exception {
        signIn("reader");
        WXEntryActivity detail = openFirstArticle();
        CommentActivity comment = writeComment(detail, "d001", "钟楼的夜景很美");
        comment.findViewById(R.id.comment_send_btn).performClick();
        waitFor("the comment sent", comment::isFinishing);

        TextView count = (TextView) detail.findViewById(R.id.detail_comment_num);
        // The label is read before opening the comments; the article screen has not yet been told
        // about the comment just sent, so the label is one behind.
        String shown = count.getText().toString();
        count.performClick();
        Intent opened = shadowOf(detail).getNextStartedActivity();
        OpinionActivity opinions = Robolectric.buildActivity(OpinionActivity.class, opened).setup().get();
        ListView list = (ListView) opinions.findViewById(R.id.opinionLv);
        waitFor("the comments", () -> list.getChildCount() > 0);
        // Row 0 holds the newest comment, the one just sent, with its author's name.
        View first = list.getChildAt(0);
        assertEquals("钟楼的夜景很美", ((TextView) first.findViewById(R.id.comment_content)).getText().toString());
        assertEquals("reader", ((TextView) first.findViewById(R.id.nick_name)).getText().toString());
        first.findViewById(R.id.opinion_single_comment_reply).performClick();
        Intent reply = shadowOf(opinions).getNextStartedActivity();
        // A reply is sent as a comment on the same article, d001.
        assertEquals("d001", reply.getStringExtra("doc_id"));
        CommentActivity replied = Robolectric.buildActivity(CommentActivity.class, reply).setup().get();
        ((EditText) replied.findViewById(R.id.comment_input)).setText("同意");
        replied.findViewById(R.id.comment_send_btn).performClick();
        waitFor("the reply sent", replied::isFinishing);
        // Passing the reply screen's own result code and intent on makes the comment list reload,
        // now with the comment and its reply.
        shadowOf(opinions).receiveResult(reply, shadowOf(replied).getResultCode(), shadowOf(replied).getResultIntent());
        waitFor("the reply listed", () -> list.getAdapter().getCount() == 2);
        opinions.findViewById(R.id.opinion_back_btn_root).performClick();
        assertTrue(opinions.isFinishing());
        shadowOf(detail).receiveResult(opened, shadowOf(opinions).getResultCode(), shadowOf(opinions).getResultIntent());
        // Returning from the comments adds one to the number captured earlier; for example a label
        // of "3评论" becomes "4评论".
        assertEquals((Integer.parseInt(shown.replace("评论", "")) + 1) + "评论", count.getText().toString());
    }

    @Test
    public void aRecycledCommentRowBlanksAnEmptyNameAndText() throws Exception {
        OpinionAdapter adapter = new OpinionAdapter(RuntimeEnvironment.getApplication());
        adapter.setOpinionList(new OpinionList("{data:{comments:[{userName:'reader',text:'钟楼的夜景很美'},{}]}}"));
        // The first row view is built for the comment with a name and text, then reused for the
        // second comment, which has neither.
        View row = adapter.getView(0, null, null);
        adapter.getView(1, row, null);
        // The reused row must show empty fields, not the earlier comment's name and text.
        assertEquals("", ((TextView) row.findViewById(R.id.nick_name)).getText().toString());
        assertEquals("", ((TextView) row.findViewById(R.id.comment_content)).getText().toString());
    }

    @Test
    public void collectsTheArticleAndTakesItBack() throws Exception {
        SilkRoadApplication.isLogin = false;
        WXEntryActivity detail = openFirstArticle();
        ImageView collect = (ImageView) detail.findViewById(R.id.like);
        collect.performClick();
        // Signed out, the bookmark button starts the login screen.
        assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

        String session = signIn("collector");
        collect.performClick();
        waitFor("the bookmark", () -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        // On success the button shows the drawable for a collected article.
        assertEquals(R.drawable.activity_detail_collect_on, shadowOf(collect.getDrawable()).getCreatedFromResId());
        ImageView collectHome = (ImageView) openHomeArticle().findViewById(R.id.like);
        collectHome.performClick();
        waitFor("the home article's bookmark", () -> shadowOf(collectHome.getDrawable()).getCreatedFromResId() == R.drawable.activity_detail_collect_on);
        CollectActivity collected = Robolectric.buildActivity(CollectActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) collected.findViewById(R.id.lvHeadline)).getRefreshableView();
        // Both bookmarks are listed: the home article at position 1 ahead of the feed article at
        // 2, newer first.
        waitFor("the collected articles", () -> rows(list) == 2);
        assertEquals("巴黎", ((Article) list.getAdapter().getItem(1)).getName());
        assertEquals("西安 游记", ((Article) list.getAdapter().getItem(2)).getName());

        // A second tap on the same button takes the first bookmark back.
        collect.performClick();
        waitFor("the bookmark taken back", () -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
        JSONObject marks = post("/frontdoor/api/bookmark/doc", new JSONObject().put("update", "1").put("time", 0), session);
        // The server should now hold one bookmark, the home article's.
        assertEquals(1, marks.getJSONObject("data").getJSONArray("docs").length());
    }
}
