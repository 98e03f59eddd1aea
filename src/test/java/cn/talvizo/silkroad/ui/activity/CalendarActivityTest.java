/*
 * Robolectric tests for CalendarActivity pick dates by clicking day cells found through its view
 * tree, then read the summary views and the result intent. tapDay depends on the layout's shape.
 * ll_calendar holds one view per month, the child at index 2 of a month holds its week rows, and
 * each row holds TextViews labelled with day numbers.
 */
package cn.talvizo.silkroad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CalendarActivityTest {

    /** Taps day n of the first month shown (a day of the month itself, not a padding cell). */
    static void tapDay(Activity a, int n) {
        ViewGroup month = (ViewGroup) ((ViewGroup) a.findViewById(R.id.ll_calendar)).getChildAt(0);
        ViewGroup rows = (ViewGroup) month.getChildAt(2);
        // A real day below 8 lies in row 0 or 1 and is reached before any next-month padding in
        // later rows. A day of 8 or more cannot be in row 0, where previous-month padding may
        // carry numbers such as 30, so the search starts at row 1.
        for (int r = n < 8 ? 0 : 1; r < rows.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                if (((TextView) row.getChildAt(c)).getText().toString().equals("" + n)) {
                    row.getChildAt(c).performClick();
                    return;
                }
            }
        }
        // Fails the test when no cell carries the number.
        throw new AssertionError("no day " + n);
    }

    @Test
    public void picksDepartureAndReturnDates() {
        Activity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Twelve month views are laid out.
        assertEquals(12, ((ViewGroup) a.findViewById(R.id.ll_calendar)).getChildCount());
        tapDay(a, 10);
        tapDay(a, 15);
        // Both ends of the range are counted: 15 − 10 + 1 = 6.
        assertEquals("6", ((TextView) a.findViewById(R.id.tv_day)).getText().toString());
        a.findViewById(R.id.tv_title_right).performClick();
        Bundle data = shadowOf(a).getResultIntent().getBundleExtra("data");
        Date now = new Date();
        // The deprecated Date constructor gives midnight of that day in the current month, the
        // first month shown, which is what the result Bundle is expected to hold.
        assertEquals(new Date(now.getYear(), now.getMonth(), 10), data.getSerializable("startDate"));
        assertEquals(new Date(now.getYear(), now.getMonth(), 15), data.getSerializable("endDate"));
    }

    @Test
    public void earlyDaysInTheSecondRowCanBePicked() {
        Activity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        // Day 6 exercises the search that starts at row 0 and reaches row 1 when the month starts
        // late in the week.
        tapDay(a, 6);
        Date now = new Date();
        assertEquals(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new Date(now.getYear(), now.getMonth(), 6)),
                ((TextView) a.findViewById(R.id.tv_departure_time)).getText().toString());
    }

    @Test
    public void aNewStartDropsTheOldReturnDate() {
        Activity a = Robolectric.buildActivity(CalendarActivity.class).setup().get();
        tapDay(a, 10);
        tapDay(a, 15);
        // A third tap after a complete range starts a new range, so only a departure date remains.
        tapDay(a, 20);
        a.findViewById(R.id.tv_title_right).performClick();
        // Confirming without a return date sets no result intent at all.
        assertNull(shadowOf(a).getResultIntent());
    }
}
