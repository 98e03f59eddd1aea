/*
 * Shows one day of a multi-day route on a map view, with a swipeable strip of that day's sites
 * below it. onCreate reads the route units from the launching intent and groups site names by day.
 * It then derives the start, end and waypoints for the current day and loads the map, and the map
 * listener draws the route once loading finishes. Swiping the pager recomputes those fields for
 * the new day and redraws the map. Tapping a map marker posts a handler message that moves the
 * strip's selection to the matching site.
 */
package cn.talvizo.silkroad.keytoplan.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.adapter.BottomSiteAdapter;
import cn.talvizo.silkroad.keytoplan.model.RouteUnit;
import cn.talvizo.silkroad.keytoplan.tool.WGGoogleMapListener;
import cn.talvizo.silkroad.keytoplan.widget.WGGoogleMapView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 路线规划
 */
public class SiteRouteActivity extends Activity implements ViewPager.OnPageChangeListener, View.OnClickListener{

	private String TAG = "SiteRouteActivity";
	private String cityName;
	private ViewPager vp_point;
	private BottomSiteAdapter mAdapter;
	private TextView tvTitle;	
	private int type;//0-在外地规划路线，1-在目的地规划路线
	/**
	 * Every unit of the trip, read from the intent's "data" bundle; the first and last entries
	 * supply the cities shown in the title.
	 */
	private List<RouteUnit> routeUnitList;
	/**
	 * One list of site names per day, where index 0 is the first day present in routeUnitList; it
	 * stays empty when type is 1.
	 */
	private List<ArrayList<String>> dailySites;
	private ImageView ivLeft;
	private WGGoogleMapView gmapView;
	/**
	 * Index into dailySites taken from the intent's "curDay"; swiping does not update it.
	 */
	private int scanDay = 0;	//当前的天数
	private String startPoints;
	private String endPoints;
	private ArrayList<String> waypoints;
	private Handler mHandler;
	/**
	 * Escaped site names of the prepared day in route order (start, waypoints, end); a marker's
	 * position in this list is the index sent to the handler.
	 */
	private List<String> lineList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_site_route);

		// initView must run first because initData sets the title and the map listener on the
		// views it finds; initRouteData then needs that listener in place before it starts loading
		// the map.
		initView();
		initData();
		initRouteData();
		initViewPager();
	}

	private void initData() {
		cityName = getIntent().getBundleExtra("data").getString("cityName");
		scanDay = getIntent().getBundleExtra("data").getInt("curDay");
		// An empty or absent cityName gives type 0, the only type for which initRouteData fills
		// dailySites.
		type = TextUtils.isEmpty(cityName) ? 0 : 1;
		routeUnitList =  (List<RouteUnit>) getIntent().getBundleExtra("data").getSerializable("routeUnitList");	
		// Requires at least one route unit; with exactly one, the title shows the same city on
		// both sides.
		tvTitle.setText(routeUnitList.get(0).getCity() + " - " + routeUnitList.get(routeUnitList.size() - 1).getCity());
		mHandler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				// What 0 means is set by onItemClicked below: arg1 carries the tapped site's index
				// in lineList.
				switch (msg.what) {
				case 0:
					//点击地图中的marker，下面的viewpager跳到对应的景点
					gmapView.highlightSingleMarkerAtIndex(msg.arg1);
					mAdapter.setCurrentSite(msg.arg1);
					break;

				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
		
		gmapView.setMapListener(new WGGoogleMapListener() {
			
			@Override
			public void onMapLoaded(boolean success) {				
				// Two points draw a driving route through the waypoints, and one point only marks
				// that place; a day without sites draws nothing.
				if (!TextUtils.isEmpty(startPoints) && !TextUtils.isEmpty(endPoints)) {
					gmapView.calcRoute(startPoints, endPoints, waypoints, "DRIVING");					
				}else if (!TextUtils.isEmpty(startPoints)) {
					gmapView.showSinglePlaceWithAddrName(startPoints);
				}
			}
			
			@Override
			public void onItemClicked(String itemJsonString) {
				try {
					JSONObject obj = new JSONObject(itemJsonString);
					String addr = obj.optString("addr");
					// The first name equal to the marker's "addr" wins, so for duplicate names the
					// earliest index is selected; if nothing matches, no message is sent.
					for (int i = 0; i < lineList.size(); i++) {
						if (addr.equals(lineList.get(i))) {
							Log.i("TAG", addr+i);
							//发送消息给handler，滑动viewpager至对应的页面
							Message msg = mHandler.obtainMessage(0);
							msg.arg1 = i;
							msg.sendToTarget();
							break;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onDirectionLoaded(boolean success) {				
				// Each newly drawn route starts with its first marker highlighted, matching the
				// default selection of site 0 in onPageSelected.
				gmapView.highlightSingleMarkerAtIndex(0);
			}
		});
	}

	private void initView(){
		gmapView = (WGGoogleMapView) findViewById(R.id.map_view);
		vp_point = (ViewPager) findViewById(R.id.vp_point);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		ivLeft = (ImageView) findViewById(R.id.iv_title_left);
		ivLeft.setOnClickListener(this);
	}

	/**
	 * Groups type-1 units into one list per day in input order. A day change flushes the previous
	 * day's list even if it is empty, so a day without type-1 units keeps its page and list indexes
	 * follow the days.
	 */
	private void initRouteData() {
		dailySites = new ArrayList<ArrayList<String>>();
		ArrayList<String> curDaySites = new ArrayList<String>();
		// Example: units on days 1,1,2,3, with sites A and B on day 1, no site on day 2 and C on
		// day 3, give [[A,B],[],[C]]. Because curDay starts at 0, the first day change adds no
		// leading empty list.
		int curDay = 0;
		if (type == 0) {
			for (int i = 0; i < routeUnitList.size(); i++) {
				if (curDay != routeUnitList.get(i).getIntWhichDay()) {	//天数不同
					if (curDay != 0) {
						dailySites.add(curDaySites);
					}
					curDaySites = new ArrayList<String>();
					curDay = routeUnitList.get(i).getIntWhichDay();
				}

				// After the check above, curDay equals this unit's day, so only the unit type
				// decides whether its name is added.
				if (routeUnitList.get(i).getType() == RouteUnit.SITE && routeUnitList.get(i).getIntWhichDay() == curDay) {
					curDaySites.add(routeUnitList.get(i).getSiteLocalizedName());
				}

			}
			// Adds the last day, which no later day change would flush.
			dailySites.add(curDaySites);
		}
		Log.i(TAG, "curDaySites=" + curDaySites.toString());
		//初始加载地图数据
		getTheDayData(scanDay);
		gmapView.loadGoogleMap();
	}
	private void initViewPager() {
		mAdapter = new BottomSiteAdapter(this, dailySites);
		mAdapter.setCurrentDay(scanDay);
		vp_point.setAdapter(mAdapter);
		// setCurrentItem runs before the listener is attached, so this initial jump does not
		// trigger onPageSelected.
		vp_point.setCurrentItem(scanDay);
		vp_point.setOnPageChangeListener(this);
	}

	/**
	 * whichDay indexes dailySites directly, so it must be below dailySites.size() when the list is
	 * non-empty. When the list is empty, the previous start, end and waypoints stay unchanged; a
	 * day without sites clears them.
	 */
	private void getTheDayData(int whichDay){
		if (dailySites.size() > 0) {
			//有数据时加载数据
			waypoints = new ArrayList<String>();
			lineList = new ArrayList<String>();
			if (dailySites.get(whichDay).size() == 0) {	//当天没有景点
				endPoints = "";
				startPoints = "";
			}else if (dailySites.get(whichDay).size() == 1) {	//当天只有1个景点
				startPoints = dealString(dailySites.get(whichDay).get(0));
				endPoints = "";
				lineList.add(startPoints);		
				
			}else {	//超过1个景点
				// Example: sites [A,B,C,D] give start A, end D, waypoints [B,C] and lineList
				// [A,B,C,D]; with only [A], just the start is set and lineList is [A].
				startPoints = dealString(dailySites.get(whichDay).get(0));
				endPoints = dealString(dailySites.get(whichDay).get(dailySites.get(whichDay).size() - 1));
				for (int j = 1; j < dailySites.get(whichDay).size() - 1; j++) {
					waypoints.add(dealString(dailySites.get(whichDay).get(j)));
				}
				lineList.add(startPoints);
				lineList.addAll(waypoints);
				lineList.add(endPoints);
			}
			Log.i(TAG, whichDay + "路线" + startPoints + " " + endPoints + " " + waypoints.toString());
		}		
	}

	/**
	 * 处理有单引号的字符串
	 */
	public String dealString(String target) {
		// Backslash-escapes each single quote, e.g. Xi'an becomes Xi\'an; null or empty input
		// returns an empty string.
		return TextUtils.isEmpty(target) ? "" : target.replace("'", "\\'");
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		getTheDayData(position);
		mAdapter.setCurrentDay(position);
		
		// The map is cleared only when the new day has something to show, so for a day without
		// sites the previous drawing stays; site 0 is preselected for routes only.
		if (!TextUtils.isEmpty(startPoints) && !TextUtils.isEmpty(endPoints)) {
			gmapView.clearMap();
			gmapView.calcRoute(startPoints, endPoints, waypoints, "DRIVING");
			mAdapter.setCurrentSite(0);	//默认选中第一个poi
		}else if (!TextUtils.isEmpty(startPoints)) {
			gmapView.clearMap();
			gmapView.showSinglePlaceWithAddrName(startPoints);
		}
	}
	
	private boolean onReturnAction(){
		// The result is always true, so the back icon always finishes the activity.
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_title_left:
			if (onReturnAction()) {
				finish();
			}
			break;

		default:
			break;
		}
	}
}
