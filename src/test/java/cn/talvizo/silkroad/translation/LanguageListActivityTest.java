/*
 * Drives the phrase-pack list screen against the test back end. The tests cover: downloading a
 * pack and opening its categories; resuming a half-written zip with an HTTP range request;
 * finishing when the zip is already whole; ending a download thread whose folder does not exist;
 * keeping categories set twice; and online translation with a bookmark, speech and a failure.
 * Setup, sign-in and the download helpers come from PhraseTest.
 */
package cn.talvizo.silkroad.translation;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.cache.ImageCache;
import cn.talvizo.silkroad.server.PhraseBook;
import cn.talvizo.silkroad.translation.model.LFirstModel;
import cn.talvizo.silkroad.translation.tool.DownloadTask;
import cn.talvizo.silkroad.translation.tool.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class LanguageListActivityTest extends PhraseTest {

    @Test
    public void downloadsAPackAndOpensItsCategories() {
        LanguageListActivity list = openList();
        assertEquals("英语", text(row(list, 0), R.id.language_lang_name));
        // downloadAndOpen waits until row 0 reads as downloaded, then opens its category grid,
        // which must show three categories.
        LanguageSingleActivity single = downloadAndOpen(list, 0);
        GridView grid = single.findViewById(R.id.gv_language_single);
        assertEquals(3, grid.getChildCount());
        assertEquals("问候", text(grid.getChildAt(0), R.id.tv_language_name));
        assertEquals("餐厅", text(grid.getChildAt(2), R.id.tv_language_name));
    }

    @Test
    public void pausedAndResumedDownloadGoesOnFromWhatItHas() throws Exception {
        LanguageListActivity list = openList();
        // half is the byte count already on disk. For a 1000-byte zip, 500 bytes are written, and
        // the resumed request must ask for bytes=500-999.
        byte[] zip = PhraseBook.zip("02");
        int half = zip.length / 2;
        File file = new File(FileUtils.getCachePath(RuntimeEnvironment.getApplication()), "02.zip");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(zip, 0, half);
        }
        // The number of ranges the back end saw before now, so the range asked for here sits at
        // index before.
        int before = PhraseBook.ranges.size();
        // The first click starts the download of pack 02 and the second stops it. The controller's
        // state for the pack must then be 2.
        row(list, 1).findViewById(R.id.download_layout).performClick();
        row(list, 1).findViewById(R.id.download_layout).performClick();
        assertEquals(2, (int) LanguageController.getInstance(list).getLanguageItem("02").getDownloadState());
        // Downloading again must continue from the half on disk. The file must end up equal to the
        // zip byte for byte, and pack 02 shows two categories.
        LanguageSingleActivity single = downloadAndOpen(list, 1);
        assertEquals("bytes=" + half + "-" + (zip.length - 1), PhraseBook.ranges.get(before));
        assertArrayEquals(zip, Files.readAllBytes(file.toPath()));
        assertEquals(2, ((GridView) single.findViewById(R.id.gv_language_single)).getChildCount());
    }

    @Test
    public void resumingAPackAlreadyWholeFinishes() throws Exception {
        LanguageListActivity list = openList();
        // The whole zip of pack 01 is on disk before the click. The download must still end as
        // downloaded and open three categories.
        Files.write(new File(FileUtils.getCachePath(list), "01.zip").toPath(), PhraseBook.zip("01"));
        assertEquals(3, ((GridView) downloadAndOpen(list, 0).findViewById(R.id.gv_language_single)).getChildCount());
    }

    @Test
    public void aFailedDownloadStopsPolling() throws Exception {
        // The missing folder is never created, so the task cannot write its file. join waits at
        // most 10 seconds, and the thread must have ended by then rather than poll on.
        File nowhere = new File(FileUtils.getCachePath(RuntimeEnvironment.getApplication()), "missing/01.zip");
        DownloadTask task = new DownloadTask("http://lang-api.example:8088/lang/01.zip", nowhere.getPath());
        task.start();
        task.join(10000);
        assertFalse(task.isAlive());
    }

    @Test
    public void categoriesSetAgainStayShownAndKept() {
        // The same list is passed twice, and the adapter must hold two items, not zero or four.
        ArrayList<LFirstModel> categories = new ArrayList<>(List.of(new LFirstModel(), new LFirstModel()));
        LanguageSingleAdapter adapter = new LanguageSingleAdapter(RuntimeEnvironment.getApplication());
        adapter.setData(categories);
        adapter.setData(categories);
        assertEquals(2, adapter.getCount());
    }

    @Test
    public void translatesBookmarksAndSpeaks() throws Exception {
        // A fresh signed-in user, so the bookmark lands in that user's entry of PhraseBook.online.
        String user = login();
        LanguageListActivity list = openList();
        list.findViewById(R.id.tv_title_extra).performClick();
        ((EditText) list.findViewById(R.id.tv_source)).setText("你好");
        list.findViewById(R.id.btnTranslate).performClick();
        TextView result = list.findViewById(R.id.tv_result);
        // The translation arrives off the main thread, so the test polls until the result reads
        // Hello.
        waitFor("the translation", () -> result.getText().toString().equals("Hello"));

        list.findViewById(R.id.btncollect).performClick();
        // The first stored bookmark of the user must hold the source text and the en target code.
        waitFor("the bookmark", () -> PhraseBook.online.containsKey(user) && !PhraseBook.online.get(user).isEmpty());
        JSONObject mark = PhraseBook.online.get(user).values().iterator().next();
        assertEquals("你好", mark.getString("srcPhrase"));
        assertEquals("en", mark.getString("destCode"));

        list.findViewById(R.id.iv_switch).performClick(); // the shown text stays English
        list.findViewById(R.id.btnSpeak).performClick();
        // A player exists once speech starts. Its source must be the mp3 in the audio folder named
        // by the disk hash of the code plus text, enHello, and that file must not be empty.
        waitFor("the speech", () -> !players.isEmpty());
        File sound = new File(FileUtils.getAudioDownloadPath(list), ImageCache.hashKeyForDisk("enHello") + ".mp3");
        assertEquals(DataSource.toDataSource(sound.getAbsolutePath()), players.get(0).getDataSource());
        assertTrue(sound.length() > 0);

        ((EditText) list.findViewById(R.id.tv_source)).setText("火星上的天气");
        list.findViewById(R.id.btnTranslate).performClick();
        waitFor("the failure", () -> "翻译失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
