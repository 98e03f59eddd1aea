/*
 * Runs a flight search from a tab of the ticket screen through to the ticket detail screen.
 * openTab sets the shared activity, so it must run before pick, which taps a control and hands the
 * picker's result straight back. The detail screen loads the flight site in a WebView that the
 * test reaches by reflection. The test then finishes the page by hand, checks the injected script,
 * and calls the page's JavaScript bridge with prepared JSON to see the fare drawn.
 */
package cn.talvizo.silkroad.ui.activity;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.GregorianCalendar;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.ui.CityListActivity;

@RunWith(RobolectricTestRunner.class)
public class TicketActivityTest {

    /** What assets/air-ticket-grabber.js hands over on the stand-in's page 北京 → 西安, 2027-01-08. */
    static final String ONE_WAY = "{\"price\":820,\"tax\":50,\"domestic\":true,\"airlines\":[{\"name\":\"海南航空 HU8012\","
            + "\"logo\":\"http://flight.qunar.com/logo/HU.png\",\"departureTime\":\"19:20\",\"arrivalTime\":\"21:00\","
            + "\"departureTerminal\":\"首都国际机场\",\"arrivalTerminal\":\"咸阳国际机场\",\"duration\":\"1小时40分\"}],\"transfers\":[]}";
    /** The same for the round trip 北京 ⇄ 巴黎, 2027-01-08 to 2027-01-16: cheapest through 莫斯科. */
    public static final String ROUND_TRIP = "{\"price\":7060,\"tax\":1920,\"domestic\":false,\"airlines\":["
            + "{\"name\":\"俄罗斯航空 SU5337\",\"logo\":\"http://flight.qunar.com/logo/SU.png\",\"departureTime\":\"10:25\","
            + "\"arrivalTime\":\"16:45\",\"departureTerminal\":\"首都国际机场\",\"arrivalTerminal\":\"戴高乐机场\",\"duration\":\"13小时20分\"},"
            + "{\"name\":\"俄罗斯航空 SU5337\",\"logo\":\"http://flight.qunar.com/logo/SU.png\",\"departureTime\":\"09:25\","
            + "\"arrivalTime\":\"05:45+1\",\"departureTerminal\":\"戴高乐机场\",\"arrivalTerminal\":\"首都国际机场\",\"duration\":\"13小时20分\"}],"
            + "\"transfers\":[\"莫斯科\",\"莫斯科\"]}";

    /**
     * Set by openTab; pick reads its started intents and sends results to it.
     */
    private TicketActivity activity;

    @Test
    public void oneWaySearchShowsTheCheapestTicketOnTheFlightPage() throws Exception {
        // Tab 0 is the one-way search and tab 1 the round trip, as the two tests use them.
        View tab = openTab(0);
        // The city pickers answer with CityListActivity.DEFAULT as the result code and the city
        // under "city".
        pick(tab, R.id.start_choice_ticket, CityListActivity.DEFAULT, new Intent().putExtra("city", "北京"));
        pick(tab, R.id.des_choice_ticket, CityListActivity.DEFAULT, new Intent().putExtra("city", "西安"));
        Bundle dates = new Bundle();
        // GregorianCalendar counts months from 0, so month 0 is January.
        dates.putSerializable("startDate", new GregorianCalendar(2027, 0, 8).getTime());
        // The one-way date picker hands back a Bundle under "data" that holds only "startDate".
        pick(tab, R.id.start_time_choice_ticket, Activity.RESULT_OK, new Intent().putExtra("data", dates));
        tab.findViewById(R.id.search_ticket_btn).performClick();

        // The controller is kept so the screen can be torn down at the end of the test.
        ActivityController<TicketInfoActivity> screen = Robolectric.buildActivity(TicketInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        TicketInfoActivity info = screen.get();
        WebView page = page(info);
        // The expected address carries a return day five days after the picked day, though the
        // one-way search picked only one date.
        String url = "http://flight.qunar.com/site/oneway_list.htm?searchDepartureAirport=北京&searchArrivalAirport=西安"
                + "&searchDepartureTime=2027-01-08&searchArrivalTime=2027-01-13&nextNDays=0&startSearch=true&from=qunarindex";
        assertEquals(url, shadowOf(page).getLastLoadedUrl());
        // Robolectric's WebView loads nothing and never finishes a page by itself, so the client's
        // page-finished step is called here to make the screen inject its script.
        shadowOf(page).getWebViewClient().onPageFinished(page, url);
        // The script is injected as a load of a "javascript:" address, which shows up as the last
        // loaded URL.
        waitFor("the script run on the page", () -> shadowOf(page).getLastLoadedUrl().startsWith("javascript:"));
        // The injected script is set for a one-way, domestic search.
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("var isReturn = false;\n    var isDomestic = true;"));

        // The fare arrives as if the page's script had called the bridge.
        grabbed(page, ONE_WAY);
        // The fare is drawn asynchronously, so the price is awaited rather than read at once.
        waitFor("the price", () -> "820".equals(text(info, R.id.ticket_price)));
        assertEquals("海南航空 HU8012", text(info, R.id.start_company));
        assertEquals("19:20", text(info, R.id.departure_time));
        assertEquals("咸阳国际机场", text(info, R.id.arrival_airport_return));
        // With an empty transfers list, the transfer label is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.if_transfer_start).getVisibility());

        // There is no assertion after this: the test only needs delivering a fare to the destroyed
        // screen, and running what that posts on the main looper, to throw nothing.
        screen.pause().stop().destroy(); // left before a later fare, one with a stop, is drawn
        grabbed(page, ONE_WAY.replace("\"transfers\":[]", "\"transfers\":[\"上海\"]"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void returnSearchShowsBothWaysAndTheTransfer() throws Exception {
        View tab = openTab(1);
        pick(tab, R.id.start_choice_ticket, CityListActivity.DEFAULT, new Intent().putExtra("city", "北京"));
        pick(tab, R.id.des_choice_ticket, CityListActivity.DEFAULT, new Intent().putExtra("city", "巴黎"));
        Bundle dates = new Bundle();
        dates.putSerializable("startDate", new GregorianCalendar(2027, 0, 8).getTime());
        dates.putSerializable("endDate", new GregorianCalendar(2027, 0, 16).getTime());
        // The round-trip date picker hands back both "startDate" and "endDate".
        pick(tab, R.id.return_time_choice_ticket, Activity.RESULT_OK, new Intent().putExtra("data", dates));
        tab.findViewById(R.id.search_ticket_btn).performClick();

        TicketInfoActivity info = Robolectric.buildActivity(TicketInfoActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        WebView page = page(info);
        assertEquals("http://flight.qunar.com/site/interroundtrip_compare.htm?fromCity=北京&toCity=巴黎"
                + "&fromDate=2027-01-08&toDate=2027-01-16&from=qunarindex&isInter=true", shadowOf(page).getLastLoadedUrl());

        // ROUND_TRIP is not domestic and has two legs and one transfer per leg.
        grabbed(page, ROUND_TRIP);
        waitFor("the price", () -> "7060".equals(text(info, R.id.ticket_price)));
        assertEquals("10:25", text(info, R.id.departure_time_start));
        assertEquals("戴高乐机场", text(info, R.id.arrival_airport_start));
        assertEquals("09:25", text(info, R.id.departure_time_return));
        // A leg with a transfer shows the label "中转" and the transfer city.
        assertEquals("中转", text(info, R.id.if_transfer_start));
        assertEquals("莫斯科", text(info, R.id.start_transfer));
    }

    /** Opens the flight screen and returns the page of one of its tabs. */
    private View openTab(int index) {
        // Each call builds a new ticket screen and replaces the shared activity.
        activity = Robolectric.buildActivity(TicketActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
        // getView is only non-null if getItem returns the fragment the pager already shows, which
        // the tab helpers rely on.
        return ((Fragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(index)).getView();
    }

    /** Taps a control that opens a picker and hands back the picker's result. */
    private void pick(View tab, int control, int resultCode, Intent result) {
        // The click starts a picker; its intent is taken from the started intents and handed back
        // with the given code and data, as the picker would on return.
        tab.findViewById(control).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), resultCode, result);
    }

    /** The WebView the ticket page's grabber loads the flight site in. */
    static WebView page(android.support.v4.app.FragmentActivity info) {
        // The ticket page's fragment sits in the container R.id.activity_test.
        Fragment fragment = info.getSupportFragmentManager().findFragmentById(R.id.activity_test);
        // Both field names are read by reflection, so renaming either field breaks this lookup at
        // run time, not at compile time.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(fragment, "airTicketGrabber"), "qunarWebView");
    }

    /** Calls the page's bridge as the script does. */
    public static void grabbed(WebView page, String json) throws Exception {
        // The bridge is the object registered with the WebView under the name "airPriceGrabber".
        Object bridge = shadowOf(page).getJavascriptInterface("airPriceGrabber");
        // getMethod finds only public methods, and setAccessible lets a public method of a class
        // that is not itself public be invoked from here.
        java.lang.reflect.Method onPriceGrabbed = bridge.getClass().getMethod("onPriceGrabbed", String.class);
        onPriceGrabbed.setAccessible(true);
        onPriceGrabbed.invoke(bridge, json);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
