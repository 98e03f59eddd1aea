/*
 * Pages FragmentHeadline instances, one for each entry in CategoryData's selected list. The list
 * is read afresh for the count and titles instead of being cached. Each fragment is given only its
 * position. Because getItemPosition reports every page as gone, notifyDataSetChanged rebuilds all
 * pages, so removing an entry renumbers the pages that follow it.
 */
package cn.talvizo.silkroad.ui.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import cn.talvizo.silkroad.model.PagerCategory;
import cn.talvizo.silkroad.ui.fragment.FragmentHeadline;
import cn.talvizo.silkroad.util.CategoryData;

public class FragmentAdapter extends FragmentStatePagerAdapter {

	/**
	 * This field is set in startUpdate; it stays null until the pager first updates, and
	 * getFragment needs it.
	 */
	private ViewGroup mContainer;

	public FragmentAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		 // A fresh fragment is made for each request, and it finds its category through the
		 // "position" argument.
		 FragmentHeadline fragment = new FragmentHeadline();
	        Bundle args = new Bundle();
	        args.putInt("position", position);
	        fragment.setArguments(args);
	        return fragment;
	}

	public PagerCategory getPageData(int position){
		return CategoryData.getSelectedDrawerListData().get(position);
	}
	@Override
    public int getCount() {
        return CategoryData.getSelectedDrawerListData().size();
    }

	@Override
	public CharSequence getPageTitle(int position) {
		return getPageData(position).getCatName();
	}

	@Override
	public void startUpdate(ViewGroup container) {
		super.startUpdate(container);
		mContainer = container;
	}

	@Override
	public int getItemPosition(Object object) {
		// Without POSITION_NONE, pages after a removed entry would keep their old position
		// arguments and show the wrong category.
		return POSITION_NONE;
	}

	/**
	 * When the adapter already holds a fragment at this position, that one is returned.
	 */
	public FragmentHeadline getFragment(int position){
	      // A page not made yet goes into the pager that last started an update.
	      return (FragmentHeadline) instantiateItem(mContainer, position);
	}
	public void removePage(int position){
		// This edits the shared CategoryData list itself, so every reader of it sees the removal,
		// not just this adapter.
		CategoryData.getSelectedDrawerListData().remove(position);
		notifyDataSetChanged();
	}
}
