/*
 * Robolectric tests drive the account screens (login, registration, profile, feedback and
 * settings) through their views. Each checks the outcome in the app's statics and preferences and
 * on the test back end returned by TestSupport.backEnd(). signedOut runs before and after every
 * test, so each one starts without a session. signIn skips the login screens by creating a user
 * and session on the back end and copying them into the app. Requests finish off the test thread,
 * so assertions wait behind waitFor, which polls a condition. Gallery is a fake content provider
 * that hands the avatar-picking code either file paths or items without one.
 */
package cn.talvizo.silkroad.ui.activity;

import static cn.talvizo.silkroad.TestSupport.backEnd;
import static cn.talvizo.silkroad.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import cn.talvizo.silkroad.ArticlesSupport;
import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.server.Accounts;
import cn.talvizo.silkroad.util.SPUtil;
import cn.talvizo.silkroad.util.Utils;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * The settings screen keeps the avatar at this external-storage file. The camera test expects
     * it to be created, and the sign-out test expects it to be deleted.
     */
    private static File avatar() {
        return new File(Environment.getExternalStorageDirectory(), "/talvizo/silkroad/avator.jpg");
    }

    /** The app's statics outlive each test's application: every test starts and ends signed out. */
    @Before
    @After
    public void signedOut() {
        // backEnd() is called only for its side effect of having the test back end available, and
        // its return value is dropped; the statics below are then reset by hand.
        backEnd();
        SilkRoadApplication.isLogin = false;
        SilkRoadApplication.SESSION_ID = null;
        SilkRoadApplication.USER_ID = "";
        SilkRoadApplication.USER_NAME = null;
        SilkRoadApplication.USER_DESC = null;
        SilkRoadApplication.USER_AVATAR_URL = null;
        // The token, open id and uid are cleared as well, so values that one test's login leaves
        // behind do not reach the next test.
        SilkRoadApplication.mAccessToken = null;
        SilkRoadApplication.mOpenId = null;
        SilkRoadApplication.mUid = null;
    }

    /** A user of the back end with an open session, signed in as the app keeps it. */
    private static JSONObject signIn(String name) throws Exception {
        // nanoTime makes each id distinct, so repeated signIn calls never replace a user already
        // in backEnd().users.
        String id = "t" + System.nanoTime();
        // signature and iconUrl start empty. Later tests read this same JSONObject after the back
        // end has changed it, so the caller gets the live record, not a snapshot.
        JSONObject user = new JSONObject().put("userId", id).put("name", name).put("signature", "").put("iconUrl", "");
        backEnd().users.put(id, user);
        // The back end opens the session first. The app's onLogin, USER_ID and the SPUtil
        // preferences then receive that id and the user, where a real login leaves them.
        String session = backEnd().openSession(id);
        SilkRoadApplication.getApplication().onLogin(session);
        SilkRoadApplication.USER_ID = id;
        SPUtil.setSessionId(RuntimeEnvironment.getApplication(), session);
        SPUtil.setUserName(RuntimeEnvironment.getApplication(), name);
        return user;
    }

    private static LoginActivity login(String phone, String password) {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the fields are filled.
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.login_id)).setText(phone);
        ((EditText) a.findViewById(R.id.login_pwd)).setText(password);
        // The click only starts the login request. Callers must waitFor its outcome because the
        // answer arrives later.
        a.findViewById(R.id.login_btn).performClick();
        return a;
    }

    @Test
    public void phoneLoginOpensSessionAndReadsProfile() {
        // These credentials match a user the test back end already knows; the name and signature
        // asserted below belong to that user.
        LoginActivity a = login("13800000000", "123456");
        // Waiting on the signature means the profile read has finished, not just the login
        // request.
        waitFor("signature", () -> "一路向西".equals(SPUtil.getUserDesc(a)));
        assertTrue(a.isFinishing());
        assertTrue(SilkRoadApplication.isLogin);
        assertEquals("丝路旅人", SPUtil.getUserName(a));
        // The session the app holds must map, on the back end, to the user id the app believes it
        // has.
        assertEquals(SilkRoadApplication.USER_ID, backEnd().sessions.get(SilkRoadApplication.SESSION_ID));
    }

    @Test
    public void wrongPasswordIsRefused() {
        // The known phone with another password: the activity must stay open and the app must stay
        // signed out.
        LoginActivity a = login("13800000000", "654321");
        waitFor("toast", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        assertFalse(SilkRoadApplication.isLogin);
    }

    @Test
    public void qqLoginMakesUserOnBackEnd() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // No fields are typed for QQ; the back end must create a user whose name starts with the
        // QQ prefix.
        a.findViewById(R.id.qq_login).performClick();
        waitFor("QQ user", () -> SPUtil.getUserName(a).startsWith("QQ用户"));
        assertTrue(a.isFinishing());
        // Only the session's presence is checked, because the test does not know the new user's
        // id.
        assertTrue(backEnd().sessions.containsKey(SilkRoadApplication.SESSION_ID));
    }

    @Test
    public void weiboLoginMakesUserOnBackEnd() {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.weibo_login).performClick();
        waitFor("Weibo user", () -> SPUtil.getUserName(a).startsWith("微博用户"));
        assertTrue(backEnd().sessions.containsKey(SilkRoadApplication.SESSION_ID));
    }

    @Test
    public void registerWithSmsCode() {
        // The remainder of nanoTime modulo 10^8 gives at most eight digits, so each run most
        // likely registers a fresh number. For example, 123456789012 gives 13956789012. Small
        // remainders are not zero-padded and give a shorter number.
        String phone = "139" + (System.nanoTime() % 100000000L);
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.register_id)).setText(phone);
        ((EditText) a.findViewById(R.id.register_pwd)).setText("secret");
        ((EditText) a.findViewById(R.id.register_name)).setText("新用户");
        // Asking for the code makes the back end record it in Accounts.instance.smsCodes, and the
        // test reads it from there instead of from an SMS.
        a.findViewById(R.id.tv_smscode).performClick();
        waitFor("SMS code", () -> Accounts.instance.smsCodes.containsKey(phone));
        ((EditText) a.findViewById(R.id.etCaptcha)).setText(Accounts.instance.smsCodes.get(phone));
        a.findViewById(R.id.register_btn).performClick();
        // Registration signs the new user in. After it, USER_ID and SESSION_ID refer to the
        // account just created.
        waitFor("registered", a::isFinishing);
        assertEquals(LoginActivity.REGISTER_OK, shadowOf(a).getResultCode());
        assertEquals("新用户", backEnd().users.get(SilkRoadApplication.USER_ID).optString("name"));
        assertEquals(SilkRoadApplication.USER_ID, backEnd().sessions.get(SilkRoadApplication.SESSION_ID));
    }

    @Test
    public void profileChangesSignature() throws Exception {
        JSONObject user = signIn("改签名");
        // The type extra chooses which profile field the screen edits; its value is used as it
        // stands.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileActivity.class).putExtra("type", "signture");
        ProfileActivity a = Robolectric.buildActivity(ProfileActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.tv_desc)).setText("慢慢走");
        // The title bar's right button saves, and the activity finishing marks the save as done.
        a.findViewById(R.id.tv_title_right).performClick();
        waitFor("saved", a::isFinishing);
        // The back end changed the JSONObject that signIn stored, so the assertion reads the
        // change directly from it.
        assertEquals("慢慢走", user.getString("signature"));
        assertEquals("慢慢走", SPUtil.getUserDesc(a));
    }

    @Test
    public void feedbackReachesBackEnd() throws Exception {
        JSONObject user = signIn("反馈者");
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.tv_feedback)).setText("地图很好用");
        a.findViewById(R.id.tv_title_right).performClick();
        waitFor("sent", a::isFinishing);
        // The newest feedback is the last entry in the list. It must carry the typed text and the
        // signed-in user's id.
        JSONObject last = Accounts.instance.feedback.get(Accounts.instance.feedback.size() - 1);
        assertEquals("地图很好用", last.getString("message"));
        assertEquals(user.getString("userId"), last.getString("userId"));
    }

    /**
     * NATIVE graphics gives real bitmap pixels, so the picture can be compressed, saved and
     * uploaded.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void newAvatarIsUploadedAndServed() throws Exception {
        JSONObject user = signIn("换头像");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.rl_avatar).performClick();
        a.findViewById(R.id.tvOpenCamera).performClick();
        Bitmap photo = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        // receiveResult delivers the result for the camera intent that the click started, with the
        // bitmap in the data extra where a camera thumbnail would be.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor("upload", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        assertTrue(avatar().exists());
        // The settings open again with the avatar kept on the device.
        Robolectric.buildActivity(SettingActivity.class).setup();
        // The upload set the user's iconUrl on the back end. That path, fetched from the server
        // root, must answer 200 with a non-empty body.
        HttpURLConnection c = (HttpURLConnection) new URL("http://server.example:8088/" + user.getString("iconUrl")).openConnection();
        assertEquals(200, c.getResponseCode());
        assertTrue(c.getInputStream().readAllBytes().length > 0);
    }

    /** A gallery whose items are the files at their paths; an item under /cloud has no file path. */
    public static class Gallery extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The column name decides what a reader can get. For _data it gets a file path; under
            // /cloud the column is title, so no path is given. Either way there is one row holding
            // the URI's path.
            MatrixCursor cursor = new MatrixCursor(new String[] {uri.getPath().startsWith("/cloud") ? "title" : "_data"});
            cursor.addRow(new Object[] {uri.getPath()});
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void galleryPictureIsUploadedAndOneThatCantBeReadIsLeftOut() throws Exception {
        signIn("相册");
        // save2Local writes a bitmap before the screen opens. The ImageView therefore starts with
        // a drawable that serves as the baseline, current.
        Utils.save2Local(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        File junk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "junk.jpg");
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // junk.jpg holds text, not image data, so it cannot be decoded as a picture.
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("no picture".getBytes());
        }
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver.registerProviderInternal("gallery.example", new Gallery());
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ImageView shown = a.findViewById(R.id.ivUserPhoto);
        Drawable current = shown.getDrawable();
        // The three picks come in order: a cloud item with no path, an undecodable file, and a
        // real PNG.
        for (String item : new String[] {"/cloud/1", junk.getPath(), photo.getPath()}) {
            a.findViewById(R.id.rl_avatar).performClick();
            a.findViewById(R.id.tvOpenGallary).performClick();
            shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().setData(Uri.parse("content://gallery.example" + item)));
            // The item doubles as the failure message. The drawable may change only for the PNG.
            // For example, for /cloud/1 the expected value is false, so the view must still show
            // current.
            assertEquals(item, item.equals(photo.getPath()), current != shown.getDrawable());
        }
        waitFor("upload", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("头像上传成功", ShadowToast.getTextOfLatestToast());
        // No closed cursor is left for the activity to query again when the screen comes back.
        assertTrue(shadowOf(a).getManagedCursors().isEmpty());
    }

    @Test
    public void refusedProfileChangesNothing() throws Exception {
        // A fresh queue keeps requests from earlier tests out of the finished-request count.
        ArticlesSupport.freshRequestQueue();
        AtomicInteger answered = new AtomicInteger();
        // The listener counts every request the queue finishes, whether it succeeded or failed.
        RequestManager.getInstance(RuntimeEnvironment.getApplication()).getRequestQueue()
                .addRequestFinishedListener(request -> answered.incrementAndGet());
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // While signed out, the quit row starts the login screen for a result.
        s.findViewById(R.id.rl_quit).performClick();
        Intent intent = shadowOf(s).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // QQ answers without a token, which the back end refuses.
        login.onComplete(new JSONObject().put("openid", "qq-1"));
        // Settings is told RESULT_OK even though login was refused. Two finished requests are
        // awaited before checking that neither of them stored a session.
        shadowOf(s).receiveResult(intent, Activity.RESULT_OK, null);
        waitFor("both refusals", () -> answered.get() == 2);
        // An empty session id shows that no refused answer stored one.
        assertEquals("", SPUtil.getSessionId(s));
    }

    @Test
    public void clearCacheEmptiesImageCache() throws Exception {
        // A 4096-byte file in the image loader's disk cache makes the shown size non-zero before
        // the cache is cleared.
        File dir = com.nostra13.universalimageloader.core.ImageLoader.getInstance().getDiskCache().getDirectory();
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "img"))) {
            out.write(new byte[4096]);
        }
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        TextView size = a.findViewById(R.id.tvCacheSize);
        assertFalse("0K".equals(size.getText().toString()));
        a.findViewById(R.id.rl_clear_cache).performClick();
        // The label and the file are checked straight after the click, so clearing has to finish
        // within the click.
        assertEquals("0K", size.getText().toString());
        assertFalse(new File(dir, "img").exists());
    }

    @Test
    public void signOutForgetsAccount() throws Exception {
        signIn("要走了");
        // A search path and an avatar file both exist before sign-out. The avatar must go and the
        // search history must stay.
        SPUtil.addSearchPath(RuntimeEnvironment.getApplication(), "北京-上海");
        Utils.save2Local(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class).setup().get();
        a.findViewById(R.id.rl_quit).performClick();
        assertFalse(SilkRoadApplication.isLogin);
        assertEquals("", SPUtil.getSessionId(a));
        assertEquals("登录", ((TextView) a.findViewById(R.id.tvQuit)).getText().toString());
        assertFalse(avatar().exists());
        assertEquals("北京-上海", SPUtil.getAllSearchPath(a).get(0));
    }

    /** Settings' sign-in row: the login screen it starts, signed in by click, its result handed back. */
    private static void signInFromSettings(SettingActivity s, int button, String phone, String password) {
        // When signed out, this row opens login for a result; when signed in, the same row signs
        // out, as the second click in phoneLoginAfterQqSignOutStaysPhoneUser relies on.
        s.findViewById(R.id.rl_quit).performClick();
        Intent intent = shadowOf(s).getNextStartedActivityForResult().intent;
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        ((EditText) login.findViewById(R.id.login_id)).setText(phone);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(button).performClick();
        waitFor("signed in", login::isFinishing);
        // The result reaches settings only after the login screen has finished, in the same order
        // as the real flow.
        shadowOf(s).receiveResult(intent, Activity.RESULT_OK, null);
    }

    @Test
    public void phoneLoginAfterQqSignOutStaysPhoneUser() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // QQ login first, with both fields left empty.
        signInFromSettings(s, R.id.qq_login, "", "");
        waitFor("QQ profile", () -> SPUtil.getUserName(s).startsWith("QQ用户"));
        // While signed in, the same row signs the QQ user out.
        s.findViewById(R.id.rl_quit).performClick();
        signInFromSettings(s, R.id.login_btn, "13800000000", "123456");
        waitFor("signature", () -> "一路向西".equals(SPUtil.getUserDesc(s)));
        // One more second lets any answer still in flight from the QQ session arrive. After that,
        // the name must still be the phone user's.
        long settled = System.currentTimeMillis() + 1000;
        waitFor("late answers", () -> System.currentTimeMillis() > settled);
        assertEquals("丝路旅人", SPUtil.getUserName(s));
        // The user behind the current session on the back end must be the one that owns this phone
        // number.
        assertEquals("13800000000", backEnd().users.get(backEnd().sessions.get(SilkRoadApplication.SESSION_ID)).optString("phoneNumber"));
    }
}
