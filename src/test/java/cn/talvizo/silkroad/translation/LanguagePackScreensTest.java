/*
 * Walks the screens reached from a downloaded pack: phrase detail with translation, audio and
 * bookmark; search within the pack; the bookmark tab, with packs and online bookmarks; and the
 * download tab deleting a pack. Each screen is built from the intent the one before it started,
 * and the tabs run in a bare FragmentActivity. Back end state is seeded and read through the
 * PhraseBook maps, keyed by user id.
 */
package cn.talvizo.silkroad.translation;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.server.PhraseBook;
import cn.talvizo.silkroad.translation.tool.FileUtils;
import cn.talvizo.silkroad.ui.fragment.CDBaseFragment;
import cn.talvizo.silkroad.ui.fragment.CollectLangFragment;
import cn.talvizo.silkroad.ui.fragment.DownloadLangFragment;

@RunWith(RobolectricTestRunner.class)
public class LanguagePackScreensTest extends PhraseTest {

    /**
     * Takes the next intent that from recorded as started and runs that activity through setup, so
     * a click must have started a screen first.
     */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /**
     * Expands only group 0 and waits until more than the group row is laid out, since the children
     * appear after loading.
     */
    private static ExpandableListView expanded(Activity activity, int id) {
        ExpandableListView lv = activity.findViewById(id);
        lv.expandGroup(0);
        waitFor("the rows", () -> lv.getChildCount() > 1);
        return lv;
    }

    /**
     * The commit runs at once so the fragment has a view. startLoadData is then called by hand,
     * and the list comes back before its data, so callers wait for rows.
     */
    private ListView tab(CDBaseFragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        host.getSupportFragmentManager().executePendingTransactions();
        fragment.startLoadData();
        return fragment.getView().findViewById(R.id.lv_language);
    }

    @Test
    public void phraseShowsItsTranslationPlaysAndIsBookmarked() throws Exception {
        String user = login();
        LanguageSingleActivity single = downloadAndOpen(openList(), 0);
        GridView grid = single.findViewById(R.id.gv_language_single);
        // Opens category 0 of pack 01. In the detail list, child 0 is the group header and child 1
        // its first phrase.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        LanguageDetailActivity detail = next(single, LanguageDetailActivity.class);
        ExpandableListView lv = expanded(detail, R.id.lv_language_detail);
        assertEquals("打招呼", text(lv.getChildAt(0), R.id.tv_language_type));
        assertEquals("你好", text(lv.getChildAt(1), R.id.tv_language_src));

        // Clicking the source text fills and shows the translation area, so the wait is on that
        // area's visibility.
        lv.getChildAt(1).findViewById(R.id.tv_language_src).performClick();
        waitFor("the translation", () -> lv.getChildAt(1).findViewById(R.id.ll_des_layout).getVisibility() == View.VISIBLE);
        assertEquals("Hello", text(lv.getChildAt(1), R.id.tv_language_des));
        // Playback uses the mp3 named by phrase id 0101001 in the pack's unzipped folder.
        lv.getChildAt(1).findViewById(R.id.iv_language_play).performClick();
        File sound = new File(FileUtils.getCacheUnzipPath(detail, "01"), "0101001.mp3");
        assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), players.get(0).getDataSource());

        // The bookmark is kept in PhraseBook.terms by user, then pack 01, then phrase id.
        lv.getChildAt(1).findViewById(R.id.iv_language_collect).performClick();
        waitFor("the bookmark", () -> PhraseBook.terms.containsKey(user)
                && PhraseBook.terms.get(user).get("01").containsKey("0101001"));
    }

    @Test
    public void searchFindsThePacksPhrases() {
        LanguageSingleActivity single = downloadAndOpen(openList(), 0);
        // The title's right button starts the search screen; typing 机场 must leave exactly one
        // result row, shown only once results exist.
        single.findViewById(R.id.iv_title_right).performClick();
        LanguageSearchActivity search = next(single, LanguageSearchActivity.class);
        ((EditText) search.findViewById(R.id.et_search)).setText("机场");
        ExpandableListView lv = search.findViewById(R.id.lv_language_search);
        waitFor("the results", () -> lv.getVisibility() == View.VISIBLE && lv.getChildCount() == 1);
        assertEquals("请带我去机场", ((TextView) lv.getChildAt(0)).getText().toString());
    }

    @Test
    public void collectTabListsBookmarkedPacksAndOnlineOnes() throws Exception {
        String user = login();
        downloadAndOpen(openList(), 0);
        // Seeds one pack bookmark, phrase 0101002, and one online bookmark, so the tab lists two
        // rows. marks is held by reference so its removal can be seen here.
        Map<String, String> marks = new LinkedHashMap<>();
        marks.put("0101002", "1700000000000");
        PhraseBook.terms.put(user, new HashMap<>(Map.of("01", marks)));
        PhraseBook.online.put(user, new LinkedHashMap<>(Map.of("a1", new JSONObject().put("_id", "a1")
                .put("srcPhrase", "谢谢").put("destPhrase", "Thank you").put("destCode", "en")
                .put("timestamp", "1700000000000"))));

        CollectLangFragment fragment = new CollectLangFragment();
        ListView list = tab(fragment);
        waitFor("the bookmarked packs", () -> list.getChildCount() == 2);
        // Row 0 shows the pack by its language name, and row 1 the online bookmark entry.
        assertEquals("英语", text(list.getChildAt(0), R.id.language_lang_name));
        assertEquals("在线翻译收藏", text(list.getChildAt(1), R.id.language_lang_name));

        list.performItemClick(list.getChildAt(0), 0, 0);
        LanguageCollectActivity phrases = next(fragment.getActivity(), LanguageCollectActivity.class);
        ExpandableListView lv = phrases.findViewById(R.id.lv_language_detail);
        // The seeded phrase shows as one group, 早上好. Clicking the bookmark icon on its expanded
        // child must take 0101002 out of marks.
        waitFor("the bookmarked phrases", () -> lv.getChildCount() == 1);
        assertEquals("早上好", ((TextView) lv.getChildAt(0)).getText().toString());
        expanded(phrases, R.id.lv_language_detail).getChildAt(1).findViewById(R.id.iv_language_collect).performClick();
        waitFor("the removal", () -> marks.isEmpty());

        // Row 1 opens the same activity for the online bookmarks, which must show the seeded 谢谢
        // entry.
        list.performItemClick(list.getChildAt(1), 1, 0);
        LanguageCollectActivity online = next(fragment.getActivity(), LanguageCollectActivity.class);
        ExpandableListView ol = online.findViewById(R.id.lv_language_detail);
        waitFor("the online bookmarks", () -> ol.getChildCount() == 1);
        assertEquals("谢谢", ((TextView) ol.getChildAt(0)).getText().toString());
    }

    @Test
    public void downloadTabDeletesAPack() {
        downloadAndOpen(openList(), 0);
        // The zip as the download stored it, which the deletion must remove.
        File zip = new File(FileUtils.getCachePath(RuntimeEnvironment.getApplication()), "01.zip");
        DownloadLangFragment fragment = new DownloadLangFragment();
        ListView list = tab(fragment);
        waitFor("the downloaded packs", () -> list.getChildCount() == 1);
        assertEquals("英语", text(list.getChildAt(0), R.id.language_lang_name));
        // Edit mode shows the edit icon on the row. Clicking it must delete the zip, empty the
        // list and leave pack 01 marked not downloaded in the controller.
        fragment.setEditMode(true);
        waitFor("edit mode", () -> list.getChildAt(0).findViewById(R.id.iv_edit).getVisibility() == View.VISIBLE);
        list.getChildAt(0).findViewById(R.id.iv_edit).performClick();
        waitFor("the deletion", () -> !zip.exists() && list.getChildCount() == 0);
        assertFalse(LanguageController.getInstance(fragment.getActivity()).getLanguageItem("01").getIsDownloaded());
    }
}
