/*
 * Holds Article objects parsed from the docs array under data, each either plain or with a mark
 * time attached.
 */
package cn.talvizo.silkroad.model;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/** The articles of an answer: {"data":{"docs":[...]}}. */
public class ArticleList {

	private ArrayList<Article> articles = new ArrayList<Article>();

	public ArticleList() {
	}

	public ArticleList(JSONObject json) {
		parse(json, null);
	}

	public ArticleList(String json) throws JSONException {
		parse(new JSONObject(json), null);
	}

	/** Bookmarked articles: each also carries the time it was marked. */
	public ArticleList(String json, String markTime) throws JSONException {
		parse(new JSONObject(json), markTime);
	}

	/**
	 * A missing data object or docs array leaves the list empty, and entries that are not objects
	 * are skipped. A null markTime selects the plain Article constructor.
	 */
	private void parse(JSONObject json, String markTime) {
		JSONObject data = json.optJSONObject("data");
		JSONArray docs = data == null ? null : data.optJSONArray("docs");
		if (docs == null) {
			return;
		}
		for (int i = 0; i < docs.length(); i++) {
			JSONObject doc = docs.optJSONObject(i);
			if (doc != null) {
				articles.add(markTime == null ? new Article(doc) : new Article(doc, markTime));
			}
		}
	}

	public ArrayList<Article> getArticles() {
		return articles;
	}

	public void setArticles(ArrayList<Article> articles) {
		this.articles = articles;
	}
}
