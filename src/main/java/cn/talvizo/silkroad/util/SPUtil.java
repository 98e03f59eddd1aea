/*
 * Stores every setting in the one private preferences file, except the time stamp, which is read
 * from its own file. Each setter commits synchronously. Search histories are kept as one string of
 * newline-terminated entries, newest first, and a repeated value moves to the front instead of
 * appearing twice.
 */
package cn.talvizo.silkroad.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import cn.talvizo.silkroad.SilkRoadApplication;

/**
 * The app's saved settings: the account, the last location, the home page's daily fetch and the
 * map's search histories.
 */
public class SPUtil {

	private static final String ACCOUNT = "account";
	private static final String SEARCH_PATH = "search_path";
	private static final String SEARCH_HISTORY = "search_history";
	/**
	 * An entry that contains this separator would be split into several entries on read.
	 */
	private static final String SEPARATOR = "\n";

	private static SharedPreferences account(Context context) {
		return context.getSharedPreferences(ACCOUNT, Context.MODE_PRIVATE);
	}

	public static String getUserName(Context context) {
		// All string getters here return an empty string when nothing is saved.
		return account(context).getString("user_name", "");
	}

	public static void setUserName(Context context, String name) {
		account(context).edit().putString("user_name", name).commit();
	}

	public static String getUserDesc(Context context) {
		return account(context).getString("user_desc", "");
	}

	public static void setUserDesc(Context context, String desc) {
		account(context).edit().putString("user_desc", desc).commit();
	}

	public static String getSessionId(Context context) {
		return account(context).getString("session_id", "");
	}

	public static void setSessionId(Context context, String sessionId) {
		account(context).edit().putString("session_id", sessionId).commit();
	}

	public static String getAvatarUrl(Context context) {
		return account(context).getString("avatar_url", "");
	}

	public static void setAvatarUrl(Context context, String url) {
		account(context).edit().putString("avatar_url", url).commit();
	}

	/** Forgets the signed-in user; the location, the daily fetch and the search histories stay. */
	public static void clearAccount(Context context) {
		// The removals are chained into one commit, so they are saved together.
		account(context).edit().remove("user_name").remove("user_desc").remove("session_id")
				.remove("avatar_url").commit();
	}

	public static String getLocation(Context context) {
		return account(context).getString("location", "");
	}

	public static void setLocation(String location) {
		// Uses the application object instead of a context parameter, so it can be called without
		// one.
		account(SilkRoadApplication.getApplication()).edit().putString("location", location).commit();
	}

	/** The time stamp TimeAnalysic writes to prefs "file_timestamp", key "timestamp". */
	public static long getFileTimeStamp(Context context) {
		// Returns 0 when the value has never been written.
		return context.getSharedPreferences("file_timestamp", 0).getLong("timestamp", 0);
	}

	private static String today() {
		// The day is taken in the device's time zone, so a fetch done before midnight counts as
		// not done after it.
		return new SimpleDateFormat("yyyyMMdd").format(new Date());
	}

	public static boolean isTodayHomePageDataObtained(Context context) {
		// True only when the saved yyyyMMdd string equals today's, so an empty or older value
		// gives false.
		return today().equals(account(context).getString("homepage_day", ""));
	}

	public static void setTodayHomePageDataObtained(Context context) {
		account(context).edit().putString("homepage_day", today()).commit();
	}

	private static List<String> getAll(Context context, String key) {
		List<String> list = new ArrayList<String>();
		String all = account(context).getString(key, "");
		// Empty pieces are dropped, so the trailing separator and an unset key yield no entries.
		for (String item : all.split(SEPARATOR)) {
			if (!item.isEmpty()) {
				list.add(item);
			}
		}
		return list;
	}

	private static void add(Context context, String key, String value) {
		List<String> list = getAll(context, key);
		// Drops an equal entry, then puts the value first. For example, stored "b\na\n" plus "a"
		// becomes "a\nb\n".
		list.remove(value);
		list.add(0, value);
		StringBuilder sb = new StringBuilder();
		for (String item : list) {
			sb.append(item).append(SEPARATOR);
		}
		// There is no cap, so the history grows by one entry for each new value.
		account(context).edit().putString(key, sb.toString()).commit();
	}

	public static List<String> getAllSearchPath(Context context) {
		return getAll(context, SEARCH_PATH);
	}

	public static void addSearchPath(Context context, String path) {
		add(context, SEARCH_PATH, path);
	}

	public static void clearAllSearchPath(Context context) {
		// Clears only the path history, while the point history stays.
		account(context).edit().remove(SEARCH_PATH).commit();
	}

	public static List<String> getAllSearchHistory(Context context) {
		return getAll(context, SEARCH_HISTORY);
	}

	public static void addSearchHistory(Context context, String point) {
		add(context, SEARCH_HISTORY, point);
	}

	public static void clearAllSearchHistory(Context context) {
		// Clears only the point history, while the path history stays.
		account(context).edit().remove(SEARCH_HISTORY).commit();
	}
}
