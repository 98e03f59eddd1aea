/*
 * Robolectric tests for a city's information screen and its details screen. They reuse texts and
 * articles from PlanActivityTest. The first test runs against the local back end and reads the tab
 * titles and two tabs' articles; the second checks that back on the details screen only finishes
 * it.
 */
package cn.talvizo.silkroad.keytoplan.ui;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static cn.talvizo.silkroad.keytoplan.ui.PlanActivityTest.articles;
import static cn.talvizo.silkroad.keytoplan.ui.PlanActivityTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.model.JourneyInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelInfoActivityTest {

    @Test
    public void aCitysNotesAndNearbyPlacesByTab() {
        TestSupport.backEnd();
        // as the plan's route list opens it from a day's "country-city"
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelInfoActivity.class)
                .putExtra("cityName", "巴黎").putExtra("coutryName", "法国").putExtra("param", new Bundle());
        Activity a = Robolectric.buildActivity(TravelInfoActivity.class, intent).setup().get();
        // The tab strip's labels are read in order through texts.
        assertEquals("游记|景点|美食|购物|娱乐|文化|酒店|", texts(a.findViewById(R.id.sliding_tabs)));
        waitFor("notes", () -> !articles(a, 0).isEmpty());
        assertEquals("巴黎博物馆通票怎么用|", articles(a, 0));
        // Tab 2 loads on its own, so it is polled separately from tab 0.
        waitFor("food", () -> !articles(a, 2).isEmpty());
        assertEquals("左岸小酒馆|玛黑区可丽饼|", articles(a, 2));
    }

    @Test
    public void theDetailsBackClosesIt() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TravelInfoDetailActivity.class)
                .putExtra("article", new JourneyInfo("{\"name\":\"卢浮宫\",\"imageList\":{\"image\":[]}}"));
        Activity a = Robolectric.buildActivity(TravelInfoDetailActivity.class, intent).setup().get();
        a.findViewById(R.id.iv_title_left).performClick();
        assertTrue(a.isFinishing());
        // Back both finishes the screen and starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
