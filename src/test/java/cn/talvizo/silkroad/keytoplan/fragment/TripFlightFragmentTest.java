/*
 * Checks the flights tab of a plan, both the page URL built from the plan's parameters and the
 * flight fields shown once a round trip is grabbed. PlanActivityTest.plan opens the plan screen,
 * and index 3 of its pager holds the flights fragment. TicketActivityTest.grabbed then hands the
 * web view a recorded round-trip answer.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.ui.PlanActivityTest;
import cn.talvizo.silkroad.ui.activity.TicketActivityTest;

@RunWith(RobolectricTestRunner.class)
public class TripFlightFragmentTest {

    @Test
    public void planFliesFromTheDepartureCityToTheFirstCityOfTheRoute() throws Exception {
        Bundle param = new Bundle();
        param.putStringArrayList("destination", new ArrayList<>(Arrays.asList("法国")));
        param.putString("departureDate", "2027/01/08");
        param.putString("returnDate", "2027/01/16");
        param.putString("departureCity", "北京");
        Activity plan = PlanActivityTest.plan(new Intent().putExtra("param", param));
        ViewPager pager = (ViewPager) plan.findViewById(R.id.pager);
        Fragment flights = ((FragmentPagerAdapter) pager.getAdapter()).getItem(3);
        Object grabber = ReflectionHelpers.getField(flights, "airTicketGrabber");
        // The grabber creates its web view only once the page starts; reflection reads the private
        // field until it is set.
        waitFor("the flight page to load", () -> ReflectionHelpers.getField(grabber, "qunarWebView") != null);
        WebView page = ReflectionHelpers.getField(grabber, "qunarWebView");
        // Dates go in with slashes and come out with dashes. toCity is the first city of the route
        // for the chosen country, not the country itself.
        assertEquals("http://flight.qunar.com/site/interroundtrip_compare.htm?fromCity=北京&toCity=巴黎"
                + "&fromDate=2027-01-08&toDate=2027-01-16&from=qunarindex&isInter=true", shadowOf(page).getLastLoadedUrl());

        TicketActivityTest.grabbed(page, TicketActivityTest.ROUND_TRIP);
        View tab = flights.getView();
        // The price is the field waited on; the other fields are then read directly.
        waitFor("the price", () -> "7060".equals(text(tab, R.id.ticket_price)));
        assertEquals("俄罗斯航空 SU5337", text(tab, R.id.start_company));
        assertEquals("05:45+1", text(tab, R.id.arrival_time_return));
        assertEquals("莫斯科", text(tab, R.id.return_transfer));
    }

    /**
     * Reads a TextView of the tab by id as a plain string.
     */
    private static String text(View tab, int id) {
        return ((TextView) tab.findViewById(id)).getText().toString();
    }
}
