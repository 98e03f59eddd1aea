/*
 * Parses the docs array under data into JourneyInfo objects, in array order, and keeps them in a
 * list that can be replaced.
 */
package cn.talvizo.silkroad.model;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/** The travel notes of an answer: {"data":{"docs":[...]}}. */
public class JourneyInfoList implements Serializable {

	private ArrayList<JourneyInfo> articles = new ArrayList<JourneyInfo>();

	public JourneyInfoList() {
	}

	public JourneyInfoList(JSONObject jsonObject) {
		JSONObject data = jsonObject.optJSONObject("data");
		JSONArray jArray = data == null ? null : data.optJSONArray("docs");
		// When data or docs is missing the list stays empty, and entries that are not objects are
		// skipped rather than failing the parse.
		if (jArray != null) {
			for (int i = 0; i < jArray.length(); i++) {
				JSONObject jsData = jArray.optJSONObject(i);
				if (jsData != null) {
					articles.add(new JourneyInfo(jsData));
				}
			}
		}
	}

	public ArrayList<JourneyInfo> getArticles() {
		return articles;
	}

	public void setArticles(ArrayList<JourneyInfo> articles) {
		this.articles = articles;
	}
}
