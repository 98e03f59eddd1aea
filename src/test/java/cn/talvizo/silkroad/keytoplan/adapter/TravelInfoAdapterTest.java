/*
 * Runs the same recycling check for TravelInfoAdapter. The first journey has a picture served by
 * the back end and the second has none. Reusing the first row for the second must swap the loaded
 * picture back to the small default.
 */
package cn.talvizo.silkroad.keytoplan.adapter;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static cn.talvizo.silkroad.keytoplan.adapter.TravelBlogAdapterTest.doc;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.model.JourneyInfo;
import cn.talvizo.silkroad.server.BackEnd;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TravelInfoAdapterTest {

    @Test
    public void aRowReusedForAJourneyWithoutPictureShowsTheDefaultPicture() throws Exception {
        TestSupport.backEnd();
        Context context = RuntimeEnvironment.getApplication();
        TravelInfoAdapter adapter = new TravelInfoAdapter(context, null, null);
        adapter.setJourneyInfoArrayList(new ArrayList<>(Arrays.asList(
                new JourneyInfo(doc("巴黎", BackEnd.BASE + "/frontdoor/images/travelinfo/d001_1.png")), new JourneyInfo(doc("尼斯")))));
        View row = adapter.getView(0, null, null);
        // Gives the row a fixed 480 by 200 pixel size before waiting, so its image view has bounds
        // when the picture is set.
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        row.layout(0, 0, 480, 200);
        ImageView picture = row.findViewById(R.id.travel_image);
        // the image loader hands its answers on after a short delay: let the clock run
        waitFor("the picture", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return picture.getDrawable() != null && shadowOf(picture.getDrawable()).getCreatedFromResId() != R.drawable.small_pic_default;
        });

        adapter.getView(1, row, null);
        // Without the reset, the reused row would keep showing the first journey's loaded picture.
        assertEquals(R.drawable.small_pic_default, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
