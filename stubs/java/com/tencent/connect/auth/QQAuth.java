/*
 * Stand-in for the QQ connect SDK's QQAuth (Tencent's SDK is not served by any registry): the QQ
 * sign-in state of one app id. Only the members the app calls.
 */
package com.tencent.connect.auth;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class QQAuth {

    private static final Map<String, QQAuth> INSTANCES = new HashMap<>();

    final String appId;
    /** The access token of the signed-in QQ user, or null. */
    String accessToken;

    private QQAuth(String appId) {
        this.appId = appId;
    }

    /** One state per app id, shared with Tencent.createInstance for the same id. */
    public static synchronized QQAuth createInstance(String appId, Context context) {
        QQAuth auth = INSTANCES.get(appId);
        if (auth == null) {
            auth = new QQAuth(appId);
            INSTANCES.put(appId, auth);
        }
        return auth;
    }

    /**
     * Only checks for a token; the SDK also checks its expiry.
     */
    public boolean isSessionValid() {
        return accessToken != null;
    }

    public void logout(Context context) {
        accessToken = null;
    }

    /** For Tencent (same package tree): records the token of a completed sign-in. */
    public void setAccessToken(String token) {
        accessToken = token;
    }
}
