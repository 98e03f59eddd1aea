/*
 * Runs the account and settings screen. onCreate fills in the name, signature and avatar from
 * saved preferences when the app-wide login flag is set, and shows the combined image and audio
 * cache size. Every click goes through one onClick switch, which leads to profile editing,
 * feedback, cache clearing, login or logout, or a camera/gallery picker panel. Results come back
 * in onActivityResult: after login it posts a profile request whose success handler stores the
 * session and user data and fetches the avatar, while a picked photo is shown at once and uploaded
 * on a worker thread. The avatar file on external storage is shared state, and a
 * LoadAvatorCompleteEvent on the EventBus tells this screen to reload that file after a download
 * or upload.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.event.LoadAvatorCompleteEvent;
import cn.talvizo.silkroad.event.LoginOutEvent;
import cn.talvizo.silkroad.event.LoginSucceedEvent;
import cn.talvizo.silkroad.event.ProfileSucceedEvent;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.translation.tool.FileUtils;
import cn.talvizo.silkroad.util.SPUtil;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.RoundedImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.tencent.connect.auth.QQAuth;

import de.greenrobot.event.EventBus;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers with the default EventBus at the end of onCreate and unregisters in onDestroy, so the
 * event handlers below only run while the activity exists.
 */
public class SettingActivity extends Activity implements View.OnClickListener {

    private static final String TAG = "SettingActivity";

    private TextView mCacheSize;
    private RelativeLayout mRlAvatar;
    private RelativeLayout mRlSignture;
    private RelativeLayout mRlNickName;
    /**
     * Panel holding the camera, gallery and cancel choices. It opens only from the avatar row
     * while logged in, and each of its three buttons hides it again.
     */
    private LinearLayout mPicll;
    private TextView mTvOpenCamera;
    private TextView mTvGetGallary;
    private TextView mTvCancel;
    private TextView mTvSignture;
    private View mQuitAccount;
    private ImageView mBackView;
    /**
     * Label of the quit row, switched between the logout and login strings so the same row does
     * either job.
     */
    private TextView mTvLoginOut;
    private TextView mTvUserName;
    private RoundedImageView mIvUserAvatar;
    /**
     * Created in onCreate and used only by quitAccount to log out.
     */
    private QQAuth mQQAuth;

    /**
     * Request code for LoginActivity. onActivityResult also uses the literal codes 1 (camera) and
     * 2 (gallery), so this value must stay different from both.
     */
    public static final int REQUEST_CODE_FOR_LOGIN = 0x0111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView, because window features can no longer be requested once
        // content is set.
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        findViewById(R.id.rl_feedback).setOnClickListener(this);
        findViewById(R.id.rl_clear_cache).setOnClickListener(this);
        mCacheSize = (TextView) findViewById(R.id.tvCacheSize);
        // 获取缓存文件
        mCacheSize.setText(getCacheSize());

        mRlAvatar = (RelativeLayout) findViewById(R.id.rl_avatar);
        mRlAvatar.setOnClickListener(this);
        mRlSignture = (RelativeLayout) findViewById(R.id.rl_signature);
        mRlSignture.setOnClickListener(this);
        mRlNickName = (RelativeLayout) findViewById(R.id.rl_nickname);
        mRlNickName.setOnClickListener(this);
        mPicll = (LinearLayout) findViewById(R.id.pic_ll);
        // Looked up inside the panel so these ids resolve within it.
        mTvOpenCamera = (TextView) mPicll.findViewById(R.id.tvOpenCamera);
        mTvOpenCamera.setOnClickListener(this);
        mTvGetGallary = (TextView) mPicll.findViewById(R.id.tvOpenGallary);
        mTvGetGallary.setOnClickListener(this);
        mTvCancel = (TextView) mPicll.findViewById(R.id.tvCancel);
        mTvCancel.setOnClickListener(this);
        mTvSignture = (TextView) findViewById(R.id.tv_sigture);

        mQuitAccount = findViewById(R.id.rl_quit);
        mQuitAccount.setOnClickListener(this);

        mBackView = (ImageView) findViewById(R.id.ivFinish);
        mBackView.setOnClickListener(this);
        mTvLoginOut = (TextView) findViewById(R.id.tvQuit);
        mTvUserName = (TextView) findViewById(R.id.tv_nickname);
        mIvUserAvatar = (RoundedImageView) findViewById(R.id.ivUserPhoto);

        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", getApplicationContext());

        // The login flag is read once here; later changes reach this screen through the event
        // handlers.
        if (SilkRoadApplication.isLogin) {
            mTvLoginOut.setText(getString(R.string.quit_account));
            mTvUserName.setText(SPUtil.getUserName(SettingActivity.this));
            mTvSignture.setText(SPUtil.getUserDesc(SettingActivity.this));
        } else {
            mTvLoginOut.setText(getString(R.string.login));
        }

        if (SilkRoadApplication.isLogin) {
            mIvUserAvatar.setVisibility(View.VISIBLE);
            // The saved avatar file is tried first, so a picture that was already downloaded or
            // uploaded shows without a network call. The remote URL is fetched only when that file
            // cannot be read.
            Bitmap bitmap = Utils.getBitmapFromLocal(SettingActivity.this, "/talvizo/silkroad/avator.jpg");
            if (bitmap != null) {
                mIvUserAvatar.setImageBitmap(bitmap);
            } else if (!TextUtils.isEmpty(SilkRoadApplication.USER_AVATAR_URL)) {
                ImageCacheManager.getInstance(SettingActivity.this).getImage(
                        SilkRoadApplication.USER_AVATAR_URL, new ImageLoader.ImageListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }

                            @Override
                            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                                // Volley's ImageLoader can call back at once with a null bitmap
                                // before the download finishes, so only a real bitmap is saved. It
                                // is saved before the event is posted so the handler reads the new
                                // file.
                                if (response.getBitmap() != null) {
                                    Utils.save2Local(SettingActivity.this, response.getBitmap());
                                    EventBus.getDefault().post(new LoadAvatorCompleteEvent());
                                }
                            }
                        });
            }

        } else {
            mIvUserAvatar.setVisibility(View.GONE);
        }

        // Registered after every view is bound, because the handlers write to these fields.
        EventBus.getDefault().register(SettingActivity.this);
    }

    /**
     * Adds the size of the image loader's disk cache directory to the size of the audio download
     * directory, then formats the total. Above 500 KiB (512000 bytes) it shows megabytes cut to
     * one decimal, otherwise whole kilobytes. For example, 1572864 bytes becomes 1.5M, and 300000
     * bytes becomes 300000 / 1024 = 292, shown as 292K.
     */
    private String getCacheSize() {
        com.nostra13.universalimageloader.core.ImageLoader imageLoader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        File cacheDir = imageLoader.getDiskCache().getDirectory();
        String cacheSizeStr;
        long imgCacheSize = Utils.getFolderSize(cacheDir);
        File audioDir = new File(FileUtils.getAudioDownloadPath(this));
        long audioCacheSize = Utils.getFolderSize(audioDir);
        long cacheSize = imgCacheSize + audioCacheSize;
        Log.d(TAG, "cacheSize:" + cacheSize);
        if (cacheSize > 1024 * 500) {
            // Double.toString always writes a decimal point with at least one digit after it, so
            // index + 2 stays inside the string. The substring cuts digits off rather than
            // rounding, so 2.96 shows as 2.9.
            String mSize = cacheSize / (1024 * 1024.0) + "";
            int index = mSize.indexOf(".");
            // keep one digit after the decimal point
            cacheSizeStr = mSize.substring(0, index + 2) + "M";
        } else {
            // Integer division drops the remainder, so any total under 1024 bytes shows as 0K.
            cacheSizeStr = cacheSize / 1024 + "K";
        }
        return cacheSizeStr;
    }

    /**
     * Clears the image loader's memory and disk caches and deletes the whole audio download
     * directory. The caller has already set the label to 0K without measuring again.
     */
    private void clearCache() {
        com.nostra13.universalimageloader.core.ImageLoader imageLoader =
                com.nostra13.universalimageloader.core.ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
        File audioDir = new File(FileUtils.getAudioDownloadPath(this));
        Utils.deleteFolder(audioDir);
    }

    @Override
    public void onClick(View v) {
        // A null view is ignored, and ids that are not listed fall through to default and do
        // nothing.
        if (v != null) {
            switch (v.getId()) {
                case R.id.ivFinish:
                    finish();
                    break;
                case R.id.rl_avatar:
                    // The picker opens only while logged in, because the upload sends the session
                    // id from login as its cookie.
                    if (SilkRoadApplication.isLogin) {
                        mPicll.setVisibility(View.VISIBLE);
                    }
                    break;
                case R.id.rl_nickname:
                    Intent name_intent = new Intent(SettingActivity.this, ProfileActivity.class);
                    // The "type" extra tells ProfileActivity which field to edit. The signature
                    // row sends the string "signture" exactly as written.
                    name_intent.putExtra("type", "nickname");
                    startActivity(name_intent);
                    break;
                case R.id.rl_signature:
                    Intent sign_intent = new Intent(SettingActivity.this, ProfileActivity.class);
                    sign_intent.putExtra("type", "signture");
                    startActivity(sign_intent);
                    break;
                case R.id.rl_clear_cache:
                    mCacheSize.setText("0K");
                    clearCache();
                    break;
                case R.id.rl_feedback:
                    if (!SilkRoadApplication.isLogin) {
                        Toast.makeText(SettingActivity.this, R.string.login_none_alert,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent feedback = new Intent(SettingActivity.this, FeedbackActivity.class);
                        startActivity(feedback);
                    }
                    break;
                case R.id.rl_quit:
                    // One row does two jobs: it logs out when logged in, and otherwise starts
                    // LoginActivity for a result so onActivityResult can load the profile
                    // afterwards.
                    if (SilkRoadApplication.isLogin) {
                        quitAccount();
                    } else {
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivityForResult(intent, REQUEST_CODE_FOR_LOGIN);
                    }
                    break;
                case R.id.tvOpenCamera:
                    Intent cameraIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    // Code 1 matches the camera branch in onActivityResult, which reads the bitmap
                    // from the "data" extra.
                    startActivityForResult(cameraIntent, 1);
                    mPicll.setVisibility(View.GONE);
                    break;
                case R.id.tvOpenGallary:
                    Intent gallaryIntent = new Intent();
                    gallaryIntent.setType("image/*");
                    gallaryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    // Code 2 matches the gallery branch, which turns the returned Uri into a file
                    // path and decodes it.
                    startActivityForResult(Intent.createChooser(gallaryIntent, "Select Picture"), 2);
                    mPicll.setVisibility(View.GONE);
                    break;
                case R.id.tvCancel:
                    mPicll.setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Hides and empties the profile views, resets the login flag and the token, id, session and
     * profile fields on SilkRoadApplication, deletes the cached avatar file, clears the stored
     * account in preferences, logs out through QQAuth and posts LoginOutEvent for other
     * subscribers.
     */
    public void quitAccount() {
        mIvUserAvatar.setVisibility(View.GONE);
        mTvUserName.setText("");
        mTvSignture.setText("");
        SilkRoadApplication.isLogin = false;
        SilkRoadApplication.mAccessToken = "";
        SilkRoadApplication.mUid = "";
        SilkRoadApplication.USER_AVATAR_URL = "";
        SilkRoadApplication.USER_DESC = "";
        SilkRoadApplication.USER_NAME = "";
        SilkRoadApplication.USER_ID = "";
        SilkRoadApplication.SESSION_ID = "";
        SilkRoadApplication.mOpenId = "";
        // Removing the file keeps the next login from showing the old picture, since onCreate
        // reads this file before anything else.
        Utils.deleteFolder(new File(Environment.getExternalStorageDirectory(), "/talvizo/silkroad/avator.jpg"));
        SPUtil.clearAccount(getApplicationContext());
        mQQAuth.logout(SettingActivity.this);
        EventBus.getDefault().post(new LoginOutEvent());
        // Switches the label back so the same row now opens LoginActivity.
        mTvLoginOut.setText(getString(R.string.login));
    }

    /**
     * EventBus delivers onEventMainThread handlers on the main thread. This matters because
     * uploadPhoto posts this event from the AsyncTask's worker thread, and the handler touches
     * views.
     */
    public void onEventMainThread(LoadAvatorCompleteEvent completeEvent) {
        Bitmap bitmap = Utils.getBitmapFromLocal(SettingActivity.this, "/talvizo/silkroad/avator.jpg");
        if (bitmap != null) {
            mIvUserAvatar.setVisibility(View.VISIBLE);
            mIvUserAvatar.setImageBitmap(bitmap);
        }
    }

    /**
     * Delivered on the thread that posts the event, and it writes to views. The name and signature
     * are replaced only when the stored values are non-empty, so otherwise the old text stays.
     */
    public void onEvent(LoginSucceedEvent event) {
        mTvLoginOut.setText(getString(R.string.quit_account));
        if (!TextUtils.isEmpty(SPUtil.getUserName(SettingActivity.this))) {
            mTvUserName.setText(SPUtil.getUserName(SettingActivity.this));
        }

        if (!TextUtils.isEmpty(SPUtil.getUserDesc(SettingActivity.this))) {
            mTvSignture.setVisibility(View.VISIBLE);
            mTvSignture.setText(SPUtil.getUserDesc(SettingActivity.this));
        }
    }

    /**
     * Posted by profileGetSucceed once preferences are written, and refreshes the same views the
     * login handler does.
     */
    public void onEvent(ProfileSucceedEvent event) {
        mTvLoginOut.setText(getString(R.string.quit_account));
        if (!TextUtils.isEmpty(SPUtil.getUserName(SettingActivity.this))) {
            mTvUserName.setText(SPUtil.getUserName(SettingActivity.this));
        }
        if (!TextUtils.isEmpty(SPUtil.getUserDesc(SettingActivity.this))) {
            mTvSignture.setVisibility(View.VISIBLE);
            mTvSignture.setText(SPUtil.getUserDesc(SettingActivity.this));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from keeping a reference to this destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The branch is chosen by request code alone. For login, the open id wins over the uid,
        // and when both are empty nothing is loaded.
        if (requestCode == REQUEST_CODE_FOR_LOGIN) {
            if (!TextUtils.isEmpty(SilkRoadApplication.mOpenId)) {
                loadUserInfo(SilkRoadApplication.mAccessToken, null, SilkRoadApplication.mOpenId,
                        false);
            } else if (!TextUtils.isEmpty(SilkRoadApplication.mUid)) {
                loadUserInfo(SilkRoadApplication.mAccessToken, SilkRoadApplication.mUid, null, true);
            }
        } else if (requestCode == 1) {
            if (intent != null) {
                // The camera app returns its picture as a Bitmap under the "data" extra.
                Bitmap bm = (Bitmap) intent.getExtras().get("data");
                if (bm != null) {
                    mIvUserAvatar.setVisibility(View.VISIBLE);
                    mIvUserAvatar.setImageBitmap(bm);
                    // The picture is shown before the upload finishes. A successful upload saves
                    // it locally and posts LoadAvatorCompleteEvent, which shows it again from the
                    // file.
                    new UploadAvatarTask().execute(bm);
                }
            }
        } else if (requestCode == 2) {
            if (intent != null) {
                Bitmap bitmap = decodeBitmap(intent.getData());
                if (bitmap != null) {
                    mIvUserAvatar.setVisibility(View.VISIBLE);
                    mIvUserAvatar.setImageBitmap(bitmap);
                    new UploadAvatarTask().execute(bitmap);
                }
            }
        }
    }

    /**
     * Queries the content resolver for the DATA column, reads the first row's path and decodes
     * that file. If the column is missing the path is null, and BitmapFactory.decodeFile returns
     * null when it cannot decode, which the caller checks.
     */
    private Bitmap decodeBitmap(Uri uri) {
        String[] projection = {
            MediaColumns.DATA
        };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        int column_index = cursor.getColumnIndex(MediaColumns.DATA);
        cursor.moveToFirst();
        String filePath = column_index < 0 ? null : cursor.getString(column_index);
        cursor.close();
        return BitmapFactory.decodeFile(filePath);
    }

    /**
     * 上传照片
     */
    public boolean uploadPhoto(Bitmap mPhoto) {

        // Runs on the UploadAvatarTask worker thread and blocks on the HTTP call. It returns true
        // only for status 200 with a JSON body whose errorMessage is exactly "OK"; an exception
        // leaves it false.
        boolean ifSuccess = false;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect on the bytes.
        mPhoto.compress(Bitmap.CompressFormat.PNG, 100, bos);
        byte[] data = bos.toByteArray();
        HttpPost httppost = new HttpPost("http://api.server.example:8088/frontdoor/api/upload");
        // The session id saved at login identifies the user to the upload endpoint.
        httppost.addHeader("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
        ByteArrayBody bab = new ByteArrayBody(data, "avatar.jpg");
        MultipartEntity reqEntity = new MultipartEntity();
        // The image bytes are sent as the multipart part named "file", with the file name
        // avatar.jpg.
        reqEntity.addPart("file", bab);
        httppost.setEntity(reqEntity);
        HttpClient hc = new DefaultHttpClient();
        try {
            HttpResponse response = hc.execute(httppost);
            StatusLine status = response.getStatusLine();
            int state = status.getStatusCode();
            if (HttpStatus.SC_OK == state) {
                InputStream in = response.getEntity().getContent();
                String res = getResultStr(in);
                JSONObject json = new JSONObject(res);
                Object errorMessage = json.opt("errorMessage");
                if ("OK".equals(errorMessage)) {
                    // The picture is saved locally only after the server accepts it, and the event
                    // then makes the main thread reload it from disk.
                    Utils.save2Local(SettingActivity.this, mPhoto);
                    EventBus.getDefault().post(new LoadAvatorCompleteEvent());
                    ifSuccess = true;
                }
            }
        } catch (Exception e) {

        }
        return ifSuccess;
    }

    /**
     * Reads the stream as UTF-8 line by line and joins the lines with no separators, so "a\nb"
     * becomes "ab" and an empty stream gives "". If an IOException occurs, it returns whatever was
     * read before it.
     */
    public static String getResultStr(InputStream is) {
        String result = "";
        try {
            InputStreamReader isReader = new InputStreamReader(is, "utf-8");
            BufferedReader bufReader = new BufferedReader(isReader);
            String line = "";
            while ((line = bufReader.readLine()) != null)
                result += line;
            bufReader.close();
            is.close();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Builds the JSON body: the access token plus either the uid with the source key when
     * isFromWeibo is true, or the openid with the consumer key otherwise. Volley then posts it to
     * the profile endpoint, and profileGetSucceed or profileGetFail handles the reply.
     */
    public void loadUserInfo(String access_token, String uid, String open_id, boolean isFromWeibo) {
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", access_token);
            if (isFromWeibo) {
                params.put("source", "YOUR_WEIBO_APP_KEY");
                params.put("uid", uid);
            } else {
                params.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
                params.put("openid", open_id);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest profileRequest = new JsonObjectRequest(Request.Method.POST,
                "http://api.server.example:8088/frontdoor/api/user/profile", params,
                profileGetSucceed(), profileGetFail()) {
        };
        RequestManager.getInstance(this).addToRequestQueue(profileRequest, TAG);
    }

    /**
     * Volley calls this listener on the main thread. If the reply has no "data" object, it returns
     * without changing anything.
     */
    public Response.Listener<JSONObject> profileGetSucceed() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "profileGetSucceed:" + response);
                JSONObject object = response.optJSONObject("data");
                if (object == null) {
                    return;
                }
                String userName = object.optString("name");
                String sessionId = object.optString("sessionId");
                String userDesc = object.optString("description");
                String avatar = object.optString("iconUrl");
                // The session id from the reply is handed to the application first, then stored in
                // preferences below, and uploadPhoto later sends it as the cookie.
                SilkRoadApplication.getApplication().onLogin(sessionId);
                SilkRoadApplication.USER_NAME = userName;
                SilkRoadApplication.USER_DESC = userDesc;
                // iconUrl is a path relative to the server, so the base address is put in front of
                // it. An empty iconUrl leaves only the base address stored.
                SilkRoadApplication.USER_AVATAR_URL = "http://api.server.example:8088/" + avatar;

                SPUtil.setSessionId(getApplicationContext(), sessionId);
                SPUtil.setAvatarUrl(getApplicationContext(), SilkRoadApplication.USER_AVATAR_URL);
                SPUtil.setUserDesc(getApplicationContext(), userDesc);
                SPUtil.setUserName(getApplicationContext(), userName);

                // The avatar is downloaded only when the server returned a path.
                if (!TextUtils.isEmpty(avatar)) {
                    loadAvator("http://api.server.example:8088/" + avatar);
                }

                // Posted after preferences are written, because subscribers read the name and
                // description back from SPUtil.
                EventBus.getDefault().post(new ProfileSucceedEvent());
            }
        };
    }

    /**
     * A failure is only printed, and the screen stays as it was.
     */
    public Response.ErrorListener profileGetFail() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError err) {
                System.out.println(err.toString());
            }
        };
    }

    /**
     * Downloads through the shared image cache, saves a non-null bitmap to the avatar file and
     * posts LoadAvatorCompleteEvent so the main-thread handler shows it.
     */
    private void loadAvator(String url) {
        ImageCacheManager.getInstance(SettingActivity.this).getImage(url, new ImageLoader.ImageListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

            }

            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    Utils.save2Local(SettingActivity.this, response.getBitmap());
                    EventBus.getDefault().post(new LoadAvatorCompleteEvent());
                }
            }
        });
    }

    /**
     * Takes the Bitmap as its first argument, uploads it on the worker thread, then shows a
     * success or failure toast on the main thread.
     */
    public class UploadAvatarTask extends AsyncTask<Object, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Object... args) {
            Bitmap mPhoto = (Bitmap) args[0];
            return uploadPhoto(mPhoto);
        }

        @Override
        protected void onPostExecute(Boolean uploaded) {
            // uploadPhoto returns a primitive boolean, so this boxed value is never null when it
            // is unboxed here.
            if (uploaded) {
                Toast.makeText(SettingActivity.this.getApplicationContext(),
                        SettingActivity.this.getString(R.string.upload_head_succeed),
                        Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(SettingActivity.this.getApplicationContext(),
                        SettingActivity.this.getString(R.string.upload_head_fail),
                        Toast.LENGTH_SHORT).show();
            }
            super.onPostExecute(uploaded);
        }

    }
}
