/*
 * Runs the sign-in screen. It offers phone-number and password login against the app's backend,
 * plus QQ and Weibo authorization. A successful phone login stores the session id, user id, name
 * and avatar URL in SilkRoadApplication's static fields and in SPUtil preferences, posts a
 * LoginSucceedEvent, starts fetching the avatar and profile, and finishes the screen. QQ results
 * arrive in onComplete through IUiListener, and Weibo results arrive in onLoginSuccess through
 * AuthDialogListener; both post the same event and ask the backend profile endpoint for the user's
 * data. All backend calls go through RequestManager's Volley queue, and their listeners may run
 * after finish() has been called.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.WifiService;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.event.LoadAvatorCompleteEvent;
import cn.talvizo.silkroad.event.LoginSucceedEvent;
import cn.talvizo.silkroad.event.ProfileSucceedEvent;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.util.SPUtil;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.wbsdk.AuthDialogListener;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IRequestListener;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.tencent.utils.HttpUtils;

import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener, IUiListener,
        AuthDialogListener.LoginResultListener {

    /**
     * Result code that ends this screen when the register screen returns it. onActivityResult
     * checks only the result code, not the request code 10000 used to start registration.
     */
    public static final int REGISTER_OK = 10001;
    private static final String TAG = "LoginActivity";
    private TextView mRegisterBtn;
    private EditText mLoginId;
    private EditText mLoginPsd;
    private Button mLoginBtn;
    private ImageView mQQLogin;
    private ImageView mWeiboLogin;

    /**
     * Both QQ objects are built from the same app id. mQQAuth is only asked whether a session is
     * still valid, while mTencent performs the login and must receive activity results.
     */
    private Tencent mTencent;
    private QQAuth mQQAuth;

    private WeiboAuth mWeiboAuth;
    /**
     * Drives Weibo authorization. Its outcome reaches mAuthListener only after onActivityResult
     * hands the result to authorizeCallBack.
     */
    private SsoHandler mSsoHandler;

    /**
     * This activity is registered as the listener's login handler, so Weibo outcomes come back
     * through onLoginSuccess or onLoginFail.
     */
    private AuthDialogListener mAuthListener;
    /**
     * Waiting overlay. checkUserInput shows it before the login request is sent, and every outcome
     * of that request hides it again: the success listener, its catch block, or loginFail.
     */
    private View mLoadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before content is set, so this call has
        // to come ahead of setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mRegisterBtn = (TextView) findViewById(R.id.tvReg);
        // Enlarges the tap area of the register link by 40 on each side, so a touch just outside
        // the text still counts.
        Utils.expandViewTouchDelegate(mRegisterBtn, 40, 40, 40, 40);
        mRegisterBtn.setOnClickListener(this);
        mLoginId = (EditText) findViewById(R.id.login_id);
        mLoginPsd = (EditText) findViewById(R.id.login_pwd);
        // Forces masked password input in code, whatever input type the layout declares.
        mLoginPsd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        mLoginBtn = (Button) findViewById(R.id.login_btn);
        mLoginBtn.setOnClickListener(this);
        mWeiboLogin = (ImageView) findViewById(R.id.weibo_login);
        mWeiboLogin.setOnClickListener(this);
        mQQLogin = (ImageView) findViewById(R.id.qq_login);
        mQQLogin.setOnClickListener(this);
        mLoadingView = findViewById(R.id.ll_waiting_layout);
        mLoadingView.setVisibility(View.GONE);

        mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());
        mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", this.getApplicationContext());

        // The scope argument is a single comma-separated string joined from pieces. Each piece
        // keeps its trailing comma except the last one.
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
                "http://www.app.example",
                "email," + "direct_messages_read," + "direct_messages_write,"
                        + "friendships_groups_read," + "friendships_groups_write,"
                        + "statuses_to_me_read," + "follow_app_official_microblog");
        mSsoHandler = new SsoHandler(LoginActivity.this, mWeiboAuth);
        mAuthListener = new AuthDialogListener(this);
        mAuthListener.setLoginHandler(this);
    }

    /**
     * 标准登录
     */
    private void login() {
        // Builds the login body from the typed phone number and the password run through
        // Utils.SHA1, so the raw password text is not placed in the body. If a put throws, the
        // trace is printed and the request still goes out with whatever fields were already added.
        JSONObject params = new JSONObject();
        try {
            params.put("phoneNumber", mLoginId.getText().toString());
            params.put("password", Utils.SHA1(mLoginPsd.getText().toString()));
            params.put("appId", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        JsonObjectRequest loginRequest = new JsonObjectRequest(Request.Method.POST,
                "http://server.example:8088/frontdoor/api/user/login", params,
                loginSucceed(), loginFail()) {
        };
        // The queued request is tagged with TAG. The loading view stays visible until loginSucceed
        // or loginFail runs.
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(loginRequest, TAG);
    }

    public Response.Listener<JSONObject> loginSucceed() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG, "loginSucceed:" + response);
                    mLoadingView.setVisibility(View.GONE);
                    // getInt throws if errorCode is missing, which lands in the catch block: the
                    // overlay is hidden and no toast appears. A 200 with no data object fails the
                    // same way through a NullPointerException on data.
                    if (response.getInt("errorCode") == 200) {
                        JSONObject data = response.optJSONObject("data");
                        String sessionIdString = data.optString("sessionId");
                        String userId = data.optString("userId");
                        // Session and user fields are stored before the event is posted, so
                        // subscribers read the new values. A missing iconUrl gives an empty
                        // optString, leaving the avatar URL as the bare server base.
                        SilkRoadApplication.getApplication().onLogin(sessionIdString);
                        SPUtil.setSessionId(getApplicationContext(), sessionIdString);
                        SilkRoadApplication.USER_ID = userId;
                        SilkRoadApplication.USER_NAME = data.optString("nickname");
                        SPUtil.setUserName(LoginActivity.this, SilkRoadApplication.USER_NAME);
                        SilkRoadApplication.USER_AVATAR_URL = "http://server.example:8088/" + data.optString("iconUrl");
                        EventBus.getDefault().post(new LoginSucceedEvent());
                        Toast.makeText(getApplicationContext(), R.string.login_succeed, Toast.LENGTH_SHORT).show();
                        // The avatar and profile requests are queued before finish(). Their
                        // callbacks still run after the screen is gone.
                        loadAvator(SilkRoadApplication.USER_AVATAR_URL);
                        getProfile(userId);
                        finish();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.login_exception, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    mLoadingView.setVisibility(View.GONE);
                    e.printStackTrace();
                }

            }
        };
    }

    private void loadAvator(String AvatorUrl) {
        // Volley's ImageLoader can call onResponse first with a null bitmap when the image is not
        // cached, and then again with the loaded image. The null check skips that first call, so
        // the avatar is saved and the event posted only once a real bitmap arrives. Load errors
        // are dropped, so no event follows a failure.
        ImageCacheManager.getInstance(this).getImage(AvatorUrl, new ImageLoader.ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
                Bitmap mBitmap = container.getBitmap();
                if (mBitmap != null) {
                    Utils.save2Local(LoginActivity.this, mBitmap);
                    EventBus.getDefault().post(new LoadAvatorCompleteEvent());
                }
            }
        });
    }

    /**
     * 请求第三方用户信息
     */
    public void loadUserInfo(String token, String uid, String openId, boolean isWeibo) {
        // Sends the third-party access token to the backend profile endpoint. Weibo requests add
        // the app key as source plus uid; QQ requests add the app id as oauth_consumer_key plus
        // openid, and the other id argument is ignored. No session cookie is attached here, unlike
        // the modify requests.
        JSONObject params = new JSONObject();
        try {
            params.put("access_token", token);
            if (isWeibo) {
                params.put("source", "YOUR_WEIBO_APP_KEY");
                params.put("uid", uid);
            } else {
                params.put("oauth_consumer_key", "YOUR_QQ_APP_ID");
                params.put("openid", openId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest profileRequest = new JsonObjectRequest(Request.Method.POST,
                "http://server.example:8088/frontdoor/api/user/profile", params,
                profileGetSucceed(), profileGetFail()) {
        };
        RequestManager.getInstance(this).addToRequestQueue(profileRequest, TAG);
    }

    public Response.Listener<JSONObject> profileGetSucceed() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "profileGetSucceed:" + response);
                // A response without a data object returns early, so nothing is saved and no
                // ProfileSucceedEvent is posted.
                JSONObject object = response.optJSONObject("data");
                if (object == null) {
                    return;
                }
                String userName = object.optString("name");
                String sessionId = object.optString("sessionId");
                String userDesc = object.optString("description");
                // Missing fields come back from optString as empty strings, and those empties are
                // saved as they are.
                String avatar = object.optString("iconUrl");
                // 保存用户信息
                SilkRoadApplication.getApplication().onLogin(sessionId);
                SilkRoadApplication.USER_NAME = userName;
                SilkRoadApplication.USER_DESC = userDesc;
                SilkRoadApplication.USER_AVATAR_URL = "http://server.example:8088/" + avatar;
                SPUtil.setSessionId(getApplicationContext(), sessionId);
                // The avatar URL is stored even when iconUrl is empty, giving just the server
                // base. The image itself is fetched only when iconUrl is non-empty.
                SPUtil.setAvatarUrl(getApplicationContext(), "http://server.example:8088/" + avatar);
                SPUtil.setUserDesc(getApplicationContext(), userDesc);
                SPUtil.setUserName(getApplicationContext(), userName);
                if (!TextUtils.isEmpty(avatar))
                    loadAvator("http://server.example:8088/" + avatar);
                EventBus.getDefault().post(new ProfileSucceedEvent());
            }
        };
    }

    public Response.ErrorListener profileGetFail() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Profile failures are only printed, so the stored state stays as it was.
                System.out.println(error.toString());
            }
        };
    }

    /**
     * GET request with the user id appended to the path. Casting null to JSONObject picks the
     * JSON-body constructor overload, and the request carries no body. It is queued without a tag,
     * unlike the other requests.
     */
    private void getProfile(String id) {
        JsonObjectRequest profileRequest = new JsonObjectRequest(Request.Method.GET,
                "http://server.example:8088/frontdoor/api/user/profile/" + id,
                (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d("usertrack", "profile:" + response.toString());
                try {
                    int status = response.getInt("errorCode");
                    if (status == 200) {
                        // Only the signature is copied. A missing data object or signature throws
                        // JSONException, which is printed, and no event is posted.
                        SilkRoadApplication.USER_DESC = response.getJSONObject("data").getString("signature");
                        SPUtil.setUserDesc(LoginActivity.this, SilkRoadApplication.USER_DESC);
                        EventBus.getDefault().post(new ProfileSucceedEvent());
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
        RequestManager.getInstance(this).addToRequestQueue(profileRequest);
    }


    /**
     * Issues an asynchronous QQ SDK request whose result is only logged. Every failure callback is
     * empty, so errors pass silently.
     */
    public void getUserInfoWithListener() {
        IRequestListener mListener = new IRequestListener() {
            @Override
            public void onComplete(final JSONObject jsonObject) {
                Log.d(TAG, "get qq user info " + jsonObject.toString());
            }

            @Override
            public void onIOException(final IOException e) {
            }

            @Override
            public void onMalformedURLException(final MalformedURLException e) {
            }

            @Override
            public void onJSONException(final JSONException e) {
            }

            @Override
            public void onConnectTimeoutException(ConnectTimeoutException e) {
            }

            @Override
            public void onSocketTimeoutException(SocketTimeoutException e) {
            }

            @Override
            public void onUnknowException(Exception e) {
            }

            @Override
            public void onHttpStatusException(HttpUtils.HttpStatusException e) {
            }

            @Override
            public void onNetworkUnavailableException(HttpUtils.NetworkUnavailableException e) {
            }
        };
        mTencent.requestAsync("https://openmobile.qq.com/", null, "GET", mListener, false);
    }

    /**
     * Separates server-side failures by looking for "ServerError" in the error's text. For
     * example, a Volley ServerError prints its class name, which matches and shows server_error.
     * Timeouts, missing connections and all other errors show connect_fail.
     */
    public Response.ErrorListener loginFail() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mLoadingView.setVisibility(View.GONE);
                if (error.toString().contains("ServerError")) {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.server_error),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.connect_fail),
                            Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


     /*
    标准登录相关接口
     */

    /**
     * 修改密码
     */
    public void modifyPassword() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Sends the logged-in user's id from USER_ID with both password values run through
        // Utils.SHA1. It needs a prior login to have set USER_ID and SESSION_ID.
        JSONObject params = new JSONObject();
        try {
            params.put("userId", SilkRoadApplication.USER_ID);
            params.put("oldPassword", Utils.SHA1("111"));
            params.put("newPassword", Utils.SHA1("abcd"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest modifyRequest = new JsonObjectRequest(Request.Method.POST,
                "http://server.example:8088/frontdoor/api/user/modify/password",
                params, modifyPasswordSucceed(), modifyPasswordFail()) {

            // Replaces the request headers with a single Cookie header carrying the session id as
            // PHPSESSID. Volley asks for headers when the request is sent, so the value read is
            // the one current at send time.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> cookie = new HashMap<>();
                cookie.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
                return cookie;
            }
        };
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(modifyRequest, TAG);
    }

    /**
     * Success is only printed; nothing is stored or shown.
     */
    public Response.Listener<JSONObject> modifyPasswordSucceed() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                System.out.println(response);
            }
        };
    }

    /**
     * Failure is only printed; the user sees nothing.
     */
    public Response.ErrorListener modifyPasswordFail() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
            }
        };
    }

    public void modifyUserInfo() throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Posts a new name and signature. It uses the same session-cookie header as
        // modifyPassword, so it needs SESSION_ID to be set.
        JSONObject params = new JSONObject();
        try {
            params.put("name", "demo_user");
            params.put("signature", "love is love");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JsonObjectRequest modifyRequest = new JsonObjectRequest(Request.Method.POST,
                "http://server.example:8088/frontdoor/api/user/modify",
                params, modifyUserInfoSucceed(), modifyUserInfoFail()) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> cookie = new HashMap<>();
                // The session is read from SilkRoadApplication.SESSION_ID when Volley sends the
                // request, not when the request object is built.
                cookie.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
                return cookie;
            }
        };
        RequestManager.getInstance(getApplicationContext()).addToRequestQueue(modifyRequest, TAG);
    }

    public Response.Listener<JSONObject> modifyUserInfoSucceed() {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // The response is only printed; USER_NAME and USER_DESC are not updated here.
                System.out.println(response);
            }
        };
    }

    public Response.ErrorListener modifyUserInfoFail() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println(error.toString());
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The register link starts RegisterActivity for a result with request code 10000. The
        // login button validates input first. The Weibo icon starts SSO. The QQ icon starts login
        // only when no valid QQ session exists, so a tap does nothing while a session is still
        // valid.
        switch (v.getId()) {
            case R.id.tvReg:
                Intent intent = new Intent(this, RegisterActivity.class);
                startActivityForResult(intent, 10000);
                break;

            case R.id.login_btn:
                checkUserInput();
                break;
            case R.id.weibo_login:
                mSsoHandler.authorize(mAuthListener);
                break;
            case R.id.qq_login:
                if (!mQQAuth.isSessionValid()) {
                    mTencent.login(this, "all", this);
                }
                break;
            default:
                break;
        }
    }

    public void checkUserInput() {
        // Checks the id first, then the password, and toasts about the first empty field. Only
        // when both are non-empty are the overlay shown and login sent. TextUtils.isEmpty tests
        // length alone, so input made only of spaces passes.
        if (TextUtils.isEmpty(mLoginId.getText().toString())) {
            Toast.makeText(getApplicationContext(), R.string.forbid_userId_empty, Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(mLoginPsd.getText().toString())) {
            Toast.makeText(getApplicationContext(), R.string.forbid_userPsd_empty, Toast.LENGTH_SHORT).show();
        } else {
            mLoadingView.setVisibility(View.VISIBLE);
            login();
        }
    }

    /**
     * A cancelled QQ login leaves the screen as it is.
     */
    @Override
    public void onCancel() {
    }

    @Override
    public void onComplete(Object response) {
        // QQ login result, cast to JSONObject. Missing keys become empty strings through
        // optString. The token and openid are stored statically and the user is marked as logged
        // in before the event is posted.
        Log.d("usertrack", "onComplete:" + response.toString());
        JSONObject object = (JSONObject) response;
        String access_token = object.optString("access_token");
        String openId = object.optString("openid");
        SilkRoadApplication.mAccessToken = access_token;
        SilkRoadApplication.mOpenId = openId;
        SilkRoadApplication.isLogin = true;
        EventBus.getDefault().post(new LoginSucceedEvent());
        // Passes null as the Weibo uid because the QQ branch of loadUserInfo uses only the openid.
        loadUserInfo(access_token, null, openId, false);
        getUserInfoWithListener();
        // The result is set before finish() so the screen that launched this one receives
        // RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError(UiError error) {
        // QQ errors are only printed; the screen stays open for another try.
        System.out.println(error.toString());
    }

    @Override
    public void onLoginSuccess() {
        // Weibo success. The token and uid are read from SilkRoadApplication's static fields, so
        // they must already be filled when this callback runs. Only this path starts WifiService.
        SilkRoadApplication.isLogin = true;

        EventBus.getDefault().post(new LoginSucceedEvent());
        loadUserInfo(SilkRoadApplication.mAccessToken, SilkRoadApplication.mUid, "", true);
        setResult(RESULT_OK);
        startWifiService();
        finish();
    }

    @Override
    public void onLoginFail(String error) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both SDKs need the activity result. Without these calls, QQ's IUiListener methods and
        // Weibo's authorize listener would never be called.
        mTencent.onActivityResult(requestCode, resultCode, data);
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
        // Finishes this screen when any returning activity reports REGISTER_OK, whatever the
        // request code.
        if (resultCode == REGISTER_OK) {
            finish();
        }
    }

    private void startWifiService() {
        // Starts WifiService as a started service; only the Weibo success path calls this.
        Intent it = new Intent(this, WifiService.class);
        startService(it);
    }
}
