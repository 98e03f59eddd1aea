package cn.talvizo.silkroad.keytoplan.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.talvizo.silkroad.keytoplan.fragment.TripBaseFragment;

import java.util.ArrayList;

/**
 * The pages of a trip screen, one fragment each; a page's title is its fragment's "name" argument.
 */
public class TripFragmentAdapter extends FragmentPagerAdapter {
	private ArrayList<TripBaseFragment> mList;

	/**
	 * The list is kept as given, not copied.
	 */
	public TripFragmentAdapter(FragmentManager fm, ArrayList<TripBaseFragment> list) {
		super(fm);
		mList = list;
	}

	@Override
	public Fragment getItem(int pos) {
		return mList.get(pos);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// Every fragment needs arguments holding "name"; a fragment without arguments makes this
		// throw.
		return mList.get(position).getArguments().getString("name");
	}
}
