/*
 * Stateless static helpers: a network check, text and time formatting, a SHA-1 hex digest,
 * recursive folder size and delete, touch-area widening, and reading or writing images under
 * external storage. save2Local always writes to AVATAR_PATH, while getBitmapFromLocal decodes any
 * path relative to the same root, so passing AVATAR_PATH reads the saved avatar back.
 */
package cn.talvizo.silkroad.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.TouchDelegate;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Utils {

	/** Where the signed-in user's avatar is kept, under the external storage folder. */
	private static final String AVATAR_PATH = "/talvizo/silkroad/avator.jpg";

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isEmpty(String text) {
		// Null, whitespace-only text and the literal word null all count as empty; the null test
		// runs first so trim never sees null.
		return text == null || text.trim().length() == 0 || "null".equals(text);
	}

	/** A time in milliseconds as people read it: how long ago for today, else the date. */
	public static String getVirtualDate(long time) {
		long ago = System.currentTimeMillis() - time;
		if (ago < 0) {
			ago = 0;
		}
		if (ago < 60 * 1000L) {
			return "刚刚";
		}
		if (ago < 60 * 60 * 1000L) {
			return ago / (60 * 1000L) + "分钟前";
		}
		// Buckets use elapsed milliseconds, not calendar days, and a future time counts as zero
		// ago: 90 minutes ago is 5,400,000 ms, past the hour bound, so it prints 5,400,000 /
		// 3,600,000 = 1 with the hours suffix; 24 hours or more shows yyyy-MM-dd.
		if (ago < 24 * 60 * 60 * 1000L) {
			return ago / (60 * 60 * 1000L) + "小时前";
		}
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(time));
	}

	/** The current time in seconds. */
	public static long getCurrentTime() {
		return System.currentTimeMillis() / 1000;
	}

	public static String getCurrentDay(SimpleDateFormat format) {
		return format.format(new Date());
	}

	public static String getNextDay(SimpleDateFormat format) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH, 1);
		return format.format(calendar.getTime());
	}

	public static Bitmap getBitmapFromLocal(Context context, String path) {
		File file = new File(Environment.getExternalStorageDirectory(), path);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	public static void save2Local(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File file = new File(Environment.getExternalStorageDirectory(), AVATAR_PATH);
		// Creates missing folders so the first save can open the stream; a write failure is only
		// printed, so the caller gets no sign of it.
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static String SHA1(String text) {
		try {
			MessageDigest digest = MessageDigest.getInstance("SHA-1");
			StringBuilder sb = new StringBuilder();
			for (byte b : digest.digest(text.getBytes("UTF-8"))) {
				// Each byte becomes two lowercase hex digits, so the result is always 40
				// characters.
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | IOException e) {
			throw new IllegalStateException(e);
		}
	}

	public static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles gives null for an unreadable folder, which then adds nothing.
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	public static void deleteFolder(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because File.delete does not remove a folder that still has
				// entries.
				deleteFolder(child);
			}
		}
		file.delete();
	}

	/** Widens the touch area of a small view by the given margins on its parent. */
	public static void expandViewTouchDelegate(final View view, final int top, final int bottom,
			final int left, final int right) {
		final View parent = (View) view.getParent();
		// Posted so the hit rectangle is read after layout; margins are pixels outside the view's
		// bounds, e.g. top 10 lifts the touchable top edge by 10 px. A parent holds a single
		// TouchDelegate, so a second call on the same parent replaces the first.
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect bounds = new Rect();
				view.getHitRect(bounds);
				bounds.top -= top;
				bounds.bottom += bottom;
				bounds.left -= left;
				bounds.right += right;
				parent.setTouchDelegate(new TouchDelegate(bounds, view));
			}
		});
	}
}
