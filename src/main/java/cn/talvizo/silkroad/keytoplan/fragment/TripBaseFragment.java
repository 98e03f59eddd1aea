/*
 * Base fragment that builds a full-width load-more footer when its view is created and returns
 * that same instance from getLoadMoreView; subclasses implement loadData.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.talvizo.silkroad.widget.CommonLoadMoreView;

public abstract class TripBaseFragment extends Fragment {
	protected CommonLoadMoreView mLoadmoreItem;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// getLoadMoreView returns null until this runs, so subclasses must call super.onCreateView
		// before using the footer.
		mLoadmoreItem = createLoadMoreView();
		
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	public abstract void loadData();
	
	
	protected CommonLoadMoreView createLoadMoreView() {
		// This local variable hides the field; onCreateView assigns the returned view to the
		// field.
		CommonLoadMoreView mLoadmoreItem = new CommonLoadMoreView(getActivity());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT);
		mLoadmoreItem.setLayoutParams(lp);
		return mLoadmoreItem;

	}

	protected CommonLoadMoreView getLoadMoreView() {
		return mLoadmoreItem;
	}
}
