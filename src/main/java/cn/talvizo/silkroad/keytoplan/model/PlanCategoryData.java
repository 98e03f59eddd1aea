/*
 * Keeps two category lists in static fields, so every caller in the process reads and changes the
 * same lists. setDefaultCategoryData fills the selected list with five fixed categories, with ids
 * "1" to "5": travel notes, food, shopping, sights and hotels. The setters replace the list
 * objects themselves, so a list obtained earlier from a getter no longer reflects the stored one
 * after a setter call.
 */
package cn.talvizo.silkroad.keytoplan.model;

import cn.talvizo.silkroad.model.PagerCategory;

import java.util.ArrayList;
import java.util.List;

public class PlanCategoryData {
	public static List<PagerCategory> mSelectedDrawerListData = new ArrayList<PagerCategory>();
	public static List<PagerCategory> mDrawerListData = new ArrayList<PagerCategory>();
	public static  List<PagerCategory> getSelectedDrawerListData() {
		if(mSelectedDrawerListData.isEmpty()){
		}
		return mSelectedDrawerListData;
	}
	//设置默认的数据
	public static void setDefaultCategoryData (){
		// Clearing first means repeated calls still leave exactly five entries instead of adding
		// duplicates.
		if(!mSelectedDrawerListData.isEmpty()){
			mSelectedDrawerListData.clear();
		}
		// A new PagerCategory is created for each entry, because adding the same object again
		// would put repeated references in the list.
		PagerCategory data = null;
		data = new PagerCategory();
		data.setCatId("1");
		data.setCatName("游记");
		mSelectedDrawerListData.add(data);
		data = new PagerCategory();
		data.setCatId("2");
		data.setCatName("美食");
		mSelectedDrawerListData.add(data);
		data = new PagerCategory();
		data.setCatId("3");
		data.setCatName("购物");
		mSelectedDrawerListData.add(data);
		data = new PagerCategory();
		data.setCatId("4");
		data.setCatName("景点");
		mSelectedDrawerListData.add(data);
		data = new PagerCategory();
		data.setCatId("5");
		data.setCatName("酒店");
		mSelectedDrawerListData.add(data);
	}

	public static void setSelectedDrawerListData(
			List<PagerCategory> selectedDrawerListData) {
		// After this call, setDefaultCategoryData clears and refills the list passed in here.
		PlanCategoryData.mSelectedDrawerListData = selectedDrawerListData;
	}

	public static List<PagerCategory> getDrawerListData() {
		return mDrawerListData;
	}

	public static void setDrawerListData(List<PagerCategory> drawerListData) {
		PlanCategoryData.mDrawerListData = drawerListData;
	}
}
