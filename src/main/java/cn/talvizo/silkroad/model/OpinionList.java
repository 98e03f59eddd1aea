/*
 * Parses a comment-list response: the status code and message come from the errorCode and
 * errorMessage keys, and each object in data.comments becomes an Opinion appended to the list.
 */
package cn.talvizo.silkroad.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpinionList implements Serializable{

	private static final long serialVersionUID = 2800921561740422009L;
	
	private String responseCode;// 响应码
	private String responseMsg;
	/**
	 * Starts empty, so getOpinions returns null only if setOpinions was given null.
	 */
	private ArrayList<Opinion> opinions = new ArrayList<Opinion>();

	public OpinionList() {

	}

	public OpinionList(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		constructObject(jsonObject);
	}

	public OpinionList(JSONObject jsonObject) {
		constructObject(jsonObject);
	}

	/**
	 * Appends rather than replaces, so calling it again on the same instance duplicates entries. A
	 * missing data object or comments array leaves the list unchanged, and array entries that are
	 * not objects are skipped.
	 */
	public void constructObject(JSONObject jsonObject) {
		responseCode = jsonObject.optString("errorCode");
		responseMsg = jsonObject.optString("errorMessage");
		JSONObject data = jsonObject
				.optJSONObject("data");
		if (data != null) {
			JSONArray jArray = data.optJSONArray("comments");
			if (jArray != null) {
				for (int i = 0; i < jArray.length(); i++) {
					JSONObject jsData = jArray.optJSONObject(i);
					if (jsData != null) {
						Opinion opinion = new Opinion(jsData);
						opinions.add(opinion);
					}
				}
			}
		}
	}

	public String getResponseMsg() {
		return responseMsg;
	}

	public void setResponseMsg(String responseMsg) {
		this.responseMsg = responseMsg;
	}

	public String getResponseCode() {
		return responseCode;
	}

	public void setResponseCode(String responseCode) {
		this.responseCode = responseCode;
	}

	public ArrayList<Opinion> getOpinions() {
		return opinions;
	}

	public void setOpinions(ArrayList<Opinion> opinions) {
		this.opinions = opinions;
	}
}
