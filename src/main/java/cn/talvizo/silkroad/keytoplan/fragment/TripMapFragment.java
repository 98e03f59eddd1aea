/*
 * Shows one day's route on a map with a swipeable strip of stops beneath it, and keeps the
 * highlighted marker and the visible page in step. Route data can arrive through onResult either
 * before or after onCreateView builds the views, so both paths call initMapData once each has what
 * it needs, and maphasInited stops a second load on the same view. initMapData splits the stop
 * names into start, end and waypoints and then loads the map. The map's load callback asks for a
 * driving route, and the route callback highlights the first marker. A tap on a map marker is
 * looked up in lineList and posted through mHandler, which moves both the marker highlight and the
 * pager.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.adapter.BottomCityAdapter;
import cn.talvizo.silkroad.keytoplan.tool.RouteDataListener;
import cn.talvizo.silkroad.keytoplan.tool.WGGoogleMapListener;
import cn.talvizo.silkroad.keytoplan.ui.PlanActivity;
import cn.talvizo.silkroad.keytoplan.widget.WGGoogleMapView;
import cn.talvizo.silkroad.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此为每日行程行程中当地数值的Fragment
 */
public class TripMapFragment extends TripBaseFragment
        implements ViewPager.OnPageChangeListener, RouteDataListener {

	private String TAG = "TripMapFragment";
	private View rootView;

	private WGGoogleMapView gmapView;
	private BottomCityAdapter cityAdapter;
	private ViewPager vp_point;

	/**
	 * Created with no Looper argument inside onCreateView, so it is bound to the main thread's
	 * looper, and marker and pager updates from map callbacks run on the UI thread.
	 */
	private Handler mHandler;
	private String startPoints;
	private String endPoints;
	private List<String> lineList;
	private boolean maphasInited = false;
	private ArrayList<String> waypoints;

	private PlanActivity.DataCenter dataCenter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		initView();
		initData();
		// A new view has no map yet, also when the fragment's earlier view had one.
		maphasInited = false;
		// When onResult ran before the views existed, it stored dataCenter but could not build the
		// map, so the map is built here.
		if (dataCenter != null && !maphasInited) {
			initMapData();
		}
		return rootView;
	}

	private void initView() {
		rootView = LinearLayout.inflate(getActivity(), R.layout.fragment_google_map, null);
		gmapView = (WGGoogleMapView) rootView.findViewById(R.id.map_view);

		vp_point = (ViewPager) rootView.findViewById(R.id.vp_point);
		vp_point.setOnPageChangeListener(this);
	}

	private void initData() {
		/**vp滑动消息监听*/
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Setting the current item also fires onPageSelected whenever the page changes,
				// which updates the adapter position and highlights the same marker again.
				if (msg.what == 0) {
					gmapView.highlightSingleMarkerAtIndex(msg.arg1);
					vp_point.setCurrentItem(msg.arg1);
				}
				super.handleMessage(msg);
			}
		};

		/**点击地图监听*/
		gmapView.setMapListener(new WGGoogleMapListener() {

			/**
			 * 当地图加载完成时的回调
			 * @param result - 加载结果
			 */
			@Override
			public void onMapLoaded(boolean result) {
				// startPoints, endPoints and waypoints are filled by initMapData before it calls
				// loadGoogleMap, so they hold the current stops by the time this callback fires;
				// with fewer than two stops, start and end stay null.
				gmapView.calcRoute(startPoints, endPoints, waypoints, "DRIVING");
			}

			/**
			 * 当地图上的窗口被点击时的回调
			 * @param item - 上面的内容是以JSON形式传回的, 内容包括Marker信息里设置的所有值
			 */
			@Override
			public void onItemClicked(String item) {
				try {
					JSONObject jsonObject = new JSONObject(item);
					Log.i(TAG, item);
					// The marker's address is passed through dealString before it is compared with
					// the stop names, and only the first stop that matches is sent.
					String currentAddr = dealString(jsonObject.optString("addr"));
					for (int index = 0; index < lineList.size(); index++) {
						if (currentAddr.equals(lineList.get(index))) {
							Log.i(TAG, currentAddr + index);
							Message msg = mHandler.obtainMessage(0);//封装要传回的msg
							msg.arg1 = index;
							msg.sendToTarget();
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			/**
			 * 当收到路线时的回调
			 * @param result - 回调结果
			 */
			@Override
			public void onDirectionLoaded(boolean result) {
				// The first marker is highlighted whether or not the route loaded, which matches
				// page 0 set in initMapData.
				gmapView.highlightSingleMarkerAtIndex(0);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed here and does nothing else; every other item goes to the
		// superclass.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int pos) {
		// Keeps the adapter's selected position and the map's highlighted marker on the page the
		// user swiped to.
		cityAdapter.setCurrentPosition(pos);
		gmapView.highlightSingleMarkerAtIndex(pos);
	}

	@Override
	public void loadData() {

	}

	private void initMapData() {
		waypoints = dataCenter.getAllLocalizedName();
		// For [A, B, C, D], start is A, end is D, waypoints becomes [B, C] and lineList is [A, B,
		// C, D], so an index into lineList is also a page index and a marker index. For [A, B],
		// waypoints ends up empty.
		if (waypoints != null && waypoints.size() > 1) {
			startPoints = waypoints.get(0);
			endPoints = waypoints.get(waypoints.size() - 1);
			waypoints.remove(0);
			waypoints.remove(waypoints.size() - 1);
			lineList = new ArrayList<>();
			lineList.add(startPoints);
			lineList.addAll(waypoints);
			lineList.add(endPoints);

			cityAdapter = new BottomCityAdapter(getActivity(), dataCenter);
			cityAdapter.setBundle(this.getActivity().getIntent().getBundleExtra("param"));
			cityAdapter.setCurrentPosition(0);
			vp_point.setVisibility(View.VISIBLE);
			vp_point.setAdapter(cityAdapter);
			vp_point.setCurrentItem(0);
		}

		// The map loads and the flag is set even when there are fewer than two stops; the pager
		// then stays without an adapter.
		gmapView.loadGoogleMap();
		maphasInited = true;
	}

	@Override
	public void onResult(boolean isSuccess, Object result) {
		if (isSuccess) {
			if (result != null) {
				Log.i(TAG, result.toString());
				dataCenter = (PlanActivity.DataCenter) result;
				// If the views do not exist yet, initMapData is left for onCreateView; the flag
				// prevents a second map load on the same view.
				if (gmapView != null && !maphasInited) {
					initMapData();
				}
			} else {
				ToastUtil.showShort(getActivity(), R.string.no_search_result);
			}

		} else {
			ToastUtil.showShort(getActivity(), R.string.trip_route_error);
		}
	}

	/**
	 * Returns "" for null or empty input and otherwise puts a backslash before each single quote,
	 * so "Xi'an" becomes "Xi\'an".
	 */
	public String dealString(String str) {
		if (TextUtils.isEmpty(str)) {
			return "";
		}
		return str.replace("'", "\\'");
	}
}
