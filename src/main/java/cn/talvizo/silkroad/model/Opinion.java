/*
 * Reads one comment's fields from a JSON object; through the opt getters, missing keys become
 * empty strings, 0 or false.
 */
package cn.talvizo.silkroad.model;

import org.json.JSONObject;

/** One comment on an article, as data.comments[] holds it. */
public class Opinion {

	private String userName;
	private String text;
	private int likeNum;
	private String time;
	private String avatarUrl;
	private boolean liked;

	public Opinion(JSONObject json) {
		userName = json.optString("userName");
		text = json.optString("text");
		likeNum = json.optInt("likeNum");
		time = json.optString("time");
		avatarUrl = json.optString("avatarUrl");
		// The JSON key is isLiked; setLiked lets the like state change locally after the object is
		// built.
		liked = json.optBoolean("isLiked");
	}

	public boolean isLiked() {
		return liked;
	}

	public void setLiked(boolean liked) {
		this.liked = liked;
	}

	public String getUserName() {
		return userName;
	}

	public String getText() {
		return text;
	}

	public int getLikeNum() {
		return likeNum;
	}

	public String getTime() {
		return time;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}
}
