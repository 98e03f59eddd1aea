/*
 * Checks that AirTicketGrabber loads the international page when a second search on the same
 * grabber goes abroad after a domestic one, judged by the last URL its WebView loaded.
 */
package cn.talvizo.silkroad.pricegrabber;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class AirTicketGrabberTest {

    @Test
    public void aForeignTripAfterADomesticOneUsesTheInternationalSite() {
        AirTicketGrabber grabber = new AirTicketGrabber(RuntimeEnvironment.getApplication());
        grabber.fromCity = "北京";
        grabber.toCity = "上海";
        grabber.departureDate = Calendar.getInstance();
        grabber.startGrabPrice();
        // Only toCity changes between the two searches, so nothing kept from the domestic search
        // may keep the domestic page.
        grabber.toCity = "巴黎";
        grabber.startGrabPrice();
        // qunarWebView is private, so it is read by reflection; the URL itself is the assertion
        // message.
        WebView page = ReflectionHelpers.getField(grabber, "qunarWebView");
        assertTrue(shadowOf(page).getLastLoadedUrl(),
                shadowOf(page).getLastLoadedUrl().startsWith("http://flight.qunar.com/site/oneway_list_inter.htm?"));
    }
}
