/*
 * Lists the user's collected map points from local storage and opens a tapped point in
 * MapActivity. loadData reads the points and rebuilds the adapter synchronously. onActivityResult
 * calls loadData again when MapActivity returns the matching result code, so the list shows
 * changes made there.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.map.adapter.CollectMapPointAdapter;
import cn.talvizo.silkroad.map.tool.MapController;
import cn.talvizo.silkroad.map.ui.MapActivity;

import java.util.List;

public class CollectMapsFragment extends CDBaseFragment implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	private MapController mController;
	private CollectMapPointAdapter mAdapter;

	// 收藏的地图点
	private List<MapCollectedPointItem> collectedPoints;
	// 请求码
	private int reqCodeToMapActivity = 101;
	/**
	 * Both codes are 101. onActivityResult reloads only when the request code and the result code
	 * both match.
	 */
	private int resultCodeFromMapActivity = 101;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// 复用语言收藏的布局文件
		View mView = View.inflate(getActivity(),
				R.layout.fragment_collect_lang, null);
		mListView = (ListView) mView.findViewById(R.id.lv_language);
		mListView.setOnItemClickListener(this);
		return mView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Assigns mWaitingView directly, as the base onViewCreated would, and starts with the
		// waiting view hidden.
		mWaitingView = view.findViewById(R.id.ll_waiting_layout);
		Log.i("TAG", "onViewCreated mWaitingView=" + mWaitingView);
		ctrlWaitingView(false);
	}

	@Override
	protected void loadData() {
		if (mController == null) {
			mController = MapController.getInstance(getActivity());
		}
		// isLoadData is never set here, so each startLoadData call reads the points again.
		collectedPoints = mController.getLocalMapCollectedPointItems();
		Log.i("TAG", "loadData mWaitingView=" + mWaitingView);

		ctrlWaitingView(false);
		// A new adapter is built on every load, so edit mode set on an earlier adapter does not
		// carry over.
		mAdapter = new CollectMapPointAdapter(getActivity(), collectedPoints);
		mListView.setAdapter(mAdapter);
		if (collectedPoints == null || collectedPoints.size() == 0) {
			Toast.makeText(getActivity(), R.string.toast_no_collect_map,
					Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void setEditMode(boolean inEdit) {
		if (mAdapter != null) {
			mAdapter.setEditMode(inEdit);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(getActivity(), MapActivity.class);
		Bundle bundle = new Bundle();
		// The point is wrapped in a Bundle under "collectedPoint", and that Bundle is stored in
		// the intent under the same key, so the receiver reads both levels.
		bundle.putSerializable("collectedPoint",
				mAdapter.getItem(position));
		intent.putExtra("collectedPoint", bundle);
		startActivityForResult(intent, reqCodeToMapActivity);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode==reqCodeToMapActivity&&resultCode==resultCodeFromMapActivity){
			Log.i("TAG", "收藏变动");
			loadData();
		}
	}

}
