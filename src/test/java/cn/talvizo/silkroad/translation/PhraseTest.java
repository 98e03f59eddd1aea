/*
 * Base for the phrase-book tests. Before each test it readies the test back end, drops the held
 * instances of four controller and manager classes, signs out, and has every media player report
 * into players. The helpers sign a user in, open the pack list, read rows and download a pack
 * through the UI. Each helper waits on the UI, because loading and downloads finish off the main
 * thread.
 */
package cn.talvizo.silkroad.translation;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.server.BackEnd;

/** What the phrase-book tests share: fresh singletons, a signed-in user, a downloaded pack. */
public abstract class PhraseTest {

    /**
     * Shadows of the media players made during the test, in order of creation; filled by the
     * create listener set in fresh.
     */
    protected final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void fresh() throws Exception {
        TestSupport.backEnd();
        // In each class, any field whose type is the class itself is set to null whatever its
        // name. A null target in set works for static fields.
        for (Class<?> c : new Class<?>[]{LanguageController.class, DatabaseManager.class,
                TranslateController.class, RequestManager.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == c) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
        // Signed out unless login runs.
        SilkRoadApplication.SESSION_ID = null;
        // Each data source reports a duration of 100 ms and no preparation delay, so playback can
        // run in the test.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(100, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** Signs a new user in, as the app holds it after login; returns the user id. */
    protected String login() throws Exception {
        BackEnd backEnd = TestSupport.backEnd();
        // nanoTime gives each call a new user id, so bookmarks of different logins do not mix.
        String user = "u" + System.nanoTime();
        backEnd.users.put(user, new JSONObject().put("name", user));
        SilkRoadApplication.SESSION_ID = backEnd.openSession(user);
        return user;
    }

    /**
     * Waits for more than one row, since the list fills after the packs load.
     */
    protected LanguageListActivity openList() {
        LanguageListActivity list = Robolectric.buildActivity(LanguageListActivity.class).setup().get();
        ListView lv = list.findViewById(R.id.lv_language);
        waitFor("the pack list", () -> lv.getChildCount() > 1);
        return list;
    }

    /**
     * getChildAt gives laid-out rows only, so position counts from the first row on screen.
     */
    protected View row(Activity activity, int position) {
        return ((ListView) activity.findViewById(R.id.lv_language)).getChildAt(position);
    }

    protected static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Downloads the pack of the row through the list and opens it: the pack's category screen. */
    protected LanguageSingleActivity downloadAndOpen(LanguageListActivity list, int position) {
        // The click on download_layout starts the download, and 已下载 in tv_state marks its end. The
        // row click then starts the category screen, which is built from that intent; the helper
        // waits for the first category cell.
        row(list, position).findViewById(R.id.download_layout).performClick();
        waitFor("the download", () -> text(row(list, position), R.id.tv_state).equals("已下载"));
        ListView lv = list.findViewById(R.id.lv_language);
        lv.performItemClick(row(list, position), position, 0);
        Intent intent = shadowOf(list).getNextStartedActivity();
        LanguageSingleActivity single = Robolectric.buildActivity(LanguageSingleActivity.class, intent).setup().get();
        GridView grid = single.findViewById(R.id.gv_language_single);
        waitFor("the categories", () -> grid.getChildCount() > 0);
        return single;
    }
}
