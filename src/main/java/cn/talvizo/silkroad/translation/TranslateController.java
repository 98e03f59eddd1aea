/*
 * Wraps the online translation service and the online-translation bookmarks. A bearer token
 * fetched by auth is kept in memory with its expiry and is sent by translate and speak. Token and
 * translate calls go through the shared Volley queue, while speak downloads through the HTTP
 * client held by LanguageController into a cached mp3 file. Bookmarks are written to the local
 * database first and, only when a session id is set, mirrored to the server through sendRequest.
 * The server's reply either fills in the term id or is merged into the database, and callers get
 * results through IRequestListener.onResult(success, result).
 */
package cn.talvizo.silkroad.translation;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.cache.ImageCache;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.db.LanguageOnlineItem;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.translation.model.RequestModel;
import cn.talvizo.silkroad.translation.tool.FileUtils;
import cn.talvizo.silkroad.translation.tool.ModelUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 在线翻译: 取得令牌, 翻译, 语音, 以及在线翻译的收藏(/frontdoor/api/bookmark/onlineterm)。
 * 结果都在主线程回调。
 */
public class TranslateController {
    private static final String TAG = "TranslateController";

    public static final String URL_TOKEN = "http://lang-api.example:8088/translator/token";
    public static final String URL_TRANSLATE = "http://lang-api.example:8088/translator/translate";
    public static final String URL_SPEAK = "http://lang-api.example:8088/translator/speak";

    private static TranslateController mInstance;

    /**
     * Null until a token reply carries access_token, and reset to null when any call fails with
     * HTTP 401.
     */
    private String mToken;
    /**
     * Wall-clock millis after which hasToken reports false. For example, a reply at time t with
     * expires_in 3600 stores t + 3,600,000.
     */
    private long mExpireTime;

    public static synchronized TranslateController getInstance() {
        if (mInstance == null) {
            mInstance = new TranslateController();
        }
        return mInstance;
    }

    private Context getContext() {
        return SilkRoadApplication.getApplication().getApplicationContext();
    }

    private DatabaseManager getDB() {
        return DatabaseManager.getInstance(getContext());
    }

    /**
     * Every request from this class carries the tag TAG, so all of them can be cancelled together
     * through the queue.
     */
    private void addRequest(Request request) {
        RequestManager.getInstance(getContext()).addToRequestQueue(request, TAG);
    }

    /**
     * Fetches a token, with no callback, only when none is held or the held one has expired.
     */
    public void initAuth() {
        if (!hasToken()) {
            auth(null);
        }
    }

    public boolean hasToken() {
        // True only while a token is present and the current time is before the stored expiry.
        return mToken != null && System.currentTimeMillis() < mExpireTime;
    }

    public void auth(final IRequestListener listener) {
        addRequest(new JsonObjectRequest(Request.Method.POST, URL_TOKEN, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A reply without access_token leaves mToken null, so hasToken is false
                        // and the listener gets false.
                        mToken = response.optString("access_token", null);
                        // expires_in is read as seconds. A missing value gives 0, so the expiry
                        // equals now and the token already counts as expired.
                        mExpireTime = System.currentTimeMillis() + response.optLong("expires_in") * 1000;
                        if (listener != null) {
                            listener.onResult(hasToken(), mToken);
                        }
                    }
                }, failed(listener)));
    }

    /**
     * Shared error handler. It logs, drops the token on a 401 so the next hasToken call reports
     * false, then reports failure to the listener if one was given.
     */
    private Response.ErrorListener failed(final IRequestListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "error:" + error);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    mToken = null;
                }
                if (listener != null) {
                    listener.onResult(false, null);
                }
            }
        };
    }

    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + mToken);
        return headers;
    }

    /**
     * Form-encodes as UTF-8, so a space becomes '+'. If encoding throws, the raw text is used.
     */
    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (Exception e) {
            return text;
        }
    }

    public void translate(String text, String from, String to, final IRequestListener listener) {
        // Each value is encoded on its own, so an '&' or '=' inside the text cannot break the
        // query string.
        String url = URL_TRANSLATE + "?text=" + encode(text) + "&from=" + encode(from) + "&to=" + encode(to);
        addRequest(new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        String result = response.optString("text", null);
                        // Success means the reply carried a "text" field, and its value is the
                        // result.
                        listener.onResult(result != null, result);
                    }
                }, failed(listener)) {
            // Volley reads headers when the request is sent, so the token held at that moment is
            // used.
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }
        });
    }

    /**
     * 取得文字的语音, 结果为本地mp3文件路径
     */
    public void speak(String text, String lang, final IRequestListener listener) {
        // The name is the disk hash of language followed by text, so the same text in the same
        // language reuses one mp3 and no request is made.
        File file = new File(FileUtils.getAudioDownloadPath(getContext()),
                ImageCache.hashKeyForDisk(lang + text) + ".mp3");
        if (file.exists()) {
            // A cache hit answers at once, before speak returns.
            listener.onResult(true, file.getAbsolutePath());
            return;
        }
        RequestParams params = new RequestParams();
        params.put("text", text);
        params.put("language", lang);
        // The token is added by hand because this download goes through a different HTTP client
        // than the Volley calls.
        Header[] headers = {new BasicHeader("Authorization", "Bearer " + mToken)};
        LanguageController.getInstance(getContext()).getHttpClient().get(getContext(), URL_SPEAK, headers, params,
                new FileAsyncHttpResponseHandler(file) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File response) {
                        listener.onResult(true, response.getAbsolutePath());
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File response) {
                        // Deletes the partly written file so that a later call does not take it
                        // for a cached hit.
                        response.delete();
                        listener.onResult(false, null);
                    }
                });
    }

    /**
     * A source and translation pair maps to one database key, shared by isCollect, add and remove.
     */
    private static String keyOf(String src, String des) {
        return ImageCache.hashKeyForDisk(src + des);
    }

    public boolean isCollect(String src, String des) {
        return getDB().getOnlineItem(keyOf(src, des)) != null;
    }

    public void addOnlineCollect(String src, String des, String srcCode, String desCode) {
        // Saved as not yet synced, with the current millis as text for the collect time.
        LanguageOnlineItem item = new LanguageOnlineItem(keyOf(src, des), src, des, srcCode, desCode, null,
                false, System.currentTimeMillis() + "");
        getDB().insertOnlineItem(item);
        // Server sync happens only when signed in. Signed-out bookmarks stay local with no term
        // id.
        if (!TextUtils.isEmpty(SilkRoadApplication.SESSION_ID)) {
            JSONObject params = new JSONObject();
            try {
                params.put("srcPhrase", src);
                params.put("destPhrase", des);
                params.put("srcCode", srcCode);
                params.put("destCode", desCode);
                // Sends the same collect time that was stored locally, so both sides agree.
                params.put("timestamp", item.getCollectTime());
            } catch (JSONException e) {
                Log.e(TAG, e.getMessage());
            }
            // The model marks this as an add, which makes sendRequest use PUT and update the local
            // row from the reply.
            RequestModel model = new RequestModel(Request.Method.PUT, LanguageController.URL_LANGUAGE_COLLECT_ONLINE);
            model.setOnlineItem(item);
            sendRequest(params, model);
        }
    }

    public void removeOnlineCollect(String src, String des) {
        LanguageOnlineItem item = getDB().getOnlineItem(keyOf(src, des));
        if (item == null) {
            return;
        }
        // The local row is deleted even when signed out. The server delete is tried only once an
        // earlier add has been confirmed with a term id.
        getDB().deleteOnlineItem(item);
        if (!TextUtils.isEmpty(SilkRoadApplication.SESSION_ID) && !TextUtils.isEmpty(item.getTermId())) {
            RequestParams params = new RequestParams();
            params.put("termId", item.getTermId());
            Header[] headers = {new BasicHeader("Version", "1.0"),
                    new BasicHeader("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID)};
            // The server's delete reply is only logged, and a failure does not restore the local
            // row.
            LanguageController.getInstance(getContext()).getHttpClient().delete(null,
                    LanguageController.URL_LANGUAGE_COLLECT_ONLINE, headers, params, new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            Log.d(TAG, "response:" + response);
                        }
                    });
        }
    }

    /**
     * 在线翻译收藏列表: 登录时先与服务器同步, 结果为ArrayList<LanguageOnlineItem>
     */
    public void getOnlineList(IRequestListener listener) {
        if (TextUtils.isEmpty(SilkRoadApplication.SESSION_ID)) {
            // When signed out, the listener is called at once with a copy of the local list.
            listener.onResult(true, new ArrayList<>(getDB().getOnlineItems()));
            return;
        }
        JSONObject params = new JSONObject();
        try {
            // Asks for up to 100 items, with the current millis as text.
            params.put("count", "100");
            params.put("time", System.currentTimeMillis() + "");
        } catch (JSONException e) {
            Log.e(TAG, e.getMessage());
        }
        // A POST model with a listener is the list-fetch case in sendRequest.
        RequestModel model = new RequestModel(Request.Method.POST, LanguageController.URL_LANGUAGE_COLLECT_ONLINE);
        model.setListener(listener);
        sendRequest(params, model);
    }

    /**
     * 是否有在线翻译收藏
     */
    public void checkOnline(final IRequestListener listener) {
        getOnlineList(new IRequestListener() {
            @Override
            public void onResult(boolean isSuccess, Object result) {
                // The flag is true only for a successful, non-empty list, and the list is passed
                // on either way. The cast relies on getOnlineList always answering with an
                // ArrayList.
                boolean has = isSuccess && result != null && ((ArrayList<?>) result).size() > 0;
                listener.onResult(has, result);
            }
        });
    }

    /**
     * Sends a bookmark call with the session cookie and version headers. The reply handler
     * branches on the model: an add updates one row, and a list fetch merges the server list.
     */
    private void sendRequest(JSONObject params, final RequestModel model) {
        addRequest(new JsonObjectRequest(model.isAddOnLineCollect() ? Request.Method.PUT : Request.Method.POST,
                LanguageController.URL_LANGUAGE_COLLECT_ONLINE, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Success is an errorCode of 200 in the body, not the HTTP status. A
                        // missing code counts as -1, which is failure.
                        boolean ok = response.optInt("errorCode", -1) == 200;
                        if (model.isAddOnLineCollect() && ok) {
                            LanguageOnlineItem item = model.getOnlineItem();
                            JSONObject data = response.optJSONObject("data");
                            item.setTermId(data == null ? null : data.optString("_id", null));
                            item.setIsSyncServer(true);
                            // Writes back only if the row still exists, so a bookmark removed
                            // while the add was in flight is not revived.
                            if (getDB().getOnlineItem(item.getKey()) != null) {
                                getDB().updateOnlineItem(item);
                            }
                        } else if (model.isGetOnLineCollect()) {
                            if (ok) {
                                // Server items replace or add rows by key, but keep the local
                                // source code where a row already existed.
                                for (LanguageOnlineItem item : ModelUtils.parseOnLineItem(response)) {
                                    LanguageOnlineItem local = getDB().getOnlineItem(item.getKey());
                                    if (local != null) {
                                        item.setSrcCode(local.getSrcCode());
                                    }
                                    getDB().insertOnlineItem(item);
                                }
                            }
                            // A list fetch always reports success with the local list, whether or
                            // not the merge ran, so local bookmarks still show when the server
                            // says no.
                            model.getListener().onResult(true, new ArrayList<>(getDB().getOnlineItems()));
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.d(TAG, "error:" + error);
                        if (model.isGetOnLineCollect()) {
                            // The same local fallback applies on network errors for list fetches.
                            // A failed add leaves the item marked unsynced.
                            model.getListener().onResult(true, new ArrayList<>(getDB().getOnlineItems()));
                        }
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
                headers.put("Version", "1.0");
                return headers;
            }
        });
    }
}
