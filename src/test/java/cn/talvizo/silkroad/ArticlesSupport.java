package cn.talvizo.silkroad;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the article screens' tests share: a signed-in user, a finger drag, a call to the back end. */
public class ArticlesSupport {

    /**
     * Starts each test with a new request queue: a request of an earlier test whose answer was
     * never delivered (its looper is gone) would hold back later requests to the same URL.
     */
    public static void freshRequestQueue() throws Exception {
        // The singleton is cleared through reflection, so the next getInstance builds a new queue.
        // The field name has to match RequestManager's.
        java.lang.reflect.Field queue = cn.talvizo.silkroad.request.RequestManager.class.getDeclaredField("sInstance");
        queue.setAccessible(true);
        queue.set(null, null);
        java.lang.reflect.Field images = cn.talvizo.silkroad.cache.ImageCacheManager.class.getDeclaredField("sInstance");
        images.setAccessible(true);
        images.set(null, null); // its image loader holds the old queue
        // Makes sure the back end is running before anything builds a request.
        TestSupport.backEnd();
    }

    /** Makes a user with an open session on the back end and signs the app in with it. */
    public static String signIn(String userId) throws Exception {
        // The user is stored under its id, with the id as its name too.
        TestSupport.backEnd().users.put(userId, new JSONObject().put("userId", userId).put("name", userId));
        // The app gets the session the back end just opened. post() later sends the same value as
        // its cookie.
        String session = TestSupport.backEnd().openSession(userId);
        SilkRoadApplication.getApplication().onLogin(session);
        return session;
    }

    /** A finger put down at fromY, moved slowly to toY and lifted (no fling). */
    public static void drag(View view, float fromY, float toY) {
        // All events share the down time t. The ten moves come 50 ms apart and span 500 ms. The up
        // comes 1.5 s after the last move, so the gesture does not read as a fling.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Example: fromY 5 and toY 500 give moves at 54.5, 104, and so on, ending at 500.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, toY, 0));
    }

    /** The rows of a list without its header and footer rows. */
    public static int rows(ListView list) {
        // No adapter counts as zero rows. Once headers or footers are added, the adapter's count
        // includes them.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** POSTs JSON to the back end as the app would, with the session cookie; returns the answer. */
    public static JSONObject post(String path, JSONObject body, String session) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:8088" + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Cookie", "PHPSESSID=" + session);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so a failed call ends the test with an
        // exception instead of returning a body.
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
