/*
 * Exercises DatabaseManager against Robolectric's SQLite, writing Wi-Fi hotspots, collected map
 * points, language entries and articles and reading them back. Each test clears the singleton
 * first, so it opens a database in the current test's environment. The second test replays the
 * call order of one feed's refresh and checks that another feed's rows survive it.
 */
package cn.talvizo.silkroad.db;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DatabaseManagerTest {

    private DatabaseManager db;

    @Before
    public void open() {
        // The singleton outlives a test's database; each test opens its own.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "mInstance", null);
        db = DatabaseManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void storesAndReadsBackRows() {
        db.insertWifiAP(new WifiApItem("h1", "Cafe", "pw", "WPA"));
        // The update is found by the key h1 used at insert, so reading back gives the new password
        // pw2.
        db.updateWifiAP(new WifiApItem("h1", "Cafe", "pw2", "WPA"));
        assertEquals("pw2", db.getWifiAp("h1").getPwd());

        db.insertMapCollectedPointItem(new MapCollectedPointItem(0, "A", "", "1", "2", 1, "", "100", "", ""));
        db.insertMapCollectedPointItem(new MapCollectedPointItem(0, "B", "s2", "3", "4", 0, "", "200", "", ""));
        // This getter returns a count: two after two inserts.
        assertEquals(2, db.getCollectedMapPoints());
        // B was inserted last, so it heads the newest list.
        assertEquals("B", db.getNewestMapCollectedPointItem().get(0).getName());
        assertEquals("A", db.getUnUpLoadMapCollectedPointItems().get(0).getName());

        LanguageItem language = new LanguageItem("zh_cn1");
        language.setIsDownloaded(false);
        db.updateLanguageItem(language);
        assertEquals(false, db.getLanguageItem("zh_cn1").getIsDownloaded());
    }

    @Test
    public void refreshOfOneFeedKeepsItsPagesAndTheOtherFeeds() {
        db.insertArticle(new Article("news", "n1"));
        db.insertArticle(new Article("route", "r1"));
        // A feed's refresh, as FragmentHeadline does it.
        List<Article> old = db.getArticles("news");
        db.deleteArticle("news");
        db.updateArticle(new Article("news", "n2"));
        db.insertArticles(old);

        assertEquals(Arrays.asList("n2", "n1"), texts(db.getArticles("news")));
        assertEquals(Arrays.asList("r1"), texts(db.getArticles("route")));
    }

    /**
     * Reduces articles to their texts, so comparing lists checks both content and order.
     */
    private static List<String> texts(List<Article> articles) {
        String[] texts = new String[articles.size()];
        for (int i = 0; i < texts.length; i++) {
            texts[i] = articles.get(i).getText();
        }
        return Arrays.asList(texts);
    }
}
