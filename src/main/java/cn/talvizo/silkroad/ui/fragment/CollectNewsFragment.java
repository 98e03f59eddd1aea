/*
 * Inflates the shared collection layout, whose waiting view the base class finds in onViewCreated.
 * loadData and setEditMode take no action.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.talvizo.silkroad.R;

/**
 * 新闻文章收藏列表
 * 
 */
public class CollectNewsFragment extends CDBaseFragment {

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 复用语言收藏的布局文件
		View parent = View.inflate(getActivity(),
				R.layout.fragment_collect_lang, null);
		return parent;
	}

	@Override
	protected void loadData() {

	}

	@Override
	public void setEditMode(boolean inEdit) {
	}

}
