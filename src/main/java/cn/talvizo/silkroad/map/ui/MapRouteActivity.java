/*
 * Lets the user choose a start and an end, turns each typed name into coordinates with an AMap
 * keyword POI search, then asks AMap for a bus, driving or walking route and shows the result. The
 * search is a callback chain. doStartSearchResult resolves the start, onPoiSearched continues to
 * doEndSearchResult, a second onPoiSearched saves the pair to history and calls
 * doSearchRouteResult, and the matching on*RouteSearched callback builds the result. routeParam is
 * the shared state for the whole chain: names, coordinates and route type. A cached coordinate is
 * reused while the field text still equals the cached name. showingView switches between three
 * screens: history (0), route list (1) and map with a swipeable pager (2). The back key and the
 * back icon step backwards through these screens.
 */
package cn.talvizo.silkroad.map.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.adapter.BusRouteResultAdapter;
import cn.talvizo.silkroad.map.adapter.BusRouteRstPagerAdapter;
import cn.talvizo.silkroad.map.adapter.DriveRouteResultAdapter;
import cn.talvizo.silkroad.map.adapter.DriveRouteRstPagerAdapter;
import cn.talvizo.silkroad.map.adapter.SearchHintAdapter;
import cn.talvizo.silkroad.map.model.MapPointItem;
import cn.talvizo.silkroad.map.model.RouteParams;
import cn.talvizo.silkroad.map.tool.RouteSearchPoiDialog;
import cn.talvizo.silkroad.util.SPUtil;
import cn.talvizo.silkroad.util.ToastUtil;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.overlay.BusRouteOverlay;
import com.amap.api.maps.overlay.DrivingRouteOverlay;
import com.amap.api.maps.overlay.WalkRouteOverlay;
import com.amap.api.services.busline.BusLineItem;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.BusStep;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance receives every callback: clicks, text changes on the start field, POI results,
 * route results, map load and pager page changes. All of them share the fields below.
 */
public class MapRouteActivity extends Activity implements View.OnClickListener,TextWatcher,PoiSearch.OnPoiSearchListener,RouteSearch.OnRouteSearchListener, AMap.OnMapLoadedListener,ViewPager.OnPageChangeListener{

	private String TAG = MapRouteActivity.class.getName();
	private AMap aMap;
	private ImageView iv_title_back,iv_search,iv_bus,iv_drive,iv_walk;//顶部图片，搜索图片，公交车，驾车，步行
	private ListView lv_auto_hint,lv_history;//查询智能提示框，历史记录框

	private TextView tv_start, tv_end;//起点和终点
	private MapView mapView;//地图容器
	private ViewPager vp_route;//路劲方案
	private RelativeLayout rl_map;

	private BusRouteRstPagerAdapter bus_pv_adapter;
	private DriveRouteRstPagerAdapter drive_pv_adapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Selects the screen initShowingView shows. 0 shows the history list and search icon, 1 shows
	 * the route list, and 2 shows the map and pager. Any other value hides all of them.
	 */
	private int showingView;//显示地图信息
	/**
	 * Created once in initData. routeType is 1 for bus, 2 for driving and 3 for walking. A name
	 * together with non-zero coordinates counts as an already resolved point.
	 */
	private RouteParams routeParam;
	/**
	 * Kept so onPoiSearched can tell, by comparing result.getQuery() with each, whether a result
	 * answers the start lookup or the end lookup.
	 */
	private PoiSearch.Query startSearchQuery,endSearchQuery;



	/**
	 * One entry per bus path, in the same order as busPaths. A list or pager position therefore
	 * indexes busRouteResult.getPaths() directly.
	 */
	private List<BusRouteDetail> busRouteDetail;
	private List<DriveRouteDetail> driveRouteDetail;
	private List<BusPath> busPaths;
	private List<DrivePath> drivePaths;
	private BusPath busPath;
	private DrivePath drivePath;
	private WalkPath walkPath;
	private BusRouteResult busRouteResult;
	private BusRouteOverlay busRouteOverlay;
	private BusRouteResultAdapter busAdapter;
	private DriveRouteResult driveRouteResult;
	private DrivingRouteOverlay driveRouteOverlay;
	private DriveRouteResultAdapter driveAdapter;
	private WalkRouteResult walkRouteResult;
	private WalkRouteOverlay walkRouteOverlay;
	private RouteSearch routeSearch;
	/**
	 * Set only when a start POI is picked from the choice dialog. The bus query falls back to 北京
	 * when it is null or empty.
	 */
	private String searchCity;

	// 历史记录相关
	private SearchHintAdapter adapter_history;
	private List<String> listHistory;

	/**
	 * Each request code is paired with an equal result code. onActivityResult acts only when both
	 * match.
	 */
	private final int requestCodeSearchStart = 102;
	private final int resultCodeSearchStart = 102;
	private final int requestCodeSearchEnd = 103;
	private final int resultCodeSearchEnd = 103;

	private final int resultCodeMapActivity = 202;


	/**
	 * Position tapped in the route list. It becomes the pager's starting page so that the shown
	 * page matches the drawn path.
	 */
	private int selectedLine;
	
	public MapRouteActivity(){
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mapView.onCreate must receive the saved state before initView calls getMap. initData
		// needs the views found in initView. initShowingView then shows screen 0, which initData
		// set.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_route);
		mapView = (MapView) findViewById(R.id.route_map);
		mapView.onCreate(savedInstanceState);
		initView();
		initData();
		initShowingView();

	}
	private void initView(){

		// getMap is fetched once. The load listener lets onMapLoaded re-fit an overlay that was
		// drawn before the map finished loading.
		if (aMap == null) {
			aMap = mapView.getMap();
			aMap.setOnMapLoadedListener(this);

		}
		iv_title_back = (ImageView) findViewById(R.id.iv_title_back);
		iv_search = (ImageView) findViewById(R.id.iv_search);
		tv_start = (TextView) findViewById(R.id.tv_start);
		tv_end = (TextView) findViewById(R.id.tv_end);
		lv_auto_hint = (ListView) findViewById(R.id.lv_auto_hint);
		lv_history = (ListView) findViewById(R.id.lv_history);

		iv_bus = (ImageView) findViewById(R.id.iv_transit);
		iv_drive = (ImageView) findViewById(R.id.iv_driving);
		iv_walk = (ImageView) findViewById(R.id.iv_walk);

		rl_map = (RelativeLayout) findViewById(R.id.rl_map);
		vp_route = (ViewPager) findViewById(R.id.vp_route);

		iv_title_back.setOnClickListener(this);
		iv_search.setOnClickListener(this);
		iv_bus.setOnClickListener(this);
		iv_drive.setOnClickListener(this);
		iv_walk.setOnClickListener(this);
		tv_start.setOnClickListener(this);
		// Only the start field gets the watcher, which only recolours it. Editing it does not
		// start a search.
		tv_start.addTextChangedListener(this);
		tv_end.setOnClickListener(this);

		vp_route.setOnPageChangeListener(this);

		// Tapping a route switches to the map, draws that path and builds the pager. A route type
		// of 1 means bus, and any other value is handled with the driving result.
		lv_auto_hint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				selectedLine = position;
				showingView = 2;
				initShowingView();

				if (routeParam.routeType == 1) {
					showBusLine(position);
					// After setAdapter the pager sits on page 0. setCurrentItem with a non-zero
					// selectedLine fires onPageSelected, which redraws the same path again.
					initBusRouteViewPager();
				} else {
					showDriveLine(position);
					initDriveRouteViewPager();
				}
			}
		});

		// 地址条目点击事件
		lv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// The last row of the history adapter is the clear-all row. Every other row holds
			// "start + conn_flag + end" as written by savePath.
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				// 判断是否清空所有记录
				if (position != (adapter_history.getCount() - 1)) {
					String path = adapter_history.getItem(position);
					// 切分字符串
					String[] points = path.split(RouteParams.conn_flag);
					// Both fields are filled only when the split yields exactly two parts.
					// Otherwise the fields keep their current text.
					if (points != null && points.length == 2) {
						tv_start.setText(points[0]);
						tv_end.setText(points[1]);
					}
					// The search runs in either case, using whatever text the fields now hold.
					doStartSearchResult();
				} else {
					// 清空历史记录
					listHistory.clear();
					// The in-memory list, the adapter's own list and the stored paths are all
					// emptied, so the history stays empty after a reload.
					adapter_history.clearmList();
					adapter_history.notifyDataSetChanged();
					SPUtil.clearAllSearchPath(MapRouteActivity.this);
				}
			}
		});
		
	}
	
	private void initData(){

		// routeParam is built only on first use, so the defaults below are not reapplied.
		if (routeParam == null) {
			routeParam = new RouteParams();
			// 判断终点是否存在
			if (getIntent().getBundleExtra("mPoint") != null) {
				// 进入地图时的终点
				MapPointItem curMapPointItem = (MapPointItem) getIntent()
						.getBundleExtra("mPoint").getSerializable(
								"curMapPointItem");
				routeParam.strEnd = curMapPointItem.getName();
				routeParam.endLat = Double.parseDouble(curMapPointItem
						.getLat());
				routeParam.endLon = Double.parseDouble(curMapPointItem
						.getLon());
				tv_end.setText(routeParam.strEnd);
			}
			routeParam.strStart = "我的位置";
			// Extras are read under the keys "latitude" and "longtitude" exactly as spelled. Each
			// coordinate defaults to 0 when missing, and doStartSearchResult treats 0 as "no
			// position".
			routeParam.startLat = getIntent().getDoubleExtra("latitude", 0);
			routeParam.startLon = getIntent().getDoubleExtra("longtitude", 0);
			tv_start.setText("我的位置");

		}
		
		// One RouteSearch serves all three route types. Its results come back to the
		// on*RouteSearched methods.
		routeSearch = new RouteSearch(this);
		routeSearch.setRouteSearchListener(this);
		// Only selects bus as the default type and highlights its icon. No search is sent.
		busRoute();
		showingView = 0;
		// History is loaded from SPUtil into the list shown on screen 0.
		listHistory = SPUtil.getAllSearchPath(this);
		adapter_history = new SearchHintAdapter(this, listHistory, SearchHintAdapter.HISTORY_TYPE);
		lv_history.setAdapter(adapter_history);
		
	}
	
	/**
	 * Everything is hidden first, so exactly the views of the current state remain visible. The
	 * search icon is shown only on screen 0.
	 */
	private void initShowingView() {
		lv_history.setVisibility(View.GONE);
		lv_auto_hint.setVisibility(View.GONE);
		rl_map.setVisibility(View.GONE);
		iv_search.setVisibility(View.GONE);

		// 当前仍处于历史记录
		if (showingView == 0) {
			lv_history.setVisibility(View.VISIBLE);
			iv_search.setVisibility(View.VISIBLE);
		}

		// 当前处于路线列表
		if (showingView == 1) {
			lv_auto_hint.setVisibility(View.VISIBLE);
		}

		// 当前处于路线地图显示
		if (showingView == 2) {
			rl_map.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示公交图示
	 */
	private void showBusLine(int position) {
		// Clears every overlay, including an earlier walk or drive path. position must be a valid
		// index into busRouteResult's paths, which exist only after a successful bus search.
		if (aMap != null)
			aMap.clear();
		busPath = busRouteResult.getPaths().get(position);
		Log.i("TAG",busPath.toString());
		busRouteOverlay = new BusRouteOverlay(this, aMap, busPath,
				busRouteResult.getStartPos(), busRouteResult.getTargetPos());
		busRouteOverlay.removeFromMap();
		// zoomToSpan fits the whole path to the screen, and the extra zoomOut leaves a margin
		// around it. A failure is only printed, and the drawn path stays.
		busRouteOverlay.addToMap();
		try {
			busRouteOverlay.zoomToSpan();
			aMap.moveCamera(CameraUpdateFactory.zoomOut());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 显示驾车图示
	 */
	private void showDriveLine(int position) {
		if (aMap != null)
			aMap.clear();
		
		// Same drawing steps as for bus. position indexes driveRouteResult's paths.
		drivePath = driveRouteResult.getPaths().get(position);
		driveRouteOverlay = new DrivingRouteOverlay(this, aMap,
				drivePath, driveRouteResult.getStartPos(),
				driveRouteResult.getTargetPos());
		driveRouteOverlay.removeFromMap();
		driveRouteOverlay.addToMap();
		try {
			driveRouteOverlay.zoomToSpan();
			aMap.moveCamera(CameraUpdateFactory.zoomOut());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One dialog is reused. Only its message changes between calls.
	 */
	private void showProgressDialog(final String content) {
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
		}
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mProgressDialog.setMessage(content);
		mProgressDialog.show();
	}

	private void dissmissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
	}

	/**
	 * Runs at every step of the chain and also on each mode switch. Each call therefore first
	 * switches to the list screen and empties both result adapters, even when validation then
	 * fails.
	 */
	private boolean checkSearchCondition() {
		showingView = 1;
		initShowingView();
		// 重新搜索，先把原来的结果去掉
		if (busAdapter != null)
			busAdapter.setBusRouteDetail(null);
		if (driveAdapter != null)
			driveAdapter.setDriveRouteDetail(null);
		// 判断是否输入起点和终点

		String start = tv_start.getText().toString().trim();
		String end = tv_end.getText().toString().trim();

		// false is returned with a toast when the start is empty, the end is empty, or both texts
		// are equal. For example, "我的位置" in both fields gives start_equal_end.
		boolean result = false;
		if (start.equals("")) {
			ToastUtil.showShort(this, R.string.input_start);
		} else if (end.equals("")) {
			ToastUtil.showShort(this, R.string.input_end);
		} else if (start.equals(end)) {
			ToastUtil.showShort(this, R.string.start_equal_end);
		} else {
			result = true;
		}

		return result;
	}

	/**
	 * 公交路线查询
	 */
	private void busRoute() {
		// The three mode methods only set the type and mode and make their icon the single
		// selected one. onClick decides whether to search.
		routeParam.routeType = 1; // 公交路线
		routeParam.busMode = RouteSearch.BusDefault; // 公交默认模式
		iv_bus.setSelected(true);
		iv_drive.setSelected(false);
		iv_walk.setSelected(false);
		

	}

	/**
	 * 驾车路线查询
	 */
	private void drivingRoute() {
		routeParam.routeType = 2; // 驾车路线
		// drivingMode is passed unchanged as the mode argument of DriveRouteQuery.
		routeParam.drivingMode = 1;
		iv_bus.setSelected(false);
		iv_drive.setSelected(true);
		iv_walk.setSelected(false);
	}

	/**
	 * 步行路线查询
	 */
	private void walkRoute() {
		routeParam.routeType = 3; // 步行路线
		routeParam.walkMode = 1;
		iv_bus.setSelected(false);
		iv_drive.setSelected(false);
		iv_walk.setSelected(true);
	}

	/**
	 * 开始搜索路径规划方案
	 */
	public void doStartSearchResult() {
		// First step of the chain. A failed check stops it with the toast shown by
		// checkSearchCondition.
		if (checkSearchCondition()) {
			
			String start = tv_start.getText().toString().trim();
			//判断输入的起点是不是我的位置
			if (start.equals("我的位置")) {
				//地图原点：起点可能被之前的搜索改过，恢复为传入的当前位置
				routeParam.strStart = "我的位置";
				// A previous search may have replaced the start with a POI. Choosing "我的位置"
				// restores the coordinates passed in the Intent.
				routeParam.startLat = getIntent().getDoubleExtra("latitude", 0);
				routeParam.startLon = getIntent().getDoubleExtra("longtitude", 0);
				// A zero in either coordinate means the Intent carried no position, so the chain
				// stops and asks the user to enable location or pick another start.
				if(routeParam.startLat!=0 && routeParam.startLon != 0){
					doEndSearchResult();
				}else{
					ToastUtil.showLong(MapRouteActivity.this, "请打开GPS定位或重新设置起点");
				}
				
			} else {
				//判断之前是否搜索过并且有搜索的结果
				if ("".equals(routeParam.strStart)||routeParam.startLat==0
						||routeParam.startLon==0||!start.equals(routeParam.strStart)) {
					// A new lookup is made only when no start is cached or the text differs from
					// the cached name. Otherwise the cached coordinates go straight on to the end
					// step.
					showProgressDialog("请稍后....");
					// The keyword is the trimmed start text. The type argument is empty and the
					// third argument is a fixed string.
					startSearchQuery = new PoiSearch.Query(tv_start
							.getText().toString().trim(), "", "010"); 
					 
					
					// Only the first page of up to 20 POIs is requested, so the choice dialog
					// shows at most 20 entries.
					startSearchQuery.setPageNum(0);
					startSearchQuery.setPageSize(20);
					PoiSearch poiSearch = new PoiSearch(this,
							startSearchQuery);
					poiSearch.setOnPoiSearchListener(this);
					// Asynchronous. onPoiSearched dismisses the dialog and continues with
					// doEndSearchResult.
					poiSearch.searchPOIAsyn();
				}else{
					doEndSearchResult();
				}
			

			}
		}

	}

	/**
	 * 搜索终点
	 */
	public void doEndSearchResult() {
		// The end text "地图上的终点" skips the lookup and uses routeParam's end coordinates exactly as
		// they are.
		if (checkSearchCondition()) {
			if (tv_end.getText().toString().trim().equals("地图上的终点")) {
				//设置终点后直接进行搜索结果
				doSearchRouteResult();
			} else {
				//判断终点是不是之前设置过
				if ("".equals(routeParam.strEnd)||routeParam.endLat==0
						||routeParam.endLon==0||!tv_end.getText().toString().trim().equals(routeParam.strEnd)) {
					// 进行POI搜索
					showProgressDialog("请稍后....");
					// As with the start, a lookup is made only when the end is not cached or its
					// text has changed.
					endSearchQuery = new PoiSearch.Query(tv_end
							.getText().toString().trim(), "", "010"); 
					
					// 设置查询页码
					endSearchQuery.setPageNum(0);
					// 设置每页最多返回多少条poiitem
					endSearchQuery.setPageSize(20);
					PoiSearch poiSearch = new PoiSearch(this,
							endSearchQuery);
					poiSearch.setOnPoiSearchListener(this);
					// onPoiSearched saves the start/end pair to history and then calls
					// doSearchRouteResult.
					poiSearch.searchPOIAsyn();
				} else {
					doSearchRouteResult();
				}
			}
		}
	}

	/**
	 * 数据查询
	 */
	public void doSearchRouteResult() {
		// The check runs a third time here. The progress dialog stays up until an on*RouteSearched
		// callback dismisses it.
		if (checkSearchCondition()) {
			showProgressDialog("正在查询...");
			//获得起点和终点的经纬度
			LatLonPoint startPoint = new LatLonPoint(routeParam.startLat,
					routeParam.startLon), 
					endPoint = new LatLonPoint(
							routeParam.endLat,
							routeParam.endLon);
			RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
					startPoint,endPoint );
			// Only types 1 to 3 send a query. The bus query also needs a city, and night buses are
			// excluded by the final 0.
			if (routeParam.routeType == 1) {// 公交路径规划
				if ("".equals(searchCity)||searchCity==null) {//如果城市为空设置为北京
					searchCity = "北京";
				}
				RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(
						fromAndTo, routeParam.busMode, searchCity, 0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市，第四个参数表示是否计算夜班车，0表示不计算
				routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询

			} else if (routeParam.routeType == 2) {// 驾车路径规划
				RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(
						fromAndTo, routeParam.drivingMode, null,
						null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
				routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
			} else if (routeParam.routeType == 3) {// 步行路径规划
				RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(
						fromAndTo, routeParam.walkMode);
				routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
			}

		}
	}

	/**
	 * 公交路线查询详细查询方案
	 */
	private void initBusRouteDetail() {
		// Builds one summary per bus path. For walk 350 and bus 4650, allLength is 5000 and
		// distance is 5.0. A duration of 1830 becomes time 30 by integer division.
		try {
			if (busPaths != null) {
				busRouteDetail = new ArrayList<BusRouteDetail>();
				for(BusPath path:busPaths){
					BusRouteDetail busRouteDetail_entity = new BusRouteDetail();
					//计算步行距离
					busRouteDetail_entity.walkDistance = path.getWalkDistance();
					//计算所有路段距离
					float allLength = path.getBusDistance() + busRouteDetail_entity.walkDistance;
					//换算公交路段
					busRouteDetail_entity.distance = allLength / 1000;
					//需要多少分钟
					busRouteDetail_entity.time = (int) (path.getDuration() / 60);
					// If getSteps is null, busLine stays null. Steps without a bus line, such as
					// walking legs, add nothing.
					List<BusStep> busSteps = path.getSteps();
					if(busSteps!=null){
						String busLine = "";
						for (BusStep step : busSteps) {
							BusLineItem buslineItem = step.getBusLine();
							if(buslineItem!=null){
								String lineName = buslineItem.getBusLineName();
								// Text from the first "(" onward is dropped. For example,
								// "1路(A-B)" followed by "2路" gives "1路->2路->".
								int index = lineName.indexOf("(");
								// 线路名没有括号时保留完整名称
								busLine += (index >= 0 ? lineName.substring(0,index) : lineName)+"->";
							}
						}
						// Removes the trailing "->". When no step had a bus line the string is
						// empty, so nothing is cut.
						busRouteDetail_entity.busLine = busLine.length() >= 2 ? busLine.substring(0,busLine.length()-2) : busLine;
						
					}
					busRouteDetail.add(busRouteDetail_entity);
				}
				
				
				// The adapter is replaced rather than updated. Any exception above is printed and
				// leaves the previous list in place.
				busAdapter = new BusRouteResultAdapter(this,busRouteDetail);
				lv_auto_hint.setAdapter(busAdapter);
				showingView = 1;
				initShowingView();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * 初始化公交路线ViewPager适配器
	 */
	private void initBusRouteViewPager(){
		// The pager uses the same detail list as the route list, so a page index equals a path
		// index in onPageSelected.
		bus_pv_adapter = new BusRouteRstPagerAdapter(this, busRouteDetail);
		vp_route.setAdapter(bus_pv_adapter);
		vp_route.setCurrentItem(selectedLine);
	}
	
	/**
	 * 初始化驾车路线ViewPager适配器
	 */
	private void initDriveRouteViewPager(){
		drive_pv_adapter = new DriveRouteRstPagerAdapter(this, driveRouteDetail);
		vp_route.setAdapter(drive_pv_adapter);
		vp_route.setCurrentItem(selectedLine);
	}
	
	/**
	 * 初始化驾车路线详细查询方案
	 */
	private void initDriveRouteDetail() {
		// Null paths are skipped. Distance divides metres by 1000, so 12500 becomes 12.5.
		// driveLine is always left empty.
		try {
			
			if (drivePaths != null) {
				driveRouteDetail = new ArrayList<DriveRouteDetail>();
				for (int i = 0; i < drivePaths.size(); i++) {
					DrivePath drivePath = drivePaths.get(i);
					if(drivePath!=null){
						DriveRouteDetail driveRouteDetail_entity = new DriveRouteDetail();
						driveRouteDetail_entity.distance = (drivePath.getDistance()/ 1000);
						driveRouteDetail_entity.driveLine = "";
						driveRouteDetail_entity.time = (int) (drivePath.getDuration() / 60);
						driveRouteDetail.add(driveRouteDetail_entity);
					}
				}
				
				
				showingView = 1;
				initShowingView();
				driveAdapter = new DriveRouteResultAdapter(this,driveRouteDetail);
				lv_auto_hint.setAdapter(driveAdapter);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 当调用startActivityForResult跳转到新的Activity,并且需要得到新的Activity传递回来的数据时使用
	 * 此处获得搜索的起点和终点
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 获取跳转到MapSearchActivity的关键字
		if (requestCode == requestCodeSearchStart
				&& resultCode == resultCodeSearchStart) {
			// Both the start and the end result restart the whole chain from the start, because a
			// route needs both points resolved. The extras must carry "keyword".
			Bundle serKeyword = data.getExtras();
			String keywords = (String) serKeyword.get("keyword");
			tv_start.setText(keywords);
			// 开始搜索
			doStartSearchResult();
		}

		// 获取跳转到MapSearchActivity的关键字
		if (requestCode == requestCodeSearchEnd
				&& resultCode == resultCodeSearchEnd) {
			Bundle serKeyword = data.getExtras();
			String keywords = (String) serKeyword.get("keyword");
			tv_end.setText(keywords);
			// 开始搜索
			doStartSearchResult();
		}

	}

	@Override
	protected void onResume() {
		// MapView needs each lifecycle call forwarded to it. These four overrides do only that.
		super.onResume();
		// 在activity执行onResume时执行mMapView.onResume()，重新绘制加载地图
		mapView.onResume();
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 在activity执行onPause时执行mMapView.onPause()，暂停地图的绘制
		mapView.onPause();
	
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 在activity执行onSaveInstanceState时执行mMapView.onSaveInstanceState (outState)，保存地图当前的状态
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 在activity执行onDestroy时执行mMapView.onDestroy()，销毁地图
		mapView.onDestroy();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		Log.i("TAG", "before");
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		Log.i("TAG","on");
	}

	/**
	 * Blue marks the special "我的位置" start, and any other text shows in black.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		Log.i("TAG","after");
		// 起点为我的位置时显示蓝色，否则显示黑色
		if("我的位置".equals(editable.toString().trim())){
			tv_start.setTextColor(Color.BLUE);
		}else{
			tv_start.setTextColor(Color.BLACK);
		}
	}

	/**
	 * POI中关键字搜索返回的POI详细信息；
	 * 
	 * @param result
	 * @param rCode
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {

	}

	/**
	 * POI中关键字通过名称获得经纬度
	 * 
	 * @param result
	 * @param rCode
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		// The dialog is dismissed before any branch. A code of 0 means success, 27 and 32 show the
		// network and key messages, and any other code is appended to the generic error text.
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				// An empty POI list shows no_result and ends the chain at that step.
				if (result.getPois() != null && result.getPois().size() > 0) {
					//开始搜索的条件
					if (result.getQuery().equals(startSearchQuery)) {//关键字搜索
						//搜到就把值放入列表
						final List<PoiItem> poiItems = result.getPois();
						// With more than one POI the user must choose. The chain continues from
						// inside the click listener, so it pauses until a row is tapped.
						if (poiItems.size() > 1) {//如果大于1有多个条目就把Dialog显示出来
							RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
									this, poiItems);
							dialog.setTitle("您要找的起点是:");
							dialog.show();
							dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {

								@Override
								public void onListItemClick(
										RouteSearchPoiDialog dialog,
										PoiItem startpoiItem) {//startpoiItem(点击的条目)
									
									// The chosen POI replaces both the cached name and the field
									// text. Because they now match, a later search reuses these
									// coordinates.
									routeParam.startLat = startpoiItem.getLatLonPoint()
											.getLatitude();
									routeParam.startLon = startpoiItem.getLatLonPoint()
											.getLongitude();
									
									routeParam.strStart = startpoiItem.getTitle();
									tv_start.setText(routeParam.strStart);
									searchCity = startpoiItem.getCityName();
									//搜索终点
									doEndSearchResult();
								}
							});
						} else { 
							//只有一个结果时直接使用
							routeParam.startLat = poiItems.get(0).getLatLonPoint()
									.getLatitude();
							routeParam.startLon = poiItems.get(0).getLatLonPoint()
									.getLongitude();
							// A single POI is used without asking. This branch leaves searchCity
							// unchanged.
							routeParam.strStart = poiItems.get(0).getTitle();//将具体街道赋值给strStart
							tv_start.setText(routeParam.strStart);//显示到tv_start
							doEndSearchResult();
						}
						//终点搜索
					} else if (result.getQuery().equals(endSearchQuery)) {
						// An end result is recognised only by equality with the latest
						// endSearchQuery. A result matching neither query is ignored.
						final List<PoiItem> poiItems = result.getPois();
						if (poiItems.size() > 1) {
							RouteSearchPoiDialog dialog = new RouteSearchPoiDialog(
									this, poiItems);
							dialog.setTitle("您要找的终点是:");
							dialog.show();
							dialog.setOnListClickListener(new RouteSearchPoiDialog.OnListItemClick() {

								@Override
								public void onListItemClick(
										RouteSearchPoiDialog dialog,
										PoiItem endpoiItem) {
									routeParam.endLat = endpoiItem.getLatLonPoint()
											.getLatitude();
									routeParam.endLon = endpoiItem.getLatLonPoint()
											.getLongitude();
									routeParam.strEnd = endpoiItem.getTitle();
									tv_end.setText(routeParam.strEnd);
									
									// History is saved before the route query, so the resolved
									// titles are recorded even if the route search later fails.
									savePath();
									doSearchRouteResult();
								}
							});
						} else {
							routeParam.endLat = poiItems.get(0).getLatLonPoint()
									.getLatitude();
							routeParam.endLon = poiItems.get(0).getLatLonPoint()
									.getLongitude();
							
							routeParam.strEnd = poiItems.get(0).getTitle();
							tv_end.setText(routeParam.strEnd);
							savePath();
							doSearchRouteResult();
							
						}
					}
				} else {
					ToastUtil.showLong(MapRouteActivity.this, R.string.no_result);
				}
			} else {
				ToastUtil.showLong(MapRouteActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.showLong(MapRouteActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.showLong(MapRouteActivity.this, R.string.error_key);
		} else {
			ToastUtil.showLong(MapRouteActivity.this,
					getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * 公交查询的结果
	 * 
	 * @param result
	 * @param rCode
	 */
	@Override
	public void onBusRouteSearched(BusRouteResult result, int rCode) {
		// The result is stored so that list taps and pager swipes can index its paths. An empty
		// result keeps the list screen with a toast.
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				busRouteResult = result;
				busPaths = busRouteResult.getPaths();
				
				initBusRouteDetail();
			} else {
				ToastUtil.showLong(MapRouteActivity.this, R.string.no_result);
				showingView = 1;
				initShowingView();
			}
		} else if (rCode == 27) {
			ToastUtil.showLong(MapRouteActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.showLong(MapRouteActivity.this, R.string.error_key);
		} else {
			ToastUtil.showLong(MapRouteActivity.this,
					getString(R.string.error_other) + rCode);
		}
	}

	/**
	 * 驾车查询得到的结果
	 * 
	 * @param result
	 * @param rCode
	 */
	@Override
	public void onDriveRouteSearched(DriveRouteResult result, int rCode) {

		// initDriveRouteDetail already switches to the list screen, and this switch repeats it
		// after the adapter is set.
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				driveRouteResult = result;
				drivePaths = driveRouteResult.getPaths();
				
				//获得走的路线（showingView=1）
				initDriveRouteDetail();
				
				showingView = 1;
				initShowingView();
				
			} else {
				ToastUtil.showLong(MapRouteActivity.this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtil.showLong(MapRouteActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.showLong(MapRouteActivity.this, R.string.error_key);
		} else {
			ToastUtil.showLong(MapRouteActivity.this, getString(R.string.error_other) + rCode);
		}
	}
	/**
	 * 步行查询路径
	 * 
	 * @param result
	 * @param rCode
	 */

	@Override
	public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
		// Walking has no list. Only the first path is drawn, and the screen goes straight to the
		// map.
		dissmissProgressDialog();
		if (rCode == 0) {
			if (result != null && result.getPaths() != null
					&& result.getPaths().size() > 0) {
				walkRouteResult = result;
				WalkPath walkPath = walkRouteResult.getPaths()
						.get(0);
				
				showingView = 2;
				initShowingView();
				// Removing the pager adapter leaves no pages, so no onPageSelected can redraw a
				// bus or drive path over the walk.
				vp_route.setAdapter(null);
				
				aMap.clear();
				walkRouteOverlay = new WalkRouteOverlay(
						this, aMap, walkPath,
						walkRouteResult.getStartPos(),
						walkRouteResult.getTargetPos());
				walkRouteOverlay.removeFromMap();
				walkRouteOverlay.addToMap();
				// A failed fit is ignored silently, and the path stays drawn.
				try {
					//地图上的点显示在手机可视区
					walkRouteOverlay.zoomToSpan();
				} catch (Exception e) {
				}
			} else {
				// With no walking path the screen returns to history.
				ToastUtil.showLong(MapRouteActivity.this, R.string.no_result);
				showingView = 0;
				initShowingView();
			}
		} else if (rCode == 27) {
			ToastUtil.showLong(MapRouteActivity.this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtil.showLong(MapRouteActivity.this, R.string.error_key);
		} else {
			ToastUtil.showLong(MapRouteActivity.this, getString(R.string.error_other) + rCode);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press of back is handled, not auto-repeats. When returnAction has nothing
		// to undo, the default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!returnAction())
				return super.onKeyDown(keyCode, event);
			else
				return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 返回事件
	 * 
	 * @return
	 */
	private boolean returnAction() {
		// From the map, back goes to the list, or to history for walking since walking skipped the
		// list. From the list it goes to history. On history it returns false so the caller can
		// leave the screen.
		boolean handled = false;
		// 说明正在展示路径地图
		if (showingView == 2) {
			if (routeParam.routeType == 3) {// 当前路线类型为步行
				showingView = 0;
				initShowingView();
			} else {
				showingView = 1;
				initShowingView();
			}
			handled = true;
		} else if (showingView == 1) {
			showingView = 0;
			initShowingView();
			handled = true;
			// 恢复历史列表
			listHistory = SPUtil.getAllSearchPath(this);
			adapter_history = new SearchHintAdapter(this, listHistory, SearchHintAdapter.HISTORY_TYPE);
			lv_history.setAdapter(adapter_history);
		}

		return handled;
	}
	/**
	 * 地图加载完成后，再去调用计算中心位置方法和显示路径
	 */
	@Override
	public void onMapLoaded() {
		// A path drawn before the map finished loading may have been fitted to a wrong viewport,
		// so the path for the current type is fitted again.
		Log.i("TAG","onMapLoad");
		if (routeParam.routeType == 1 && busRouteOverlay != null) {
			busRouteOverlay.zoomToSpan();
		}
		if (routeParam.routeType == 2 && driveRouteOverlay != null) {
			driveRouteOverlay.zoomToSpan();
		}
		if (routeParam.routeType == 3 && walkRouteOverlay != null) {
			walkRouteOverlay.zoomToSpan();
		}
	}
	
	/**
	 * 保存用户的搜索记录
	 */
	private void savePath() {
		// Uses the same conn_flag join that the history click splits back into two fields. A start
		// of "我的位置" is saved under that text.
		String strPath = routeParam.strStart + RouteParams.conn_flag
				+ routeParam.strEnd;
		SPUtil.addSearchPath(MapRouteActivity.this, strPath);
	}

	/**
	 * BusRouteDetail 内部类
	 */
	@SuppressWarnings("unused")
	public class BusRouteDetail {
		/**
		 * Bus line names joined by "->", for example "1路->2路".
		 */
		public String busLine;
		/**
		 * Bus plus walking distance divided by 1000.
		 */
		public float distance;
		/**
		 * Copied unscaled from getWalkDistance, which is the same unit as the bus distance before
		 * the division by 1000.
		 */
		public float walkDistance;
		public int time;// 费时分钟

	}
	
	/**
	 * DriveRouteDetail 内部类
	 */
	@SuppressWarnings("unused")
	public class DriveRouteDetail {
		/**
		 * Filled only with an empty string by initDriveRouteDetail.
		 */
		public String driveLine;
		public float distance;
		public int time;// 费时分钟

	}

	/**
	 * 页面滑动时调用
	 * @param i
	 * @param v
	 * @param i2
	 */
	@Override
	public void onPageScrolled(int i, float v, int i2) {
	}

	/**
	 * 当前页面被选中时调用，显示对应的路线
	 * @param position
	 */
	@Override
	public void onPageSelected(int position) {
		// Swiping the pager redraws the path of that page. A type other than 1 reads the driving
		// result.
		if (routeParam.routeType == 1) {
			showBusLine(position);
		} else {
			showDriveLine(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int i) {
	}

	@Override
	public void onClick(View v) {
		// The back icon behaves like the back key: it steps back through the screens and closes
		// the activity only from history.
		switch (v.getId()){
			case R.id.iv_title_back://顶部图片
				if (!returnAction())
					finish();
				break;
			case R.id.iv_transit://公交
				busRoute();
				// Switching mode re-runs the route query unless the history screen is showing. The
				// query uses the already resolved coordinates and does not repeat the POI lookups.
				if (showingView != 0)
					doSearchRouteResult();
				break;
			case R.id.iv_driving://驾车
				drivingRoute();
				if (showingView != 0)
					doSearchRouteResult();
				break;
			case R.id.iv_walk://步行
				walkRoute();

				if (showingView != 0)
					doSearchRouteResult();
				break;
			case R.id.iv_search://搜索
				doStartSearchResult();
				break;
			// Both fields open MapSearchActivity with a "className" extra that tells which field
			// asked. The chosen keyword returns through onActivityResult.
			case R.id.tv_start:
				Intent intent_start = new Intent(MapRouteActivity.this,MapSearchActivity.class);
				intent_start.putExtra("className", "MapRouteActivityStart");
				startActivityForResult(intent_start,requestCodeSearchStart);
				break;
			case R.id.tv_end:
				Log.i("TAG", "click");
				Intent intent_end = new Intent(MapRouteActivity.this, MapSearchActivity.class);
				intent_end.putExtra("className", "MapRouteActivityEnd");
				startActivityForResult(intent_end,requestCodeSearchEnd);
				break;
		}
	}
}
