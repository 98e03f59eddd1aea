/*
 * Stand-in for the Weibo SDK's WeiboAuth (not served by any registry): the app key, redirect URL
 * and scope of a Weibo sign-in.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

    private final String appKey;

    /**
     * redirectUrl and scope are ignored here, unlike the SDK.
     */
    public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
