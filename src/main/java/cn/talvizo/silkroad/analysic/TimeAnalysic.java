/*
 * Records timing and event entries as JSON lines appended to app-private text files. An instance
 * carries a category, label and detail. startAnalysis marks a start time, and stopAnalysis writes
 * a record with the elapsed time. setRecord writes a one-off record stamped with the current time.
 * All writes go to one file per bucket, chosen by the shared static timestamp, which is saved to
 * shared preferences whenever it advances.
 */
package cn.talvizo.silkroad.analysic;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import cn.talvizo.silkroad.util.SPUtil;
import cn.talvizo.silkroad.util.Utils;

import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class TimeAnalysic {

	public static String TAG = TimeAnalysic.class.getName();

	/**
	 * Static, so every instance writes to the same current bucket number.
	 */
	private static long timestamp;
	private static int interval = 60;

	private int analysicType;
	private String category = "";
	private String lable = "";
	private String detail = "";
	private String time = "";

	private long startTime = 0;
	private long endTime = 0;
	private JSONObject data;

	private Context ctx;
	private boolean isFileDateInit = false;

	public TimeAnalysic(int type, Context context) {
		ctx = context;
		analysicType = type;
		if (!isFileDateInit) {
			timestamp = SPUtil.getFileTimeStamp(ctx);
			// A stored value of 0 is treated as none saved, and the bucket is computed from the
			// current time instead.
			if (timestamp == 0) {
				timestamp = Utils.getCurrentTime() / interval;
			}
			isFileDateInit = true;
		}
		Log.i(TAG, "timestamp" + timestamp);
	}

	public static TimeAnalysic getTimeAnalysis(Context context) {
		return new TimeAnalysic(0, context);
	}

	public static TimeAnalysic getEventAnalysis(Context context) {
		return new TimeAnalysic(1, context);
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public void setLable(String lable) {
		this.lable = lable;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public String getCategory() {
		return category;
	}

	public String getLable() {
		return lable;
	}

	public String getDetail() {
		return detail;
	}

	public String getTime() {
		return time;
	}

	public void startAnalysis() {
		startTime = Utils.getCurrentTime();
		JSONObject object = new JSONObject();
		try {
			object.put("category", category);
			object.put("lable", lable);
			object.put("detail", detail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, "start_" + object.toString());
	}

	public void stopAnalysis() {
		endTime = Utils.getCurrentTime();
		data = new JSONObject();
		try {
			data.put("analysicType", analysicType);
			data.put("category", category);
			data.put("lable", lable);
			data.put("detail", detail);
			// Elapsed time is stored as a string. If startAnalysis was never called, startTime is
			// still 0, so the value equals endTime itself.
			data.put("time", "" + (endTime - startTime));

		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, data.toString());
		output2file(endTime);
	}

	public void setRecord() {
		data = new JSONObject();
		long curtime = Utils.getCurrentTime();
		try {
			data.put("analysicType", analysicType);
			data.put("category", category);
			data.put("lable", lable);
			data.put("detail", detail);
			data.put("timestamp", "" + curtime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.i(TAG, data.toString());
		output2file(curtime);
	}

	private void output2file(long curtime) {
		// Buckets only move forward. With interval 60 and curtime 7230 the bucket is 120: a stored
		// 119 advances to 120 and is saved, while a stored 121 is kept and writes stay in file
		// 121.
		if ((curtime / interval) > timestamp) {
			timestamp = (curtime / interval);

			SharedPreferences sharedPreferences = ctx.getSharedPreferences(
					"file_timestamp", 0);
			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong("timestamp", timestamp);
			editor.commit();
		}

		// For example TimeAnalysic120.txt; MODE_APPEND adds to the end, and each record is one
		// line ending in CRLF.
		String fileName = "TimeAnalysic" + timestamp + ".txt";
		try {
			FileOutputStream fout = ctx.openFileOutput(fileName,
					ctx.MODE_APPEND);
			byte[] bytes = (data.toString() + "\r\n").getBytes();
			fout.write(bytes);
			fout.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
