/*
 * Tests start the manifest's launcher activity against the test back end and check the home list,
 * its clicks and the drawer. They also check two home adapters driven directly, and the home-page
 * cache kept in the account preferences. launch is also used by DrawerAccountTest. The caching
 * tests rely on homepage_day being written after a fetch. A second launch on the same day shows
 * cached articles at once. With homepage_day backdated and the server stopped, the cached list
 * still appears.
 */
package cn.talvizo.silkroad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.server.BackEnd;
import cn.talvizo.silkroad.ui.adapter.HomePageAdapter;
import cn.talvizo.silkroad.ui.adapter.HomePageListAdapter;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the Activity the manifest declares as the launcher. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the activity the manifest declares as launcher. Its
        // class is loaded by name, and asSubclass throws ClassCastException if it is not an
        // Activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void launcherShowsTheRecommendedArticlesAndTheDrawerOpens() throws Exception {
        TestSupport.backEnd();
        Activity activity = launch();
        ListView list = activity.findViewById(R.id.lvHome);
        TestSupport.waitFor("recommended articles", () -> list.getAdapter().getCount() > 1);
        // One header row plus four articles, so the first article sits at position 1.
        assertEquals(1 + 4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("巴黎", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("来源： 丝路游记", ((TextView) row.findViewById(R.id.tv_source)).getText().toString());

        // Clicking position 1 opens that article, passed as a Serializable extra.
        list.performItemClick(row, 1, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals("ti-1", ((Article) open.getSerializableExtra("article")).getDocId());

        activity.findViewById(R.id.tvMakePlan).performClick();
        Intent plan = shadowOf(activity).getNextStartedActivity();
        assertEquals("cn.talvizo.silkroad.keytoplan.ui.PlanActivity", plan.getComponent().getClassName());
        // The plan button passes its destinations as a string list inside the param Bundle.
        assertEquals("[法国]", plan.getBundleExtra("param").getStringArrayList("destination").toString());

        View drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(View.GONE, drawer.getVisibility());
        activity.findViewById(R.id.iv_title_left).performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals("点击登录", ((TextView) drawer.findViewById(R.id.tvUserName)).getText().toString());
        // A click on the open drawer closes it.
        drawer.performClick();
        assertEquals(View.GONE, drawer.getVisibility());
    }

    @Test
    public void homeHeaderWithoutAScrollListenerIgnoresTheRightTitleButton() {
        // With null as the second constructor argument, a click on the header's right title button
        // must start no activity.
        HomePageListAdapter adapter = new HomePageListAdapter(RuntimeEnvironment.getApplication(), null);
        adapter.getView(0, null, null).findViewById(R.id.tv_title_right).performClick();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aRecycledHomeRowBlanksWhatTheNextArticleLacks() throws Exception {
        HomePageAdapter adapter = new HomePageAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(new ArticleList(new JSONObject("{data:{docs:[{title:'巴黎',time:'1700000000000',"
                + "commentCount:'3',from:'丝路游记',price:'99'},{price:'120'}]}}")));
        View row = adapter.getView(1, null, null);
        // The row is reused for an article that has only a price. Fields the second article lacks
        // must be blanked instead of keeping the first article's text.
        adapter.getView(2, row, null);
        for (int id : new int[] {R.id.tv_home_title, R.id.tv_home_time, R.id.tv_home_cmt, R.id.tv_home_from}) {
            assertEquals("", ((TextView) row.findViewById(id)).getText().toString());
        }
        assertEquals("120", ((TextView) row.findViewById(R.id.tv_home_price)).getText().toString());
    }

    @Test
    public void aSecondStartTheSameDayShowsTheCachedArticles() throws Exception {
        TestSupport.backEnd();
        Activity first = launch();
        ListView firstList = first.findViewById(R.id.lvHome);
        // homepage_day in the account preferences marks that today's fetch was saved.
        TestSupport.waitFor("today's fetch saved", () -> first.getSharedPreferences("account", 0).contains("homepage_day"));

        ListView list = launch().findViewById(R.id.lvHome);
        // The second list is read without waiting, so its rows can only come from what the first
        // launch cached.
        assertEquals(firstList.getAdapter().getCount(), list.getAdapter().getCount());
        assertEquals(1 + 4, list.getAdapter().getCount());
    }

    @Test
    public void whenTheServerIsDownTheLastCachedArticlesAreShown() throws Exception {
        TestSupport.backEnd();
        Activity first = launch();
        TestSupport.waitFor("the fetch saved", () -> first.getSharedPreferences("account", 0).contains("homepage_day"));
        // Backdating homepage_day makes the cache count as old, so the next launch tries the
        // server.
        first.getSharedPreferences("account", 0).edit().putString("homepage_day", "20000101").commit();
        // The back end's server is kept in a system property keyed by BackEnd's class name.
        // Removing it and stopping the server makes that fetch fail.
        HttpServer server = (HttpServer) System.getProperties().remove(BackEnd.class.getName());
        server.stop(0);
        try {
            ListView list = launch().findViewById(R.id.lvHome);
            TestSupport.waitFor("the cached articles", () -> list.getAdapter().getCount() == 1 + 4);
        } finally {
            // Done in finally, so later tests get a back end again even if the wait fails.
            TestSupport.backEnd();
        }
    }
}
