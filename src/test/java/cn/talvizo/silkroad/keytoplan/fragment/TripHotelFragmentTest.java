/*
 * Checks the hotel tab of TravelInfoActivity. For a city the back end has hotels for, the list
 * shows them with the stay's price; for a city with none, the waiting layout still goes away.
 * hotelTab sets the trip dates in the static TripInfoData before the activity starts, then selects
 * page 6 so its fragment gets a view.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.keytoplan.ui.TravelInfoActivity;
import cn.talvizo.silkroad.util.TripInfoData;

@RunWith(RobolectricTestRunner.class)
public class TripHotelFragmentTest {

    /** The hotel tab of a city's travel info, for a stay of three week nights. */
    private static View hotelTab(String city) {
        TestSupport.backEnd();
        // The two dates are three days apart, which gives the three nights the prices cover.
        TripInfoData.setDepartureDate("2027/01/11");
        TripInfoData.setReturnDate("2027/01/14");
        TravelInfoActivity info = Robolectric.buildActivity(TravelInfoActivity.class, new Intent()
                .putExtra("cityName", city).putExtra("param", new Bundle())).setup().get();
        ViewPager pager = (ViewPager) info.findViewById(R.id.pager);
        // Selecting page 6 makes the pager attach its fragment, so the view waited for below gets
        // created.
        pager.setCurrentItem(6);
        Fragment hotels = ((FragmentPagerAdapter) pager.getAdapter()).getItem(6);
        waitFor("the hotel tab", () -> hotels.getView() != null);
        return hotels.getView();
    }

    @Test
    public void hotelTabListsTheCitysHotelsForTheTripDates() {
        ListView list = (ListView) hotelTab("罗马").findViewById(R.id.list_hotel);
        // Requires exactly two hotels for this city; the wait times out if the count stops
        // elsewhere.
        waitFor("the hotels", () -> list.getAdapter().getCount() == 2);
        // Three week nights, cheapest first.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("特米尼车站旅馆", ((TextView) row.findViewById(R.id.hotel_name_list)).getText().toString());
        // 1440 over three nights works out to 480 a night.
        assertEquals("￥1440", ((TextView) row.findViewById(R.id.hotel_price_list)).getText().toString());
    }

    @Test
    public void aCityWithoutHotelsEndsTheWait() {
        View waiting = hotelTab("里昂").findViewById(R.id.ll_waiting_layout);
        // Passes only if the empty answer still hides the waiting layout.
        waitFor("the empty answer", () -> waiting.getVisibility() == View.GONE);
    }
}
