/*
 * Robolectric tests drive the plan screen from the home screen's make-a-plan button and check the
 * day list, the day's route map, the tips shown for an empty plan, the city map pager, the blog
 * tab and the controller's failures when the local back end is gone. plan, texts and articles are
 * static helpers that TravelInfoActivityTest reuses. plan builds PlanActivity with the shared
 * Volley queue paused. texts flattens a view tree's text. articles reads the names off a trip list
 * tab. Tests that use the network call TestSupport.backEnd() first, and waitFor polls a condition
 * while answers arrive.
 */
package cn.talvizo.silkroad.keytoplan.ui;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.TestSupport;
import cn.talvizo.silkroad.keytoplan.model.RouteUnit;
import cn.talvizo.silkroad.keytoplan.tool.KeyToPlanController;
import cn.talvizo.silkroad.keytoplan.tool.RouteDataListener;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.ui.activity.MainActivity;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.server.BackEnd;
import cn.talvizo.silkroad.util.TravelBlogRequest;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlanActivityTest {

    /** PlanActivity as the home screen's make-a-plan starts it. */
    static Activity plan(String destination, String from, String to) {
        // The keys mirror what the home screen puts under "param": the destination goes in as a
        // one-element list, and the departure city is fixed.
        Bundle param = new Bundle();
        param.putStringArrayList("destination", new ArrayList<>(Arrays.asList(destination)));
        param.putString("departureDate", from);
        param.putString("returnDate", to);
        param.putString("departureCity", "北京");
        // Delegates to plan(Intent), so the request queue is paused here too.
        return plan(new Intent(RuntimeEnvironment.getApplication(), PlanActivity.class).putExtra("param", param));
    }

    /**
     * Builds PlanActivity through setup() with the request queue stopped, so a request queued
     * during the lifecycle cannot be answered until the screen is fully up. The finally restarts
     * the shared queue even when setup throws, so later tests do not inherit a stopped queue.
     */
    public static Activity plan(Intent intent) {
        TestSupport.backEnd();
        // Here the answer comes once the screen is up.
        RequestQueue queue = RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue();
        // stop() pauses dispatch and leaves requests queued; start() in the finally lets them run.
        queue.stop();
        try {
            return Robolectric.buildActivity(PlanActivity.class, intent).setup().get();
        } finally {
            queue.start();
        }
    }

    /**
     * Returns each TextView's text plus "|", visiting children depth-first in child order; any
     * other non-group view adds nothing. For example, a row holding the texts "第1天" and "" yields
     * "第1天||", so an empty text still leaves its separator.
     */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        // The instanceof check sits in the loop condition, so a view that is neither a TextView
        // nor a ViewGroup yields "".
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    @Test
    public void planFromTheHomeScreenListsEachDayAndOpensADaysMap() {
        TestSupport.backEnd();
        Context app = RuntimeEnvironment.getApplication();
        // Starting from the launcher intent lets the real click on the home screen build the plan
        // Intent, rather than the test building it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity home = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        home.findViewById(R.id.tvMakePlan).performClick();
        // As a user starts it, with no wait: here the plan answer comes before the tabs are built.
        ActivityController<PlanActivity> started = Robolectric.buildActivity(PlanActivity.class, shadowOf(home).getNextStartedActivity()).create();
        // The answer is awaited after create() but before start(), by reading the route list of
        // the activity's dataCenter field through reflection.
        waitFor("the plan answer", () -> !((PlanActivity.DataCenter) ReflectionHelpers.getField(started.get(), "dataCenter")).getRouteUnitList().isEmpty());
        // The rest of the lifecycle runs only now, so the tabs are built with the route data
        // already present.
        Activity a = started.start().postCreate(null).resume().visible().get();
        // Tab 3 is the flight page; its airTicketGrabber's toCity shows the answer's first city
        // reached that page.
        Object grabber = ReflectionHelpers.getField(((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter()).getItem(3), "airTicketGrabber");
        assertEquals("巴黎", ReflectionHelpers.getField(grabber, "toCity"));
        assertEquals("北京-法国", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        ListView route = a.findViewById(R.id.lv_content);
        // The list may still be empty when the activity is visible, so the test polls for rows.
        waitFor("the plan", () -> route.getCount() > 0);
        assertEquals(View.GONE, ((View) route.getParent()).findViewById(R.id.ll_waiting_layout).getVisibility());
        StringBuilder all = new StringBuilder();
        View dayTwo = null;
        for (int i = 0; i < route.getCount(); i++) {
            // getView with a null convertView inflates every row fresh, so rows outside the
            // visible area are read too.
            View row = route.getAdapter().getView(i, null, route);
            all.append(texts(row));
            // Keeps the row whose text begins with the day-2 header; its map button is clicked
            // below.
            if (texts(row).startsWith("第2天|")) {
                dayTwo = row;
            }
        }
        // Each assertion's message is the whole list text, so a failure shows what was actually
        // listed.
        assertTrue(all.toString(), all.toString().startsWith("第1天|法国-巴黎|埃菲尔铁塔|建议游玩3小时|"));
        assertTrue(all.toString(), all.toString().contains("|距离- 3.2公里|卢浮宫|"));
        assertTrue(all.toString(), all.toString().contains("第2天|法国-尼斯|英国人散步大道|"));
        // The trailing "||" means the last row ends with an empty TextView after "建议游玩1晚".
        assertTrue(all.toString(), all.toString().endsWith("天使湾酒店|建议游玩1晚||"));
        dayTwo.findViewById(R.id.iv_enter_map).performClick();
        Activity site = Robolectric.buildActivity(SiteRouteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals("巴黎 - 尼斯", ((TextView) site.findViewById(R.id.tv_title)).getText().toString());
        ViewPager days = site.findViewById(R.id.vp_point);
        assertEquals(2, days.getAdapter().getCount());
        // The pager has two pages and index 1 is current, so the day whose map was opened is the
        // page shown first.
        assertEquals(1, days.getCurrentItem());
        assertEquals("第2天|Promenade des Anglais|Promenade des Anglais->Colline du Château|", texts(days.getChildAt(1)));
        WebView map = site.findViewById(R.id.map_view);
        // The map first loads a local asset page, and nothing is drawn yet.
        assertEquals("file:///android_asset/googlemap.html", shadowOf(map).getLastLoadedUrl());
        // Robolectric's WebView runs no page, so onPageFinished is called by hand. The client then
        // loads a javascript: URL that calls calcRoute.
        shadowOf(map).getWebViewClient().onPageFinished(map, shadowOf(map).getLastLoadedUrl());
        assertTrue(shadowOf(map).getLastLoadedUrl(), shadowOf(map).getLastLoadedUrl().startsWith("javascript:calcRoute("));
        // The check stops before the accented letter, so it holds however that letter is written
        // in the URL.
        assertTrue(shadowOf(map).getLastLoadedUrl().contains("Colline du Ch"));
    }

    @Test
    public void aPlanWithNoResultSaysSo() throws Exception {
        Activity a = plan("火星", "2026/12/20", "2026/12/23");
        // Polls until any toast has been shown, which marks the arrival of the answer.
        waitFor("the answer", () -> ShadowToast.getLatestToast() != null);
        assertEquals("没有找到合适的行程", ShadowToast.getTextOfLatestToast());
        // The waiting layout checked is the flight tab's (tab 3) own.
        View flightWaiting = ((FragmentPagerAdapter) ((ViewPager) a.findViewById(R.id.pager)).getAdapter()).getItem(3).getView().findViewById(R.id.ll_waiting_layout);
        assertEquals(View.GONE, flightWaiting.getVisibility());
        // an answer that holds no days says so too, on each page
        flightWaiting.setVisibility(View.VISIBLE);
        // The count is taken now, so the next check counts only the toasts raised by this one
        // call.
        int shown = ShadowToast.shownToastCount();
        ((RouteDataListener) ReflectionHelpers.getField(a, "mListener")).onResult(true, new JSONObject("{\"errorCode\":200,\"data\":[]}"));
        // The empty answer raises exactly three toasts.
        assertEquals(shown + 3, ShadowToast.shownToastCount());
        // The layout was made visible just before, so its GONE state here comes from handling the
        // empty answer.
        assertEquals(View.GONE, flightWaiting.getVisibility());
    }

    @Test
    public void aDayWithoutSitesKeepsItsPageOnTheSiteMap() throws Exception {
        // Day 1 holds only a meal and no site; days 2 and 3 each hold one site.
        String[] days = {"[{\"meal\":\"早餐\"}]", "[{\"site\":\"Louvre\",\"localizedName\":\"卢浮宫\"}]",
                "[{\"site\":\"Orsay\",\"localizedName\":\"奥赛博物馆\"}]"};
        ArrayList<RouteUnit> units = new ArrayList<>();
        for (int day = 1; day <= 3; day++) {
            // Each day starts with a TIME_TITLE unit, followed by the units parsed from that day's
            // JSON array.
            units.add(new RouteUnit(RouteUnit.TIME_TITLE, "法国", "巴黎", "巴黎", "fr", day));
            units.addAll(RouteUnit.getRouteUnitList("法国", "巴黎", "巴黎", "fr", day, new JSONArray(days[day - 1])));
        }
        Bundle data = new Bundle();
        data.putSerializable("routeUnitList", units);
        // With curDay 2 the current page is index 2, the third of the three pages.
        data.putInt("curDay", 2);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SiteRouteActivity.class).putExtra("data", data);
        ViewPager pages = Robolectric.buildActivity(SiteRouteActivity.class, intent).setup().get().findViewById(R.id.vp_point);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(2, pages.getCurrentItem());
        // texts(pages) reads only the pages currently attached to the pager, here those of days 2
        // and 3.
        assertTrue(texts(pages), texts(pages).contains("第2天|卢浮宫|卢浮宫|"));
        assertTrue(texts(pages), texts(pages).contains("第3天|奥赛博物馆|奥赛博物馆|"));
        // Moving to page 0 attaches the first day's page; "第1天|||" shows the page is kept even
        // though its two texts are empty.
        pages.setCurrentItem(0);
        assertTrue(texts(pages), texts(pages).contains("第1天|||"));
    }

    @Test
    public void whenTheServerIsDownTheControllersRequestsFail() {
        TestSupport.backEnd();
        ((HttpServer) System.getProperties().remove(BackEnd.class.getName())).stop(0);
        try {
            KeyToPlanController c = KeyToPlanController.getInstance(RuntimeEnvironment.getApplication());
            List<String> results = new ArrayList<>();
            HashMap<String, Integer> places = new HashMap<>();
            // The city maps to 0 in the map that TravelBlogRequest takes.
            places.put("巴黎", 0);
            c.getNotes((ok, json) -> results.add("notes " + ok + " " + json), new TravelBlogRequest(places, "2026-12-20"));
            c.getHomeMoreBlogs((ok, json) -> results.add("more " + ok + " " + json), 0, 15);
            c.getHomePageRecommend((ok, json) -> results.add("recommend " + ok + " " + json));
            // The three callbacks may come in any order, so the results are sorted before they are
            // compared.
            waitFor("the three answers", () -> results.size() == 3);
            results.sort(null);
            // Each request reports false with a null JSON once the server is gone.
            assertEquals("[more false null, notes false null, recommend false null]", results.toString());
        } finally {
            // backEnd() is called again here for the tests that follow, whatever the assertions
            // did.
            TestSupport.backEnd();
        }
    }
    /** The names of the articles a trip list page shows. */
    public static String articles(Activity a, int page) {
        ViewPager pager = a.findViewById(R.id.pager);
        View root = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(page).getView();
        ListView list = ((PullToRefreshListView) root.findViewById(R.id.travel_list_view)).getRefreshableView();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof Article) {
                sb.append(((Article) list.getAdapter().getItem(i)).getName()).append('|');
            }
        }
        return sb.toString();
    }

    @Test
    public void blogPageShowsTheDestinationsNotes() {
        Activity a = plan("法国", "2026/12/20", "2026/12/23");
        // The notes arrive after setup, so the tab is polled until it has articles.
        waitFor("notes", () -> !articles(a, 0).isEmpty());
        assertEquals("巴黎到尼斯的十天|法国南北自驾|", articles(a, 0));
    }

    @Test
    public void mapPageTurnsThroughTheCities() {
        Activity a = plan("意大利", "2026/12/20", "2026/12/22");
        ViewPager cities = a.findViewById(R.id.vp_point);
        // The pager's adapter is set only once the answer arrives, so its presence marks the data
        // being ready.
        waitFor("the cities", () -> cities.getAdapter() != null);
        assertEquals(2, cities.getAdapter().getCount());
        cities.setCurrentItem(1);
        // After moving to index 1, the pager's second child is taken to be that page.
        View page = cities.getChildAt(1);
        assertEquals("佛罗伦萨|Firenze|更多|地图路线|", texts(page));
        // The map link opens SiteRouteActivity, whose current page is index 2 for this city.
        page.findViewById(R.id.tv_map).performClick();
        Activity site = Robolectric.buildActivity(SiteRouteActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ViewPager) site.findViewById(R.id.vp_point)).getCurrentItem());
        // The "more" link passes the page's city name on under the extra "cityName".
        page.findViewById(R.id.tv_more).performClick();
        assertEquals("佛罗伦萨", shadowOf(a).getNextStartedActivity().getStringExtra("cityName"));
    }
}
