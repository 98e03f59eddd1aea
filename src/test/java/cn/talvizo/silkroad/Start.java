/*
 * Drives the launcher activity under Robolectric and records what a user would see: texts of
 * visible views go to standard output, and full-window drawings go to PNG files. Each wait pairs
 * looper idling with a short real sleep, because back-end answers arrive off the main thread. The
 * window is redrawn after each wait so layout and image views reflect the new state. The drawer is
 * opened through a view inside the list's first child, so that child must be laid out before the
 * click.
 */
package cn.talvizo.silkroad;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (mvn -q test -Dtest=Start): the back-end stand-in, then the launcher the manifest
 * declares; prints the home screen's texts once its recommended articles are in and saves
 * target/start.png, then opens the drawer and saves target/start-drawer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        TestSupport.backEnd();
        Context app = RuntimeEnvironment.getApplication();
        // The launcher class is read from the manifest's launch intent rather than named, and
        // asSubclass fails at once if it is not an Activity.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        ListView list = activity.findViewById(R.id.lvHome);
        // More than one adapter entry means at least one row beyond the first has arrived.
        TestSupport.waitFor("the recommended articles", () -> list.getAdapter().getCount() > 1);
        print("first screen", activity);

        activity.findViewById(R.id.tv_my_intro).performClick();
        settle(activity);
        // Allows up to ten seconds of wall time, each round idling one simulated second; the
        // screenshot is saved even if the images never show.
        long deadline = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < deadline && !imagesShown(list)) {
            settle(activity);
        }
        print("second screen", activity);
        save(activity, "target/start.png");

        // The first child holds the left title button that opens the drawer.
        list.getChildAt(0).findViewById(R.id.iv_title_left).performClick();
        settle(activity);
        print("drawer", activity);
        save(activity, "target/start-drawer.png");
    }

    /**
     * Advances the main looper clock by a second so delayed posts run, sleeps 100 ms of real time
     * so background network threads can deliver, then redraws so the next check sees laid-out
     * views.
     */
    private static void settle(Activity activity) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Thread.sleep(100);
        draw(activity);
    }

    /**
     * Child 0 is skipped because it holds the title button, not an article. With only child 0
     * present the result is false, so the caller keeps waiting.
     */
    private static boolean imagesShown(ListView list) {
        for (int i = 1; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.ll_waiting_layout).getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return list.getChildCount() > 1;
    }

    /**
     * The decor view is measured and laid out at the exact display size the qualifiers give: 360
     * by 640 dp at xhdpi is 720 by 1280 pixels. It then draws into a new bitmap, and NATIVE
     * graphics mode makes those real pixels.
     */
    private static Bitmap draw(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(Activity activity, String path) throws Exception {
        Bitmap bitmap = draw(activity);
        // The quality argument is ignored for lossless PNG; the path is relative to the working
        // directory, so target must already exist.
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + path);
    }

    private static void print(String title, Activity activity) {
        System.out.println("== " + title);
        printTexts(activity.getWindow().getDecorView());
    }

    /**
     * Walks the tree depth first and prunes any view that is not shown or has no on-screen
     * rectangle, so closed drawers and scrolled-off rows print nothing.
     */
    private static void printTexts(View view) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
