package cn.talvizo.silkroad.model;

import java.io.Serializable;

import org.json.JSONObject;

/** One comment on an article: who wrote it, the text, when, and its likes. */
public class Opinion implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userName;
	private String avatarUrl;
	private String text;
	private String time;
	private int likeNum;
	private boolean liked;

	public Opinion(JSONObject jsonObject) {
		userName = jsonObject.optString("userName");
		avatarUrl = jsonObject.optString("avatarUrl");
		text = jsonObject.optString("text");
		time = jsonObject.optString("time");
		likeNum = jsonObject.optInt("likeNum");
		liked = jsonObject.optBoolean("isLiked");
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
