/*
 * Stand-in for the QQ connect SDK's Tencent (not served by any registry). Sign-in needs the QQ app,
 * which can't be had: login completes at once with an open id and an access token made from the
 * app id; the app's own back end then finds or creates the user. requestAsync makes the plain HTTP
 * request it is given. Only the members the app calls.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQAuth;
import com.tencent.utils.HttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.MessageDigest;

public class Tencent {

    private final QQAuth auth;
    private final String appId;

    private Tencent(String appId, Context context) {
        this.appId = appId;
        auth = QQAuth.createInstance(appId, context);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId, context);
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
            // The open id and token depend only on the app id, so every sign-in, on any device,
            // gives the same QQ user to the back end.
            response.put("openid", hex("openid:" + appId).toUpperCase());
            response.put("access_token", hex("token:" + appId));
            response.put("expires_in", "7776000");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        auth.setAccessToken(response.optString("access_token"));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
        return 0;
    }

    /**
     * params and state are ignored: the URL is requested as given, with no body, whereas the SDK
     * sends params with the request.
     */
    public void requestAsync(final String url, Bundle params, final String method,
            final IRequestListener listener, Object state) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    // A connect timeout arrives as onSocketTimeoutException;
                    // onConnectTimeoutException and onNetworkUnavailableException are never called
                    // here.
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    int status = connection.getResponseCode();
                    if (status != 200) {
                        listener.onHttpStatusException(new HttpUtils.HttpStatusException("http status code error:" + status));
                        return;
                    }
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    in.transferTo(out);
                    listener.onComplete(new JSONObject(out.toString("UTF-8")));
                } catch (MalformedURLException e) {
                    listener.onMalformedURLException(e);
                } catch (SocketTimeoutException e) {
                    listener.onSocketTimeoutException(e);
                } catch (IOException e) {
                    listener.onIOException(e);
                } catch (JSONException e) {
                    listener.onJSONException(e);
                } catch (Exception e) {
                    listener.onUnknowException(e);
                }
            }
        }).start();
    }

    /** The sign-in completes in login itself: nothing comes back through an activity result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    private static String hex(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
