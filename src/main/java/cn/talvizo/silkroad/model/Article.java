/*
 * Holds one article or listing parsed from a JSON object: its text fields, an optional
 * JourneyImage of titled images and the raw JSON text. Each JSON constructor hands off to one of
 * three private parsers. The general parser reads named keys and keeps the JSON text. The markTime
 * parser does the same and also reads "markTime". The deal parser maps "description" and
 * "current_price" and builds the images from the whole object. Getters then derive display data:
 * getImageShowList pairs image URLs with titles, getTime masks a "null" time, and toString returns
 * the stored JSON when there is any.
 */
package cn.talvizo.silkroad.model;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serializable, so every non-transient field, including the JourneyImage, has to be serializable
 * too.
 */
public class Article implements Serializable {
	private static final long serialVersionUID = 5899340685525518518L;
	private String docId;
	private String title;
	private String text;
	private JourneyImage imageList;
	private String time;
	private String commentCount;
	private String sourceUrl;
	private String from;
	private String price;
	/**
	 * Raw text of the parsed JSON. Only the general and markTime parsers set it, and toString and
	 * getStringData read it.
	 */
	private String jsonString;
	/**
	 * True only for objects built by the deal parser. It is false after the other parsers and in
	 * the no-argument constructor.
	 */
	private boolean isDealData;
	private String name;
	private float rating;
	private String source;
	private String travelTime;
	private String travelDuration;
    private String markTime;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public float getRating() {
		return rating;
	}

	public void setRating(float rating) {
		this.rating = rating;
	}

	public String getTravelTime() {
		return travelTime;
	}

	public void setTravelTime(String travelTime) {
		this.travelTime = travelTime;
	}

	public String getTravelDuration() {
		return travelDuration;
	}

	public void setTravelDuration(String travelDuration) {
		this.travelDuration = travelDuration;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setImageList(JourneyImage imageList) {
		this.imageList = imageList;
	}

	public JourneyImage getImageList() {
		return imageList;
	}

	/**
	 * Reads each text field with optString, so a missing key gives an empty string. Images are
	 * built only when "imageList" is a JSON object; otherwise imageList stays null.
	 */
	private void constructJson(JSONObject json) {
		docId = json.optString("docId");
		title = json.optString("title");
		text = json.optString("text");
		time = json.optString("time");
		commentCount = json.optString("commentCount");
		sourceUrl = json.optString("sourceUrl");
		from = json.optString("from");
		price = json.optString("price");
		JSONObject image = json.optJSONObject("imageList");
		if (image != null) {
			imageList = new JourneyImage(image);
		}
		// Keeps the source text so toString can return it and getStringData can re-read the image
		// block.
		jsonString = json.toString();
		isDealData = false;
		name = json.optString("name");
		// A missing rating becomes 0.
		rating = (float) json.optDouble("rating", 0);
		travelTime = json.optString("travelTime");
		travelDuration = json.optString("travelDuration");
		source = json.optString("source");
	}

	/**
	 * Deal objects use other key names: "description" goes to text and "current_price" goes to
	 * price. The whole object is handed to JourneyImage, which reads its "title" and "image"
	 * arrays. docId, time, jsonString and the remaining fields stay null.
	 */
	private void constructJson(JSONObject json, boolean dealData) {
		title = json.optString("title");
		text = json.optString("description");
		price = json.optString("current_price");
		imageList = new JourneyImage(json);
		isDealData = true; // this is deal data.
	}
	
	/**
	 * Sets the same fields as the single-argument parser, plus markTime taken from the JSON's
	 * "markTime" key.
	 */
	private void constructJson(JSONObject json, String markTime) {
		docId = json.optString("docId");
		title = json.optString("title");
		text = json.optString("text");
		time = json.optString("time");
		commentCount = json.optString("commentCount");
		sourceUrl = json.optString("sourceUrl");
		from = json.optString("from");
		price = json.optString("price");
		JSONObject image = json.optJSONObject("imageList");
		if (image != null) {
			imageList = new JourneyImage(image);
		}
		jsonString = json.toString();
		isDealData = false;
		name = json.optString("name");
		rating = (float) json.optDouble("rating", 0);
		travelTime = json.optString("travelTime");
		travelDuration = json.optString("travelDuration");
		source = json.optString("source");
        this.markTime = json.optString("markTime");
	}

	public Article(JSONObject json) {
		constructJson(json);
	}
	
	public Article(JSONObject json, String markTime) {
		constructJson(json, markTime);
	}

    public Article(JSONObject json, boolean dealData) {
        constructJson(json, dealData);
    }
    
    public Article() {}

	/**
	 * Throws JSONException when the text is not a JSON object; otherwise behaves like the
	 * JSONObject constructor.
	 */
	public Article(String json) throws JSONException {
		JSONObject j = new JSONObject(json);
		constructJson(j);
	}
	
	public String getMarkTime() {
		return markTime;
	}
	

    public void setMarkTime(String markTime) {
		this.markTime = markTime;
	}

	public String getDocId() {
        return docId;
    }

    public void setDocId(String docId) {
        this.docId = docId;
    }

    public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Pairs each image URL with the title at the same index. A title is used only when the URL is
	 * non-empty and the title list is long enough; otherwise it is "". Example: images [a, b, c]
	 * and titles [x, y] give (x, a), (y, b), ("", c). Returns null when there is no image holder
	 * or its image list is null, and an empty list when there are no URLs.
	 */
	public ArrayList<ImageModel> getImageShowList() {
		if (imageList != null && imageList.getImage() != null) {
			ArrayList<ImageModel> model = new ArrayList<ImageModel>();
			for (int i = 0; i < imageList.getImage().size(); i++) {
				String originUrl = imageList.getImage().get(i);
				String imgTitle = "";
				if (!TextUtils.isEmpty(originUrl) && imageList.getTitle() != null && imageList.getTitle().size() > i) {
					imgTitle = imageList.getTitle().get(i);
				}
				ImageModel image = new ImageModel();
				image.title = imgTitle;
				image.url = originUrl;
				model.add(image);
			}
			return model;
		}
		return null;
	}

	public String getTime() {
		// Maps the literal text "null", which Android's optString yields for a JSON null value, to
		// "0". A missing key still gives "", and an unset field gives null.
		return "null".equals(time) ? "0" : time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public void setCommentCount(String commentCount) {
		this.commentCount = commentCount;
	}

	public String getSourceUrl() {
		return sourceUrl;
	}

	public void setSourceUrl(String sourceUrl) {
		this.sourceUrl = sourceUrl;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public boolean getIsDealData() {
		return isDealData;
	}

	/**
	 * Re-parses the stored JSON and returns the title, " -> " and the text of its "imageList"
	 * object, or the word null when that key is absent. If parsing fails, the image part is left
	 * empty.
	 */
	public String getStringData() {
		try {
			JSONObject data = new JSONObject(jsonString);
			return title + " -> " + data.optJSONObject("imageList");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return title + " -> " + "";
	}

	@Override
	public String toString() {
		// Falls back to the default Object text when no JSON was stored, as for deal objects or
		// the no-argument constructor.
		if (!TextUtils.isEmpty(jsonString)) {
			return jsonString;
		}
		return super.toString();
	}
}
