/*
 * Lists downloadable languages. onCreateView sets up a download-type LanguageListAdapter and
 * starts loading through LanguageController, with this fragment as listener. onResult moves to the
 * main thread through the Handler and hides the waiting view. It then shows the list, or a toast
 * when the list is empty or the request failed.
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

import java.util.ArrayList;

public class DownloadLangFragment extends CDBaseFragment implements
		IRequestListener {
	private static final String TAG = "DownloadLangFragment";

	private Handler mHandler;//处理子线程返回的数据

	private ListView mListView;
	private LanguageListAdapter mAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View parent = View
				.inflate(getActivity(), R.layout.fragment_collect_lang, null);

		// Made in onCreateView on the main thread, so onResult can post UI work there from
		// whatever thread calls it.
		mHandler = new Handler();
		mListView = (ListView) parent.findViewById(R.id.lv_language);
		mAdapter = new LanguageListAdapter(getActivity(), LanguageListAdapter.TYPE_DOWNLOAD);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mAdapter);
		// Runs before onViewCreated, so on a first creation mWaitingView is still null and this
		// call does not show the waiting view.
		startLoadData();
		return parent;
	}

	@Override
	protected void loadData() {
		Log.d(TAG, "loadData");

		LanguageController.getInstance(getActivity()).getDownloadLangList(
				getActivity(), this);
	}

	@Override
	public void onResult(final boolean isSuccess,final Object result) {
		Log.i(TAG, "onResult:" + isSuccess);

		if (mHandler != null) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {

					if (getActivity() == null || getActivity().isFinishing()) {
						return;
					}
					ctrlWaitingView(false);
					if (isSuccess) {
						isLoadData = true;

						ArrayList<LanguageItem> list = (ArrayList<LanguageItem>) result;
						// Empty and failed results show the same no-load toast, and the adapter
						// keeps its earlier data.
						if (list != null && list.size() != 0) {
							mAdapter.setData(list);
							mAdapter.notifyDataSetChanged();
						} else {
							Toast.makeText(getActivity(),
									R.string.toast_no_load_list,
									Toast.LENGTH_LONG).show();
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
	public void setEditMode(boolean inEdit) {
		if(mAdapter!=null){
			mAdapter.setEditState(inEdit);
		}
	}

	
}
