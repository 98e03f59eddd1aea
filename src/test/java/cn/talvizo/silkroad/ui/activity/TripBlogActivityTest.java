/*
 * Opens the trip notes screen with 法国 as the only destination and checks the first list of notes.
 * The expected string names five notes, each followed by "|", and the test name reads them as the
 * home list's four plus one more.
 */
package cn.talvizo.silkroad.ui.activity;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static cn.talvizo.silkroad.keytoplan.ui.PlanActivityTest.articles;
import static org.junit.Assert.assertEquals;

import android.app.Activity;

import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.util.TripInfoData;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripBlogActivityTest {

    @Test
    public void moreNotesFollowTheHomeListsFour() {
        TestSupport.backEnd();
        // The destination list is copied into an ArrayList, so it can be changed later, unlike the
        // fixed-size list Arrays.asList returns.
        TripInfoData.setDestination(new ArrayList<>(Arrays.asList("法国")));
        Activity a = Robolectric.buildActivity(TripBlogActivity.class).setup().get();
        // The notes load asynchronously, so the first list is awaited until it is non-empty.
        waitFor("notes", () -> !articles(a, 0).isEmpty());
        assertEquals("里昂|圣米歇尔山|卢瓦尔河谷城堡一日游|里昂美食之旅|普罗旺斯薰衣草季|", articles(a, 0));
    }
}
