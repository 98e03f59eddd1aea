/*
 * Checks that Article reads a JSON object in two shapes: the article shape, with docId, a rating
 * and an image list, and a deal shape, chosen by the extra true argument, that reads its own field
 * names.
 */
package cn.talvizo.silkroad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

    @Test
    public void parsesAnArticleAndItsImages() throws Exception {
        Article article = new Article(new JSONObject(
                "{\"docId\":\"d1\",\"title\":\"Kashgar\",\"time\":\"1700000000000\",\"rating\":4.5,"
                        + "\"imageList\":{\"image\":[\"http://api.example:8088/a.png\"],\"title\":[\"a\"]}}"));
        assertEquals("d1", article.getDocId());
        // 4.5 is exact as a float, so a zero tolerance holds.
        assertEquals(4.5f, article.getRating(), 0f);
        assertEquals("http://api.example:8088/a.png", article.getImageList().getImage().get(0));
    }

    @Test
    public void dealShapeReadsItsOwnFieldNames() throws Exception {
        // In the deal shape, description feeds getText and current_price feeds getPrice; this JSON
        // has no docId at all.
        Article deal = new Article(new JSONObject("{\"title\":\"t\",\"description\":\"d\",\"current_price\":\"9\"}"), true);
        assertEquals("d", deal.getText());
        assertEquals("9", deal.getPrice());
        assertNull(deal.getDocId());
    }
}
