package cn.talvizo.silkroad.ui.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts the Activity the manifest declares as the launcher. */
    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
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
        assertEquals(1 + 4, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("巴黎", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        assertEquals("来源： 丝路游记", ((TextView) row.findViewById(R.id.tv_source)).getText().toString());

        View drawer = activity.findViewById(R.id.left_drawer);
        assertEquals(View.GONE, drawer.getVisibility());
        activity.findViewById(R.id.iv_title_left).performClick();
        assertEquals(View.VISIBLE, drawer.getVisibility());
        assertEquals("点击登录", ((TextView) drawer.findViewById(R.id.tvUserName)).getText().toString());
    }

    @Test
    public void aSecondStartTheSameDayShowsTheCachedArticles() throws Exception {
        TestSupport.backEnd();
        Activity first = launch();
        ListView firstList = first.findViewById(R.id.lvHome);
        TestSupport.waitFor("today's fetch saved", () -> first.getSharedPreferences("account", 0).contains("homepage_day"));

        ListView list = launch().findViewById(R.id.lvHome);
        assertEquals(firstList.getAdapter().getCount(), list.getAdapter().getCount());
        assertEquals(1 + 4, list.getAdapter().getCount());
    }
}
