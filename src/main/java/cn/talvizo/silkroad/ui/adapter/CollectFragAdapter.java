/*
 * Pages an optional FragmentHeadline at position 0 followed by a list of CDBaseFragments. When the
 * headline is present, list indices shift by one. The count is the list size, plus one when the
 * headline exists, and 0 when there is no list.
 */
package cn.talvizo.silkroad.ui.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.talvizo.silkroad.ui.fragment.CDBaseFragment;
import cn.talvizo.silkroad.ui.fragment.FragmentHeadline;

import java.util.ArrayList;

/**
 * 综合首页和收藏分区内容适配器
 */
public class CollectFragAdapter extends FragmentPagerAdapter {
	ArrayList<CDBaseFragment> mList;
	FragmentHeadline mArticleFragment;
	public CollectFragAdapter(FragmentManager fm,ArrayList<CDBaseFragment> list,FragmentHeadline articleFragment) {
		super(fm);
		mList = list;
		mArticleFragment = articleFragment;
	}

	@Override
	public Fragment getItem(int pos) {
		// Example: with a headline and 3 list items the count is 4, and position 2 returns the
		// list's item 1. Without a headline, a position past the list's end returns null.
		if (mArticleFragment != null) {
			if (pos == 0) {
				return mArticleFragment;
			} else if (mList != null) {
				return mList.get(pos - 1);
			}
		}else if(mList != null && mList.size()>pos){
			return mList.get(pos);
		}
		return null;
	}

	@Override
	public int getCount() {
		if (mList != null) {
			if (mArticleFragment != null) {
				return mList.size() + 1;
			}else{
				return mList.size();
			}
		}
		return 0;
	}

}
