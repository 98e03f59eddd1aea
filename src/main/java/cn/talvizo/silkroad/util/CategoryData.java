/*
 * Holds the chosen news categories in one static list shared by every screen. Reading it while
 * empty fills it with five default categories, with ids "1" to "5" in order and all marked
 * selected.
 */
package cn.talvizo.silkroad.util;

import cn.talvizo.silkroad.model.PagerCategory;

import java.util.ArrayList;
import java.util.List;

/** The news categories the user shows, in order; shared by the news pager and the category picker. */
public class CategoryData {
	public static List<PagerCategory> mSelectedDrawerListData = new ArrayList<PagerCategory>();

	public static List<PagerCategory> getSelectedDrawerListData() {
		if (mSelectedDrawerListData.isEmpty()) {
			setDefaultCategoryData();
		}
		return mSelectedDrawerListData;
	}

	public static void setDefaultCategoryData() {
		String[] names = {"游记", "美食", "购物", "景点", "酒店"};
		// Clears the list first, so repeated calls never leave duplicates.
		mSelectedDrawerListData.clear();
		for (int i = 0; i < names.length; i++) {
			PagerCategory data = new PagerCategory();
			data.setCatId(String.valueOf(i + 1));
			data.setCatName(names[i]);
			data.isSelected = true;
			mSelectedDrawerListData.add(data);
		}
	}

	public static void setSelectedDrawerListData(List<PagerCategory> selectedDrawerListData) {
		// Stores the caller's list object itself, so later changes the caller makes to it show up
		// here.
		CategoryData.mSelectedDrawerListData = selectedDrawerListData;
	}
}
