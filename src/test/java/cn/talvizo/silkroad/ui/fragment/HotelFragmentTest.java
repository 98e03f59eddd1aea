/*
 * Checks the hotel search fragments, each shown alone in a bare host. A city search only lists
 * hotels once the place and both days are filled, and a city without hotels empties the list. The
 * trip hotel fragment starts no wait for results when its dates are missing or written with
 * slashes.
 */
package cn.talvizo.silkroad.ui.fragment;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class HotelFragmentTest {

    /** The fragment in a screen of its own. */
    private static FragmentActivity show(Fragment fragment) {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Running the pending transaction at once makes the fragment's views findable as soon as
        // show returns.
        host.getSupportFragmentManager().executePendingTransactions();
        return host;
    }

    private static void type(FragmentActivity host, int id, String text) {
        ((TextView) host.findViewById(id)).setText(text);
    }

    @Test
    public void searchListsTheCitysHotelsAndAnEmptyResultClearsThem() {
        TestSupport.backEnd();
        FragmentActivity host = show(new HotelFragment());
        ListView hotels = host.findViewById(R.id.list_hotel);
        View search = host.findViewById(R.id.search_hotel_btn);
        type(host, R.id.current_position_hotel, "巴黎");
        // The missing days leave the next click without a search as well; only the third click has
        // all three fields.
        search.performClick(); // no dates yet: nothing to search
        type(host, R.id.start_day_hotel, "2027-01-08");
        search.performClick();
        type(host, R.id.last_day_hotel, "2027-01-10");
        search.performClick();
        // All fields are filled now, and the search for 巴黎 should list three hotels.
        waitFor("the hotels", () -> hotels.getAdapter().getCount() == 3);

        type(host, R.id.current_position_hotel, "拉萨");
        search.performClick();
        // The three earlier hotels must be cleared, not kept, when the new city has none.
        waitFor("no hotels", () -> hotels.getAdapter().getCount() == 0);
    }

    @Test
    public void tripHotelsWithAMissingOrOtherwiseWrittenDateSearchNothing() {
        // Only the departure date uses slashes; the return date keeps the dashed form.
        Bundle dashes = new Bundle();
        dashes.putString("departureDate", "2027/01/08");
        dashes.putString("returnDate", "2027-01-10");
        // One pass with no dates at all, and one with the slashed departure date.
        for (Bundle args : new Bundle[] {new Bundle(), dashes}) {
            HotelInfoFragment trip = new HotelInfoFragment();
            trip.setArguments(args);
            FragmentActivity host = show(trip);
            // A waiting layout that stays GONE is what the test takes as no search started.
            assertEquals(View.GONE, host.findViewById(R.id.ll_waiting_layout).getVisibility());
        }
    }
}
