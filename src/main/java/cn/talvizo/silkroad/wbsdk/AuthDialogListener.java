/*
 * Receives the result of a Weibo OAuth authorization and passes it on to a LoginResultListener. On
 * completion it stores the uid, and the token if its session is valid, in static fields of
 * SilkRoadApplication, then reports success. Cancel and SDK errors are reported as failures with a
 * localized message. setLoginHandler must be called before any callback arrives, since each
 * callback calls mLogin.
 */
package cn.talvizo.silkroad.wbsdk;

import android.app.Activity;
import android.os.Bundle;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;

public class AuthDialogListener implements WeiboAuthListener {

	private String TAG = "AuthDialogListener";
	private Activity mActivity;
	public Oauth2AccessToken accessToken;
	private LoginResultListener mLogin;

	public AuthDialogListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onCancel() {
		mLogin.onLoginFail(mActivity.getString(R.string.login_cancel));
	}

	/**
	 * 方法功能:授权成功后保存以下数据:uid/access token
	 **/
	@Override
	public void onComplete(Bundle values) {
		String uid = values.getString("uid");
		String token = values.getString("access_token");
		String expires_in = values.getString("expires_in");
		SilkRoadApplication.mUid = uid;
		// The bundle's expires_in string goes to the SDK token so that it can judge the session's
		// validity.
		accessToken = new Oauth2AccessToken(token, expires_in);

		// Success is still reported when the session is invalid; then only the uid changes and
		// mAccessToken keeps its earlier value.
		if (accessToken.isSessionValid()) {
			SilkRoadApplication.mAccessToken = token;
		}
		mLogin.onLoginSuccess();
	}

	public void setLoginHandler(LoginResultListener listener) {
		this.mLogin = listener;
	}

	@Override
	public void onWeiboException(WeiboException e) {
		mLogin.onLoginFail(mActivity.getString(R.string.login_exception));
	}

	public interface LoginResultListener {
		public void onLoginSuccess();

		public void onLoginFail(String errMsg);
	}

}
