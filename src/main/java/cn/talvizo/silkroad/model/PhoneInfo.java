/*
 * Collects device and app details plus the last known location. initInfo fills these from the
 * system and stored preferences, and updateLocationInfo changes the location and persists it. The
 * location is stored through SPUtil as "latitude#longitude", and both methods use that same
 * format.
 */
package cn.talvizo.silkroad.model;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import cn.talvizo.silkroad.util.SPUtil;

public class PhoneInfo {

	private String imei;
	private String platformVersion;
	/**
	 * This default is kept when the package lookup below fails.
	 */
	private String appVersion = "1.0.1";
	private String latitude;
	private String longitude;

	/**
	 * Does nothing for a null context. Reading the device id requires the phone-state permission.
	 */
	public void initInfo(Context context) {
		if (context != null) {
			TelephonyManager tManager = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tManager.getDeviceId();
			Log.d("PhoneInfo", "imei:" + imei);
			PackageManager manager;
			PackageInfo info = null;
			String packageName = context.getPackageName();
			manager = context.getPackageManager();
			if (manager != null && packageName != null) {
				try {
					info = manager.getPackageInfo(packageName, 0);
					if (info != null) {
						// For example, versionName "2.3" with versionCode 15 gives "2.3.15".
						appVersion = info.versionName + "." + info.versionCode;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
			Log.d("PhoneInfo", "appVersion:" + appVersion);
			// There is no separator, so release "10" gives "ANDROID10".
			platformVersion = "ANDROID" + Build.VERSION.RELEASE;
			Log.d("PhoneInfo", "platformVersion:" + platformVersion);
			// 从数据中获取地址数据
			String location = SPUtil.getLocation(context);
			if (!TextUtils.isEmpty(location)) {
				// "31.2#121.4" gives latitude "31.2" and longitude "121.4". "31.2#" splits into
				// one part because trailing empty parts are dropped, so both fields stay unset.
				String[] value = location.split("#");
				if (value != null && value.length > 1) {
					latitude = value[0];
					longitude = value[1];
				}
			}
		}
	}

	public void updateLocationInfo(String latitude, String longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
		Log.d("PhoneInfo", "location:" + latitude + ", " + longitude);
		// A null argument is concatenated as the text "null".
		SPUtil.setLocation(latitude + "#" + longitude);
	}

	/**
	 * Masks each byte to the range 0-255 and pads it to two upper-case hex digits, so -1 becomes
	 * "FF" and 10 becomes "0A".
	 */
	public static String bytesToHex(byte[] bytes) {
		StringBuilder sbuf = new StringBuilder();
		for (int idx = 0; idx < bytes.length; idx++) {
			int intVal = bytes[idx] & 0xff;
			if (intVal < 0x10)
				sbuf.append("0");
			sbuf.append(Integer.toHexString(intVal).toUpperCase());
		}
		return sbuf.toString();
	}

	/**
	 * The three getters return "" in place of null. The location getters below may return null
	 * until a location is known.
	 */
	public String getImei() {
		if (imei == null) {
			return "";
		}
		return imei;
	}

	public String getPlatformVersion() {
		if (platformVersion == null) {
			return "";
		}
		return platformVersion;
	}

	public String getAppVersion() {
		if (appVersion == null) {
			return "";
		}
		return appVersion;
	}

	public String getLatitude() {
		return latitude;
	}

	public String getLongitude() {
		return longitude;
	}
}
