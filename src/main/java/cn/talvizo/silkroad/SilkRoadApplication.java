/*
 * Sets up process-wide state at startup and keeps it in public static fields that the rest of the
 * app reads directly. onCreate records the instance, starts the image loader and reads screen and
 * phone details. It then restores a saved login from SPUtil. onLogin marks the session active and
 * starts WifiService, both at startup and when it is called later.
 */
package cn.talvizo.silkroad;

import android.app.Application;
import android.content.Intent;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cn.talvizo.silkroad.model.PhoneInfo;
import cn.talvizo.silkroad.util.SPUtil;

public class SilkRoadApplication extends Application {

	private static SilkRoadApplication sApplication;

	public static String SESSION_ID;
	public static String USER_ID = "";
	public static String USER_NAME;
	public static String USER_DESC;
	public static String USER_AVATAR_URL;
	public static String mAccessToken;
	public static String mOpenId;
	public static String mUid;
	public static boolean isLogin;
	public static PhoneInfo mPhoneInfo;
	public static int mScreenWidth;

	public static SilkRoadApplication getApplication() {
		return sApplication;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so that getApplication returns this instance; until onCreate
		// runs it returns null.
		sApplication = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		mScreenWidth = getResources().getDisplayMetrics().widthPixels;
		mPhoneInfo = new PhoneInfo();
		mPhoneInfo.initInfo(this);
		String sessionId = SPUtil.getSessionId(this);
		if (sessionId.length() > 0) {
			onLogin(sessionId);
			USER_NAME = SPUtil.getUserName(this);
			USER_DESC = SPUtil.getUserDesc(this);
			USER_AVATAR_URL = SPUtil.getAvatarUrl(this);
		}
	}

	public void onLogin(String sessionId) {
		SESSION_ID = sessionId;
		isLogin = true;
		startService(new Intent(this, WifiService.class));
	}
}
