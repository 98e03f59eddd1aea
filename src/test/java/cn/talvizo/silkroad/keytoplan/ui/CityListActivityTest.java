/*
 * Checks the city picker in three modes chosen by the type extra. Destination countries come from
 * the back end, departure cities are filtered locally by city or country name, and the default
 * mode keeps a history of picked cities. Each pick sets a result intent carrying the name under
 * the city key.
 */
package cn.talvizo.silkroad.keytoplan.ui;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CityListActivityTest {

    /**
     * setup() runs create, start and resume, so the list exists when this returns.
     */
    static Activity open(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CityListActivity.class).putExtra("type", type);
        return Robolectric.buildActivity(CityListActivity.class, intent).setup().get();
    }

    /**
     * Compares each item object itself with the name, so the list's items must be plain strings.
     * The test fails if no row matches.
     */
    static void pick(Activity a, String city) {
        ListView list = a.findViewById(R.id.lv_city);
        for (int i = 0; i < list.getCount(); i++) {
            if (city.equals(list.getItemAtPosition(i))) {
                // A null view is enough, since the item click listener is still called with that
                // position.
                list.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError(city + " not listed");
    }

    @Test
    public void destinationCountryFromTheServer() {
        TestSupport.backEnd();
        Activity a = open(CityListActivity.DEST);
        ListView list = a.findViewById(R.id.lv_city);
        waitFor("destinations", () -> list.getCount() > 0);
        // Waits for any rows, then requires exactly the three countries the back end lists.
        assertEquals(3, list.getCount());
        pick(a, "意大利");
        // The result code is the mode the picker was opened with.
        assertEquals(CityListActivity.DEST, shadowOf(a).getResultCode());
        assertEquals("意大利", shadowOf(a).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void departureCityFilteredByCityOrCountry() {
        Activity a = open(CityListActivity.CUR_LOCATION);
        ListView list = a.findViewById(R.id.lv_city);
        ((EditText) a.findViewById(R.id.et_search)).setText("日本");
        // Checked with no looper idling, so the filter runs as the text changes. Searching a
        // country name lists its cities, three here.
        assertEquals(3, list.getCount());
        pick(a, "京都");
        assertEquals(CityListActivity.CUR_LOCATION, shadowOf(a).getResultCode());
        assertEquals("京都", shadowOf(a).getResultIntent().getStringExtra("city"));
    }

    @Test
    public void searchedCityIsKeptInTheHistory() {
        Activity a = open(CityListActivity.DEFAULT);
        ((EditText) a.findViewById(R.id.et_search)).setText("尼");
        pick(a, "尼斯");
        assertEquals("尼斯", shadowOf(a).getResultIntent().getStringExtra("city"));
        // A second picker in default mode, with nothing typed, lists only the earlier pick, so the
        // history outlives the first activity.
        ListView history = open(CityListActivity.DEFAULT).findViewById(R.id.lv_city);
        assertEquals(1, history.getCount());
        assertEquals("尼斯", history.getItemAtPosition(0));
    }
}
