/*
 * Parses JSON strings into JourneyInfo and CategoryList and checks two edge cases: more images
 * than titles, and a data object with no categories.
 */
package cn.talvizo.silkroad.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelParsingTest {

    @Test
    public void journeyImagesAreCaptionedWithTheirTitles() throws Exception {
        // Two images but only one title: the first image takes that title, and the second must get
        // the empty string rather than fail.
        JourneyInfo journey = new JourneyInfo("{\"name\":\"巴黎\",\"rating\":4.5,\"imageList\":"
                + "{\"image\":[\"http://api.example:8088/a.png\",\"http://api.example:8088/b.png\"],\"title\":[\"卢浮宫\"]}}");
        assertEquals("卢浮宫", journey.getImageShowList().get(0).title);
        assertEquals("", journey.getImageShowList().get(1).title);
    }

    @Test
    public void dataWithoutCategoriesGivesNone() throws Exception {
        // An errorCode of 200 with an empty data object must give an empty list, not an exception.
        assertTrue(new CategoryList("{\"errorCode\":200,\"data\":{}}").getCategories().isEmpty());
    }
}
