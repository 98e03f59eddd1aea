/*
 * Tests start the launcher activity with its drawer open, then follow drawer entries into the
 * screens they start. They check the new screen and the drawer header, which keeps updating while
 * that screen is used. main and drawer are set in start and shared by open and every test.
 * AccountsTest.signedOut resets the app's account statics both before launch and after each test.
 */
package cn.talvizo.silkroad.ui.activity;

import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.talvizo.silkroad.R;

/** The drawer's account header and its collect and download entries, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAccountTest {

    private Activity main;
    private View drawer;

    @Before
    public void start() throws Exception {
        // The reset comes before launch, so the drawer first renders its signed-out header.
        new AccountsTest().signedOut();
        main = MainActivityTest.launch();
        // Opening the drawer makes left_drawer's entries available to click.
        main.findViewById(R.id.iv_title_left).performClick();
        drawer = main.findViewById(R.id.left_drawer);
    }

    /** Taps the drawer entry and starts the screen it asked for. */
    private <T extends Activity> T open(int entry, Class<T> type) {
        drawer.findViewById(entry).performClick();
        // The entry's click only records the intent. The test checks its target class and then
        // builds that activity from the same intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(type, next).setup().get();
    }

    @Test
    public void drawerFollowsSignInAvatarAndSignOut() {
        // While signed out, the avatar entry opens the login screen.
        LoginActivity login = open(R.id.ivUserPhoto, LoginActivity.class);
        ((EditText) login.findViewById(R.id.login_id)).setText("13800000000");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        login.findViewById(R.id.login_btn).performClick();
        TextView name = drawer.findViewById(R.id.tvUserName);
        TextView desc = drawer.findViewById(R.id.tvUserDescriptor);
        // The drawer is watched, not the login screen: its header views change only once the
        // profile has arrived.
        waitFor("signature in drawer", () -> "一路向西".equals(desc.getText().toString()));
        assertEquals("丝路旅人", name.getText().toString());

        SettingActivity setting = open(R.id.rl_setting, SettingActivity.class);
        ImageView photo = drawer.findViewById(R.id.ivUserPhoto);
        // The drawable shown before the camera pick is the baseline; the uploaded avatar must
        // replace it in the drawer.
        Drawable before = photo.getDrawable();
        setting.findViewById(R.id.rl_avatar).performClick();
        setting.findViewById(R.id.tvOpenCamera).performClick();
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888));
        shadowOf(setting).receiveResult(shadowOf(setting).getNextStartedActivity(), Activity.RESULT_OK, picture);
        waitFor("new avatar in drawer", () -> photo.getDrawable() != before);

        // Signing out from settings resets the drawer header within the click, so no waiting is
        // needed.
        setting.findViewById(R.id.rl_quit).performClick();
        assertEquals("点击登录", name.getText().toString());
        assertEquals(View.GONE, desc.getVisibility());
    }

    @After
    public void signedOut() {
        new AccountsTest().signedOut();
    }

    @Test
    public void collectOpensWithThreeTabs() {
        CollectActivity a = open(R.id.rl_collect, CollectActivity.class);
        ViewPager pager = a.findViewById(R.id.viewpager_collect);
        // Three tabs, and tv_maps selects the last one, index 2.
        assertEquals(3, pager.getAdapter().getCount());
        a.findViewById(R.id.tv_maps).performClick();
        assertEquals(2, pager.getCurrentItem());
        assertTrue(a.findViewById(R.id.tv_maps).isSelected());
    }

    @Test
    public void downloadOpensWithTwoTabs() {
        DownloadActivity a = open(R.id.rl_download, DownloadActivity.class);
        ViewPager pager = a.findViewById(R.id.viewpager_collect);
        // Only two tabs here, so tv_maps selects index 1.
        assertEquals(2, pager.getAdapter().getCount());
        a.findViewById(R.id.tv_maps).performClick();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(a.findViewById(R.id.tv_maps).isSelected());
    }
}
