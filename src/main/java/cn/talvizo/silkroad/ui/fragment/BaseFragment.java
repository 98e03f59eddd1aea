package cn.talvizo.silkroad.ui.fragment;

import android.support.v4.app.Fragment;

/** A page that loads its data from the server or the local cache and shows it. */
public abstract class BaseFragment extends Fragment {

	/**
	 * Subclasses supply each step; this class calls none of them itself.
	 */
	protected abstract void updatePageData();

	protected abstract void getDataFromDB();

	protected abstract void updatePageView();

	protected abstract boolean checkRefreshData();
}
