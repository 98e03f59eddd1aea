/*
 * Shows the user's collected languages. loadData first checks online status through
 * TranslateController and stores the result in the adapter. It then asks LanguageController for
 * the collect list, with this fragment as listener. onResult posts to a Handler made in
 * onCreateView, which hides the waiting view and then fills the adapter or shows a toast.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.LanguageItem;
import cn.talvizo.silkroad.translation.IRequestListener;
import cn.talvizo.silkroad.translation.LanguageController;
import cn.talvizo.silkroad.translation.LanguageListAdapter;
import cn.talvizo.silkroad.translation.TranslateController;

import java.util.ArrayList;

/**
 * 我的语言收藏
 * 
 */
public class CollectLangFragment extends CDBaseFragment implements IRequestListener {
	private final String TAG = "CollectLangFragment";

	private ListView mListView;
	private LanguageListAdapter mAdapter;

	private Handler mHandler;//处理子线程返回的数据
	

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = View
				.inflate(getActivity(), R.layout.fragment_collect_lang,
						null);
		// Created on the thread running onCreateView, the main thread, so posted runnables run
		// there.
		mHandler = new Handler();
		mListView = (ListView) parent.findViewById(R.id.lv_language);
		mAdapter = new LanguageListAdapter(getActivity(), LanguageListAdapter.TYPE_COLLECT);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);

		return parent;
	}
	
	@Override
	public void onResult(final boolean isSuccess,final Object result) {
		Log.i(TAG, "onResult:"+isSuccess);

		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					// Skips the work once the fragment is detached or its activity is finishing.
					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					ctrlWaitingView(false);
					if (isSuccess) {
						isLoadData = true;

						ArrayList<LanguageItem> list = (ArrayList<LanguageItem>) result;
						// && binds tighter than ||. A non-empty list is always shown, and when
						// online the adapter gets the list even if it is null or empty. Only an
						// empty result while offline shows the no-collection toast.
						if (list != null&&list.size()!=0||mAdapter.getHasOnline()) {
							mAdapter.setData(list);
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(),
									R.string.toast_no_collect_list, Toast.LENGTH_LONG)
									.show();
						}
					} else {
						Toast.makeText(getActivity(),
								R.string.toast_no_load_list, Toast.LENGTH_LONG)
								.show();

					}

				}
			});
		}
	}

	

	@Override
	protected void loadData() {
		Log.i(TAG, "loadData");

		TranslateController controller = TranslateController.getInstance();
		controller.checkOnline(new IRequestListener() {
			
			@Override
			public void onResult(boolean isSuccess, Object result) {
				mAdapter.setHasOnline(isSuccess);
				
				// Runs only after the online check, so hasOnline is set before onResult reads it.
				LanguageController.getInstance(getActivity()).getCollectLangList(getActivity(), CollectLangFragment.this);
				
			}
		});
	}

	@Override
	public void setEditMode(boolean inEdit) {
		if(mAdapter!=null){
			mAdapter.setEditState(inEdit);
		}
	}

}
