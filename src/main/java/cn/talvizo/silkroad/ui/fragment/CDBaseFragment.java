/*
 * Base for collection list fragments that show a waiting view. onViewCreated finds the waiting
 * layout. startLoadData shows that layout and calls the subclass loadData unless isLoadData is
 * already true. Subclasses hide the layout again through ctrlWaitingView when their data arrives.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talvizo.silkroad.R;

/**
 * 带等待视图的列表页Fragment基类
 * 
 */
public abstract class CDBaseFragment extends Fragment {

	/**
	 * 数据是否已加载
	 */
	protected boolean isLoadData = false;


	/**
	 * 数据尚未加载时显示等待视图并开始加载
	 */
	public void startLoadData() {
		Log.d("CDBaseFragment", "startLoadData");
		// Once a subclass sets isLoadData after a successful load, later calls do nothing.
		if (!isLoadData) {
			ctrlWaitingView(true);
			Log.i("TAG", "startLoadData mWaitingView=" + mWaitingView);
			loadData();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View parent = View
				.inflate(getActivity(), R.layout.fragment_collect_lang,
						null);
		return parent;
	}


	protected abstract void loadData();

	/**
	 * 设置编辑状态
	 * 
	 * @param inEdit
	 */
	public abstract void setEditMode(boolean inEdit);

	protected View mWaitingView;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		mWaitingView = view.findViewById(R.id.ll_waiting_layout);
	}

	/**
	 * 显示/隐藏等待视图
	 * 
	 * @param show
	 */
	public void ctrlWaitingView(boolean show) {
		// mWaitingView is null until onViewCreated runs, so calls made before that have no effect.
		if (mWaitingView == null) {
			return;
		}
		if (show) {
			mWaitingView.setVisibility(View.VISIBLE);
		} else {
			mWaitingView.setVisibility(View.GONE);
		}
	}

}
