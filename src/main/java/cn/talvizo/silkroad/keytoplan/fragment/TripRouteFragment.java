/*
 * Lists a trip's route units in a ListView, with a waiting layout shown until data arrives. The
 * data can come through onResult before or after onCreateView. If it came first, initData builds
 * the adapter from the stored dataCenter and hides the waiting layout. If it comes later, onResult
 * hands the new list to the existing adapter and refreshes it.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.adapter.TripRouteListAdapter;
import cn.talvizo.silkroad.keytoplan.tool.RouteDataListener;
import cn.talvizo.silkroad.keytoplan.ui.PlanActivity;
import cn.talvizo.silkroad.util.ToastUtil;

/**
 * 此为每日行程行程中当地路线数值的Fragment
 */
public class TripRouteFragment extends TripBaseFragment implements RouteDataListener {

	private String TAG = "TripRouteFragment";
	private View rootView;
	private TripRouteListAdapter mAdapter;

	private PlanActivity.DataCenter dataCenter;
	private LinearLayout llWaiting;
	private ListView lvContent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.i(TAG, "TripRouteFragment  onCreateView");
		initView();
		initData();
		return rootView;
	}

	private void initView() {
		rootView = View.inflate(getActivity(), R.layout.fragment_route, null);
		lvContent = (ListView) rootView.findViewById(R.id.lv_content);
		llWaiting = (LinearLayout) rootView.findViewById(R.id.ll_waiting_layout);
	}

	private void initData() {
		if (dataCenter == null) {
			// With no data yet, the adapter starts with a null list and the waiting layout stays
			// visible until onResult.
			mAdapter = new TripRouteListAdapter(getActivity(), null);
		} else {
			mAdapter = new TripRouteListAdapter(getActivity(), dataCenter.getRouteUnitList());
			dismissLoadingView();
		}
		lvContent.setAdapter(mAdapter);
		/**把页面参数传给适配器*/
		Bundle bundle = this.getActivity().getIntent().getBundleExtra("param");
		mAdapter.setBundle(bundle);
	}

	@Override
	public void loadData() {

	}
	public void dismissLoadingView(){
		// onResult can run before initView has created the waiting layout, so the null check
		// avoids touching a view that does not exist yet.
		if (llWaiting != null){
			llWaiting.setVisibility(View.GONE);
		}
	}
	@Override
	public void onResult(boolean isSuccess, Object result) {
		// The waiting layout is hidden on every result, including failure and empty results, where
		// a toast is shown instead.
		dismissLoadingView();
		if (isSuccess) {
			if (result != null) {
				Log.i(TAG, result.toString());
				dataCenter = (PlanActivity.DataCenter) result;
				// With no adapter yet, only dataCenter is stored, and initData later builds the
				// adapter from it.
				if (mAdapter != null) {
					mAdapter.setData(dataCenter.getRouteUnitList());
					mAdapter.notifyDataSetChanged();
				}
			} else {
				ToastUtil.showShort(getActivity(), R.string.no_search_result);
			}

		} else {
			ToastUtil.showShort(getActivity(), R.string.trip_route_error);
		}
	}

}
