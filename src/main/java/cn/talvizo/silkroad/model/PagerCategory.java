package cn.talvizo.silkroad.model;

import org.json.JSONObject;

/** A feed category: its id, name, icons and whether the user shows it. */
public class PagerCategory {

	public String catId;
	public String catName;
	public int icon_id;
	public int icon_selected_id;
	public boolean isSelected;

	public PagerCategory() {
	}

	/**
	 * Only the id and name come from JSON. The icons stay 0 and isSelected stays false until set.
	 */
	public PagerCategory(JSONObject json) {
		catId = json.optString("catId");
		catName = json.optString("catName");
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getCatName() {
		return catName;
	}

	public void setCatName(String catName) {
		this.catName = catName;
	}
}
