/*
 * Checks that TripBlogActivity can be created and destroyed before its travel-notes request
 * answers, and that delivering the answer afterwards does not throw.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import static cn.talvizo.silkroad.TestSupport.waitFor;

import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.ui.activity.TripBlogActivity;
import cn.talvizo.silkroad.util.TripInfoData;

import com.android.volley.RequestQueue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TripBlogFragmentTest {

    @Test
    public void notesThatComeAfterTheScreenClosedAreLeft() {
        TestSupport.backEnd();
        // The screen reads its destination from this static data when it starts.
        TripInfoData.setDestination(new ArrayList<>(Arrays.asList("法国")));
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // With the queue stopped, the screen's request cannot be sent until after destroy, so its
        // answer reaches a closed screen.
        queue.stop();
        Robolectric.buildActivity(TripBlogActivity.class).setup().pause().stop().destroy();
        boolean[] answered = {false};
        // The listener is added after destroy but before the restart, so it sees the request
        // finish; |= keeps the flag once set.
        queue.addRequestFinishedListener(request -> answered[0] |= request.getUrl().endsWith("/travel/info"));
        queue.start();
        waitFor("the notes' answer", () -> answered[0]);
    }
}
