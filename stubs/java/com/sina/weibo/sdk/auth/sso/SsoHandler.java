/*
 * Stand-in for the Weibo SDK's SsoHandler (not served by any registry). Sign-in needs the Weibo
 * app, which can't be had: authorize completes at once with a uid and an access token made from
 * the app key; the app's own back end then finds or creates the user.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    private final WeiboAuth auth;

    public SsoHandler(Activity activity, WeiboAuth auth) {
        this.auth = auth;
    }

    public void authorize(final WeiboAuthListener listener) {
        String key = auth.getAppKey();
        final Bundle values = new Bundle();
        values.putString("uid", String.valueOf(Math.abs(("uid:" + key).hashCode())));
        values.putString("access_token", "2.00" + Integer.toHexString(("token:" + key).hashCode()));
        values.putString("expires_in", "157679999");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(values);
            }
        });
    }

    /** The sign-in completes in authorize itself: nothing comes back through an activity result. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
