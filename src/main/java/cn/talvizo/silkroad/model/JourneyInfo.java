/*
 * Holds one travel itinerary parsed from a JSON object, given either directly or as text, and
 * turns its image data into a display list. Both parsing constructors go through constructJson, so
 * missing keys leave empty strings or zeros rather than failing. Only the String constructor can
 * throw, and only on malformed JSON.
 */
package cn.talvizo.silkroad.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class JourneyInfo implements Serializable{

	private static final long serialVersionUID = 5899340685525518512L;

	private String travelDuration;// 行程天数
	private int price;
	private String travelTime;// 出行时间
	private String name;
	private float rating;
	private int commentCount;// 评论数量
	private String text;
	private JourneyImage imageList;
	private String docId;// 行程的id
	private String sourceUrl;// 攻略的来源
	private String source;

	/**
	 * Uses opt* lookups, so an absent key gives "" for strings and 0 for numbers. imageList stays
	 * null unless "imageList" holds a JSON object. Fields already set are overwritten, not merged.
	 */
	private void constructJson(JSONObject jsonObject) {
		docId = jsonObject.optString("docId");
		name = jsonObject.optString("name");
		text = jsonObject.optString("text");
		JSONObject jImageObj = jsonObject.optJSONObject("imageList");
		if (jImageObj != null) {
			imageList = new JourneyImage(jImageObj);
		}
		// optDouble falls back to 0 when rating is missing or not numeric, and the double is then
		// narrowed to float.
		rating = (float) jsonObject.optDouble("rating", 0);
		commentCount = jsonObject.optInt("commentCount");
		sourceUrl = jsonObject.optString("sourceUrl");
		travelTime = jsonObject.optString("travelTime");
		travelDuration = jsonObject.optString("travelDuration");
		price = jsonObject.optInt("price");
		source = jsonObject.optString("source");
	}
	public JourneyInfo(JSONObject jsonObject){
		constructJson(jsonObject);
	}

	public JourneyInfo() {
		super();
	}

	/**
	 * Throws JSONException before any field is set when the text is not a JSON object.
	 */
	public JourneyInfo(String json) throws JSONException {
		JSONObject jsonObject = new JSONObject(json);
		constructJson(jsonObject);
	}

	public String getDocId() {
		return docId;
	}

	public void setDocId(String docId) {
		this.docId = docId;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public JourneyImage getImageList() {
		return imageList;
	}

	public void setImageList(JourneyImage imageList) {
		this.imageList = imageList;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTravelDuration() {
		return travelDuration;
	}

	public void setTravelDuration(String travelDuration) {
		this.travelDuration = travelDuration;
	}

	public String getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(String travelTime) {
		this.travelTime = travelTime;
	}
	
	/**
	 * Returns null, not an empty list, when there is no image data, so callers must check for it.
	 * Otherwise it builds one ImageModel per URL and pairs it with the title at the same index in
	 * the parallel title list.
	 */
	public ArrayList<ImageModel> getImageShowList(){
		if(imageList==null||imageList.getImage()==null){
			return null;
		}
		ArrayList<ImageModel> showImages = new ArrayList<ImageModel>();
		for(int i=0;i<imageList.getImage().size();i++){
			String itemUrl = imageList.getImage().get(i);
			String title = "";
			// A title is used only for a non-empty URL that has a matching index. With three URLs
			// and two titles the third gets "". An empty URL also gets "" but is still added.
			if(!TextUtils.isEmpty(itemUrl)&&imageList.getTitle()!=null&&imageList.getTitle().size()>i){
				title = imageList.getTitle().get(i);
			}
			ImageModel model = new ImageModel();
			model.title = title;
			model.url = itemUrl;
			showImages.add(model);
		}
		return showImages;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(int commentCount) {
		this.commentCount = commentCount;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

}
