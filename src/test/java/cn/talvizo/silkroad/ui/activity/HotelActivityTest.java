/*
 * Tests for the hotel search. HotelActivity collects the city and stay dates from results of
 * screens it starts, then starts HotelInfoActivity. That activity loads the city's hotels from the
 * test back end, lists them and hides its loading layout once the answer arrives, even when there
 * are no hotels.
 */
package cn.talvizo.silkroad.ui.activity;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.GregorianCalendar;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.keytoplan.ui.CityListActivity;

@RunWith(RobolectricTestRunner.class)
public class HotelActivityTest {

    @Test
    public void searchListsTheCitysHotelsPricedForTheStay() {
        TestSupport.backEnd();
        HotelActivity form = Robolectric.buildActivity(HotelActivity.class).setup().get();
        form.findViewById(R.id.start_choice_hotel).performClick();
        // The city picker answers with CityListActivity.CUR_LOCATION as its result code, not
        // RESULT_OK, with the city in the city extra.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), CityListActivity.CUR_LOCATION,
                new Intent().putExtra("city", "巴黎"));
        form.findViewById(R.id.start_day_hotel).performClick();
        Bundle dates = new Bundle();
        // GregorianCalendar months are zero-based, so month 0 is January. The two dates make a
        // two-night stay.
        dates.putSerializable("startDate", new GregorianCalendar(2027, 0, 8).getTime());
        dates.putSerializable("endDate", new GregorianCalendar(2027, 0, 10).getTime());
        // The dates travel as a Bundle under data, the same shape CalendarActivity returns.
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", dates));
        form.findViewById(R.id.search_hotel_btn).performClick();

        // The list screen is built from the intent the search button started.
        HotelInfoActivity list = Robolectric.buildActivity(HotelInfoActivity.class,
                shadowOf(form).getNextStartedActivity()).setup().get();
        ListView hotels = (ListView) list.findViewById(R.id.list_hotel);
        // Waits until the adapter holds all three of the city's hotels.
        waitFor("the hotels", () -> hotels.getAdapter().getCount() == 3);
        assertEquals(View.GONE, list.findViewById(R.id.ll_waiting_layout).getVisibility());
        // The cheapest first; Friday and Saturday nights cost a fifth more: 2 × 860 × 1.2.
        View row = hotels.getAdapter().getView(0, null, hotels);
        assertEquals("拉丁区公寓酒店", text(row, R.id.hotel_name_list));
        assertEquals("￥2060", text(row, R.id.hotel_price_list));
        assertEquals("Rue Monge 51, 5e", text(row, R.id.hotel_addr_list));
        assertEquals("三星级", text(row, R.id.hotel_class_list));
    }

    @Test
    public void aCityWithoutHotelsEndsTheLoading() {
        TestSupport.backEnd();
        // The form is skipped by setting its extras directly, with the dates as yyyy/MM/dd
        // strings.
        Intent search = new Intent(RuntimeEnvironment.getApplication(), HotelInfoActivity.class)
                .putExtra("departureCity", "拉萨").putExtra("departureDate", "2027/01/08").putExtra("returnDate", "2027/01/10");
        HotelInfoActivity list = Robolectric.buildActivity(HotelInfoActivity.class, search).setup().get();
        View loading = list.findViewById(R.id.ll_waiting_layout);
        // Loading must end even though the answer contains no hotels.
        waitFor("the empty answer", () -> loading.getVisibility() == View.GONE);
        assertEquals(0, ((ListView) list.findViewById(R.id.list_hotel)).getAdapter().getCount());
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
