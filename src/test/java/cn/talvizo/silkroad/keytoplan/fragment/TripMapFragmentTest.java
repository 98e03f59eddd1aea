/*
 * Checks that the plan screen's map page fills its city pager again after its view is torn down
 * and rebuilt. Detach destroys the fragment's view but keeps the instance, and attach builds a new
 * view, as a pager does with pages it lets go of. The city pager found afterwards must already
 * hold both cities.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.ui.PlanActivityTest;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TripMapFragmentTest {

    @Test
    public void aMapPageBuiltAgainShowsTheCitiesAgain() {
        Bundle param = new Bundle();
        param.putStringArrayList("destination", new ArrayList<>(Arrays.asList("意大利")));
        param.putString("departureDate", "2026/12/20");
        param.putString("returnDate", "2026/12/22");
        param.putString("departureCity", "北京");
        Activity plan = PlanActivityTest.plan(new Intent().putExtra("param", param));
        Fragment map = ((FragmentPagerAdapter) ((ViewPager) plan.findViewById(R.id.pager)).getAdapter()).getItem(2);
        // Waits for the first build to set an adapter, so the rebuild starts from a filled page.
        waitFor("the cities", () -> ((ViewPager) map.getView().findViewById(R.id.vp_point)).getAdapter() != null);
        // As a pager does with a page it lets go of and takes back.
        FragmentManager fragments = ((FragmentActivity) plan).getSupportFragmentManager();
        fragments.beginTransaction().detach(map).commit();
        // executePendingTransactions runs each commit at once, so detach has finished before
        // attach and the new view exists when attach returns.
        fragments.executePendingTransactions();
        fragments.beginTransaction().attach(map).commit();
        fragments.executePendingTransactions();
        // Looked up again, because the earlier view was destroyed by the detach.
        ViewPager cities = map.getView().findViewById(R.id.vp_point);
        // Checked right after attach, so the rebuilt view must get its adapter while the view is
        // being built, without waiting for the back end.
        assertEquals(2, cities.getAdapter().getCount());
    }
}
