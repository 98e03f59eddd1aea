/*
 * Gives list fragments a shared load-more footer. onCreateView builds it through
 * createLoadMoreView before handing off to the parent, and subclasses read it through
 * getLoadMoreView.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import cn.talvizo.silkroad.widget.CommonLoadMoreView;

/**
 * 列表类基类
 *
 */
public abstract class BaseListFragment extends BaseFragment {
	protected CommonLoadMoreView mLoadmoreItem;//加载更多控件

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 共用的加载更多
		mLoadmoreItem = createLoadMoreView();
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	/**
	 * 为列表ListView创建加载更多(Load more)的控件
	 */
	protected CommonLoadMoreView createLoadMoreView() {
		CommonLoadMoreView loadMoreView = new CommonLoadMoreView(getActivity());
		// Full width and content height. These are AbsListView params, the type ListView expects
		// for its rows and footers.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT);
		loadMoreView.setLayoutParams(params);
		return loadMoreView;
	}
	
	protected CommonLoadMoreView getLoadMoreView() {
		return mLoadmoreItem;
	}

}
