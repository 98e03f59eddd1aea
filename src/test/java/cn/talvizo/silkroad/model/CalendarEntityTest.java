/*
 * Builds the view for March 2025 and clicks every cell of its first row, to check that only days
 * of the month itself reach the pick listener.
 */
package cn.talvizo.silkroad.model;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalendarEntityTest {

    @Test
    public void onlyTheMonthsOwnDaysCanBePicked() {
        // March 2025 starts on a Saturday: its first row is February's 23 to 28, then the 1st.
        List<Integer> picked = new ArrayList<>();
        // The month argument is counted from 0, so 2 is March. The listener records only the day
        // it is given.
        ViewGroup month = (ViewGroup) new CalendarEntity(RuntimeEnvironment.getApplication(), 2025, 2,
                (year, m, day, row, col) -> picked.add(day)).getCalendarView();
        // Child 2 of the month view holds the week rows, and its first child is the first week,
        // whose first cell shows February 23.
        ViewGroup firstRow = (ViewGroup) ((ViewGroup) month.getChildAt(2)).getChildAt(0);
        assertEquals("23", ((TextView) firstRow.getChildAt(0)).getText().toString());
        // Of the seven cells, six hold February 23 to 28 and the last holds the 1st, so exactly
        // one click should reach the listener.
        for (int col = 0; col < 7; col++) {
            firstRow.getChildAt(col).performClick();
        }
        assertEquals(List.of(1), picked);
    }
}
