/*
 * Runs an AMap map screen showing the user's location, locally stored collected and recommended
 * points, and POI search results as markers, with a bottom card for a tapped marker. A
 * "collectedPoint" bundle extra shows just that one point; otherwise MapController syncs points,
 * and once the map loads a timer polls two static flags and then posts to a Handler that draws the
 * points inside the visible region. Each marker carries its kind and data in title and snippet
 * strings joined by "&", which onMarkerClick parses back into curMapPointItem. displayMode and
 * onLatLngDecodedOperation route camera, back-key and reverse-geocode events.
 */
package cn.talvizo.silkroad.map.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.db.MapRecommendedPointItem;
import cn.talvizo.silkroad.map.model.MapPointItem;
import cn.talvizo.silkroad.map.tool.MapController;
import cn.talvizo.silkroad.util.AMapUtil;
import cn.talvizo.silkroad.util.ToastUtil;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.VisibleRegion;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MapActivity extends Activity implements View.OnClickListener, LocationSource,
        AMap.OnMarkerClickListener,
        AMap.OnMapClickListener,
        AMapLocationListener,
        PoiSearch.OnPoiSearchListener,
        AMap.OnMapLoadedListener,
        AMap.OnCameraChangeListener,
        GeocodeSearch.OnGeocodeSearchListener {

    /**
     * Full class name, used as the Log tag in every log call except one in onPoiSearched.
     */
    private static final String TAG = MapActivity.class.getName();
    //要输入的POI搜索关键字
    private String keyWord;
    //POI查询条件类
    private PoiSearch.Query query;
    /**
     * Centre of nearby searches, filled by setCenterLpOfSearch before the nearby screen opens,
     * then read by doSearchQuery for every non-zero search type.
     */
    private LatLonPoint centerLpOfSearch;
    // POI搜索
    private PoiSearch poiSearch;
    private PoiOverlay poiOverlay;// poi图层
    /**
     * Results of the latest successful page; its first item is one of the fallbacks for the search
     * centre, and the back key empties it.
     */
    private List<PoiItem> poiItems;
    /**
     * Kept so that nextSearch can compare the page count of the last accepted result with
     * currentPage.
     */
    private PoiResult poiResult; // poi返回的结果
    /**
     * nextSearch raises this only while it is below pageCount - 1, and doSearchQuery resets it to
     * 0 for each new query.
     */
    private int currentPage = 0;// 当前页面，从0开始计数
    /**
     * City from the latest reverse geocode, or the province when the city is empty or null;
     * doSearchQuery turns null into "" before building the query, and it is also passed to the
     * detail screen.
     */
    private String searchCity;

    private MapView mapView;
    private AMap aMap;
    //地图控制器
    private MapController mController;

    // 处理点击事件时，对应的地点信息
    private MapPointItem curMapPointItem;
    /**
     * Temporary marker for a tapped map location, replaced on each geocoded tap and destroyed on
     * other taps, button clicks and back.
     */
    private Marker clickMarker;
    // 我的位置的显示
    private Marker mMarker;
    /**
     * 0 while ambient collected and recommended points are shown, so camera moves draw more of
     * them; 1 after a POI search reply, which the back key undoes.
     */
    private int displayMode;
    /**
     * Filled from the local store by the polling timer or by a redraw, and emptied by clearMap.
     */
    private List<MapCollectedPointItem> collectedPoints;
    private List<MapRecommendedPointItem> recommendedPoints;
    /**
     * Used as a set of collected ids already drawn (values are always 1), so repeated redraws add
     * each marker once; clearMap empties it together with the map.
     */
    private HashMap<Long, Integer> showedCollectedPoints;
    /**
     * Same role as showedCollectedPoints, keyed by the recommended point's posId string.
     */
    private HashMap<String, Integer> showedRecommendedPoints;
    /**
     * Created only in initData, so it exists only on the normal entry path; message 0 draws both
     * point kinds on the thread that created it.
     */
    private Handler mHandler;
    private ImageView iv_back;
    private LinearLayout near;
    private LinearLayout route;
    private LinearLayout offline;
    private ImageView search;
    private LinearLayout ll_bottom_card;//地点信息卡片
    private LinearLayout ll_go;//点击导航按钮
    private LinearLayout ll_search;//点击搜索按钮
    private LinearLayout bottom_button;//地图下方功能按钮布局
    private TextView tv_name;//地点名称
    private TextView tv_address;//地点地址
    private TextView tv_tel;//地点电话
    private TextView tv_is_collect;//是否收藏
    private TextView tv_detail;//点击查看详情页
    /**
     * Chooses between the single-point flow and the normal flow in onCreate, and changes location,
     * centre and back-key handling later.
     */
    private boolean startByCollectActivity = false; // 是否是点击collect中的某个标记进入的
    private MapCollectedPointItem soloCollectedPointItem = null; // collect中点击某个标记时，对应的收藏信息
    private ProgressDialog mProgressDialog;
    /**
     * AMap's callback for the built-in location dot, set in activate and cleared in deactivate;
     * while null, fixes do not move the dot or mMarker.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Only the first fix after initData moves the camera and resolves the city; on the collect
     * path it stays false and is never read.
     */
    private boolean isFirstLocate;
    /**
     * Request code for MapNearByActivity; the result code below has the same value, and
     * onActivityResult requires both to match.
     */
    public static final int reqCodeToMapNearBy = 301;
    public static final int rsltCodeFromMapNearBy = 301;
    /**
     * Most recent fix, used for redraws, the search centre and the route screen, which gets 0.0
     * coordinates while it is null.
     */
    private AMapLocation mLocation;
    //该值为0代表此时经纬度需要转成地址名称，最终都要addMarker到地图上
    //值为1时，需要把decodeSearch之后的result保存，不需要Marker
    private int onLatLngDecodedOperation;
    //收藏点和推荐点是否已下载完成
    public static boolean endDownloadCollectedPoint = false;
    public static boolean endDownloadRecommendedPoint = false;

    // 点击地图搜索按钮时，传递给MapSearchActivity表示来源
    private final int requestCodeSearchHint = 101;
    private final int resultCodeSearchHint = 101;
    // 点击详情进入DetailActivity
    private final int requestCodeDetail = 201;
    private final int resultCodeDetail = 202;
    // 从收藏列表进入时，返回收藏列表的结果码
    private final int resultCodeToCollectMapsFragment = 101;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map view must receive onCreate with the saved state before initView calls getMap on
        // it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        initView();
        // 通过左侧收藏列表进入Map，程序收藏列表
        if (getIntent()!=null && getIntent().getBundleExtra("collectedPoint") != null) {
            startByCollectActivity = true;
            soloCollectedPointItem = (MapCollectedPointItem) getIntent().getBundleExtra(
                    "collectedPoint").getSerializable("collectedPoint");
            registerListener();
            doLocate();
            showSoloCollectPoint();
        } else {
            // 其他按钮进入
            startByCollectActivity = false;
            registerListener();
            doLocate();
            initData();
        }

    }
    /**
     * 初始化
     */
    private void initView() {
        // The AMap instance is fetched once and reused by every map operation in this class.
        if (aMap == null) {
            aMap = mapView.getMap();
        }
        near = (LinearLayout) findViewById(R.id.near);
        route = (LinearLayout) findViewById(R.id.route);
        offline = (LinearLayout) findViewById(R.id.offline);
        search = (ImageView) findViewById(R.id.search);

        iv_back = (ImageView) findViewById(R.id.iv_title_back);
        ll_bottom_card = (LinearLayout)findViewById(R.id.ll_bottom_card);
        bottom_button = (LinearLayout)findViewById(R.id.bottom_button);

        ll_search = (LinearLayout)findViewById(R.id.ll_search);
        ll_go = (LinearLayout)findViewById(R.id.ll_go);
        tv_name = (TextView)findViewById(R.id.tv_name);
        tv_address = (TextView)findViewById(R.id.tv_address);
        tv_tel = (TextView)findViewById(R.id.tv_tel);
        tv_is_collect = (TextView)findViewById(R.id.tv_is_collect);
        tv_detail = (TextView)findViewById(R.id.tv_detail);
        // All eight clickable views route to onClick, which switches on the view id.
        ll_search.setOnClickListener(this);
        ll_go.setOnClickListener(this);
        tv_detail.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        near.setOnClickListener(this);
        route.setOnClickListener(this);
        offline.setOnClickListener(this);
        search.setOnClickListener(this);

    }

    /**
     * 初始化数据
     */
    private void initData() {
        // 显示当前位置处的点
        mHandler = new Handler() {
            // Posted by the polling timer and by redraw paths after the point lists are reloaded,
            // so marker drawing happens off the timer thread.
            public void handleMessage(Message msg) {
                // Recommended points are drawn before collected ones; both loops skip points
                // already shown.
                if (msg.what == 0) {
                    showAllRecommendedPoints();
                    showAllCollectedPoints();
                }
            }
        };
        // Mode 0 lets later camera moves draw more ambient points.
        isFirstLocate = true;
        displayMode = 0;
        if (mController == null) {
            mController = MapController.getInstance(this);
        }
        // 同步收藏点和推荐点到本地库，完成后onMapLoaded中的定时器显示它们
        endDownloadCollectedPoint = false;
        endDownloadRecommendedPoint = false;
        // Both syncs start before the map has loaded; the timer started in onMapLoaded waits for
        // the flags instead of relying on call order.
        mController.synCollectedPoints();
        mController.synRecommendedPoints();
    }

    /**
     * 开始进行定位
     */
    private void doLocate() {
        //初始化定位自己位置的marker
        ArrayList<BitmapDescriptor> giflist = new ArrayList<BitmapDescriptor>();
        // Six frames give mMarker an animated icon; period sets the frame switch interval.
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point1));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point2));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point3));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point4));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point5));
        giflist.add(BitmapDescriptorFactory.fromResource(R.drawable.point6));
        // Centre anchor (0.5, 0.5) keeps the animated icon centred on the fix, which
        // onLocationChanged updates.
        mMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                .icons(giflist)
                .period(50));
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle
                .myLocationIcon(BitmapDescriptorFactory
                        .fromResource(R.drawable.location_marker));// 设置小蓝点的图标

        myLocationStyle.strokeColor(Color.BLACK);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.argb(100, 0, 0, 180));// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0.3f);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        // Enabling the location layer makes AMap call activate on this LocationSource, which
        // starts location updates.
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        // 设置定位的类型为定位模式 ，可以由定位、跟随或地图根据面向方向旋转几种
        aMap.setMyLocationType(1);
    }

    /**
     * 注册事件监听
     */
    private void registerListener() {
        // Marker taps are always handled, but map taps, map loading and camera changes are
        // listened to only on the normal path, so the collect path never starts the polling timer.
        aMap.setOnMarkerClickListener(this);
        if (!startByCollectActivity) {
            aMap.setOnMapClickListener(this);
            aMap.setOnMapLoadedListener(this);
            aMap.setOnCameraChangeListener(this);
        }
    }

    /**
     * 点击 Collect 中某个标记，进入 Map 时，根据收藏的信息显示对应的点
     */
    private void showSoloCollectPoint() {
        displayMode = 0;
        // Latitude and longitude are stored as strings, so a malformed value throws
        // NumberFormatException here.
        LatLng lp = new LatLng(Double.parseDouble(soloCollectedPointItem.getLat()),
                Double.parseDouble(soloCollectedPointItem.getLon()));
        // Title "0&name&id&serverId" and snippet "address&tel" are positional; onMarkerClick's
        // type 0 branch reads them back by index after splitting on "&".
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
                .title("0" + "&" + soloCollectedPointItem.getName() + "&" +
                        soloCollectedPointItem.getId() + "&" + soloCollectedPointItem.getServerId())
                .snippet(soloCollectedPointItem.getAddress() + "&" +
                        soloCollectedPointItem.getTel())
                .icon(BitmapDescriptorFactory
                        .fromResource(R.drawable.collected))
                .position(lp));
        //确定地图显示的位置
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(lp, 14, 0, 0)));
    }

    /**
     * 显示当前地图范围内所有的collect点
     * 判断条件1 当前地图中包含
     */
    private void showAllCollectedPoints() {
        displayMode = 0;
        if (collectedPoints != null) {
            Log.i(TAG, "收藏点个数" + collectedPoints.size());
            // Bounds are read at call time, so points outside the view are skipped now and drawn
            // by a later onCameraChangeFinish once they scroll into view.
            VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;

            for (int i = 0; i < collectedPoints.size(); i++) {
                LatLng lp = new LatLng(Double.parseDouble(collectedPoints.get(i).getLat()), Double
                        .parseDouble(collectedPoints.get(i).getLon()));
                // Example: a point at the edge of the view is skipped, then added after a pan; a
                // second pass over the same view finds its id in the map and adds nothing.
                if ((latLngBounds.contains(lp))) {
                    //如果已经有了
                    if (showedCollectedPoints != null
                            && showedCollectedPoints.get(collectedPoints.get(i).getId()) != null) {
                        Log.i(TAG, "已有" + collectedPoints.get(i).getName());
                        continue;
                    }
                    if (showedCollectedPoints == null) {
                        showedCollectedPoints = new HashMap<Long, Integer>();
                    }
                    Log.i(TAG, "新添加" + collectedPoints.get(i).getName());
                    // The id is recorded before the marker is added, so a later pass skips it even
                    // if later code in this loop fails.
                    showedCollectedPoints.put(collectedPoints.get(i).getId(), 1);
                    aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
                            .title("0" + "&" + collectedPoints.get(i).getName() + "&" +
                                    collectedPoints.get(i).getId() + "&" + collectedPoints.get(i).getServerId())
                            .snippet(collectedPoints.get(i).getAddress() + "&"
                                    + collectedPoints.get(i).getTel())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.collected))
                            .position(lp));
                } else {
                    Log.i(TAG, "未包含" + collectedPoints.get(i).getName());
                }

            }
        }
    }

    /**
     * 显示当前地图范围内所有的推荐点
     */
    private void showAllRecommendedPoints() {
        displayMode = 0;
        if (recommendedPoints != null) {
            Log.i(TAG, "推荐点个数" + recommendedPoints.size());
            VisibleRegion visibleRegion = aMap.getProjection().getVisibleRegion();
            LatLngBounds latLngBounds = visibleRegion.latLngBounds;

            // Mirrors the collected-point loop but keys duplicates by posId and writes title
            // "1&name&posId" with a three-field snippet "address&tel&desc".
            for (int i = 0; i < recommendedPoints.size(); i++) {
                LatLng lp = new LatLng(Double.parseDouble(recommendedPoints.get(i).getLat()),
                        Double.parseDouble(recommendedPoints.get(i).getLon()));
                if ((latLngBounds.contains(lp))) {
                    //如果已经有了
                    if (showedRecommendedPoints != null
                            &&
                            showedRecommendedPoints.get(recommendedPoints.get(i).getPosId()) != null)
                        continue;
                    if (showedRecommendedPoints == null)
                        showedRecommendedPoints = new HashMap<String, Integer>();
                    showedRecommendedPoints.put(recommendedPoints.get(i).getPosId(), 1);
                    aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
                            .title("1" + "&" + recommendedPoints.get(i).getName() + "&" +
                                    recommendedPoints.get(i).getPosId())
                            .snippet(recommendedPoints.get(i).getAddress() +
                                    "&" + recommendedPoints.get(i).getTel() + "&"
                                    + recommendedPoints.get(i).getDesc())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.collected_point))
                            .position(lp));
                }
            }
        }
    }

    /**
     * 清除地图上所有的点，并将已显示点的链表及点数据清空；
     * PS：已存在点的链表清空为下次再显示某个点做准备
     */
    private void clearMap() {
        // Clearing the map removes every overlay, including search results; emptying the shown
        // sets lets the same points be drawn again, and emptying the lists means only a reload can
        // refill them.
        aMap.clear();
        if (showedCollectedPoints != null) {
            showedCollectedPoints.clear();
        }
        if (showedRecommendedPoints != null) {
            showedRecommendedPoints.clear();
        }
        if (collectedPoints != null)
            collectedPoints.clear();
        if (recommendedPoints != null)
            recommendedPoints.clear();

    }

    /**
     * 显示当前位置坐标点
     */
    private boolean showMyPosition() {
        // Returns false without drawing when no fix has arrived yet; both callers ignore the
        // result.
        boolean isSuccess = false;
        if (mLocation != null) {
            //初始化本地定位marker
            aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
                    .icon(BitmapDescriptorFactory
                            .fromResource(R.drawable.location_marker))
                    .position(
                            new LatLng(mLocation.getLatitude(), mLocation.getLongitude())));
            // The 100 m circle is drawn with the same stroke and fill as the built-in location
            // style set in doLocate, since clearMap has removed all overlays.
            aMap.addCircle(new CircleOptions().center(
                    new LatLng(mLocation.getLatitude(), mLocation.getLongitude()))
                    .radius(100)
                    .strokeColor(Color.BLACK)
                    .fillColor(Color.argb(100, 0, 0, 180))
                    .strokeWidth(0.3f));
            aMap.moveCamera(
                    CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), 14, 0, 0)));
            isSuccess = true;
        }

        return isSuccess;
    }


    /**
     * 显示进度条对话框
     */
    private void showProgressDialog(String mTitle) {
        // One dialog is reused for every search and dismissed in onPoiSearched.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(mTitle);
        mProgressDialog.show();
    }

    /**
     * 隐藏进度条对话框
     */
    private void dissmissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }

    }

    /**
     * 开始进行poi搜索
     */
    private void doSearchQuery(int searchType) {

        // -1 is the default when the nearby screen returns no type, and it skips the search
        // without clearing the map.
        if (searchType != -1) {
            // 先清除地图上所有的点
            clearMap();
            showProgressDialog("正在搜索");
            Log.i(TAG, "searchType=" + searchType);
            // Type 0 is a keyword search from the search screen: 5 per page, no bound. Other types
            // fetch 10 per page within 5000 m of centerLpOfSearch, using the keyword that
            // MapNearByActivity.searchContent maps to the type.
            int pageSize = 5;
            if (searchType == 0) {
                pageSize = 5;
            } else {
                pageSize = 10;
                // 获取相应类别的关键字
                keyWord = MapNearByActivity.searchContent.get(searchType);
            }
            currentPage = 0;
            // 设置查询条件
            searchCity = (searchCity == null) ? "" : searchCity;
            Log.i(TAG, "searchCity=" + searchCity);
            // The category argument is empty, so the search relies on the keyword and city.
            query = new PoiSearch.Query(keyWord, "", searchCity);
            query.setPageSize(pageSize);// 设置每页最多返回多少条poiitem
            query.setPageNum(currentPage);// 设置查询页码
            if (MapNearByActivity.SHOPPING == searchType)
                query.setLimitGroupbuy(true);
            // A new PoiSearch is built each time, so nextSearch and doSearchPoiDetail act on the
            // latest query only.
            poiSearch = new PoiSearch(this, query);
            if (searchType != 0) {
                poiSearch.setBound(new PoiSearch.SearchBound(centerLpOfSearch, 5000, true));// 设置周边搜索的中心点以及区域
            }

            poiSearch.setOnPoiSearchListener(this);
            poiSearch.searchPOIAsyn();// 异步搜索
        }
    }

    /**
     * 开始搜索poi详情
     */
    public void doSearchPoiDetail(String poiId) {
        if (poiSearch != null && poiId != null) {
            poiSearch.searchPOIDetailAsyn(poiId);
        }
    }

    /**
     * 点击下一页poi搜索
     */
    public void nextSearch() {
        // Example: with pageCount 3 and currentPage 1, 2 > 1 passes and page 2 is requested; at
        // page 2, 2 > 2 fails and nothing happens. The reply adds markers without clearing the
        // earlier ones.
        if (query != null && poiSearch != null && poiResult != null && (poiResult.getPageCount() - 1) > currentPage) {
            currentPage++;
            query.setPageNum(currentPage);// 设置查询页码
            poiSearch.searchPOIAsyn();
        }
    }

    /**
     * 搜索之前最终确定搜索的中心点，依次优先选择：
     * 点击生成的标记点、当前选中的地点、搜索结果的第一个点、
     * 从收藏列表进入时的收藏点、当前定位的点，都没有时使用地图中心点
     */
    private void setCenterLpOfSearch() {
        if (clickMarker != null && clickMarker.getPosition() != null) {
            //点击某点，然后点击搜索按钮
            centerLpOfSearch = new LatLonPoint(clickMarker.getPosition().latitude, clickMarker.getPosition().longitude);
            Log.i(TAG, "clickMarker");
        } else if (curMapPointItem != null) {
            //已选中某个地点，再点击搜索按钮
            centerLpOfSearch = new LatLonPoint(Double.parseDouble(curMapPointItem.getLat()), Double.parseDouble(curMapPointItem.getLon()));
            Log.i(TAG, "curMapPointItem=" + curMapPointItem.getLat() + "," + curMapPointItem.getLon());
        } else if (poiItems != null && poiItems.size() > 0) {
            centerLpOfSearch = poiItems.get(0).getLatLonPoint();
            Log.i(TAG, "curMapPointItem=" + poiItems.get(0).getLatLonPoint().getLatitude() + "," + poiItems.get(0).getLatLonPoint().getLongitude());
            Log.i(TAG, "poiItems.get(0)");
        } else if (startByCollectActivity) {
            centerLpOfSearch = new LatLonPoint(Double.parseDouble(soloCollectedPointItem.getLat()), Double.parseDouble(soloCollectedPointItem.getLon()));
            Log.i(TAG, "collect");
        } else if (mLocation != null) {
            //清除其他点之后定位点
            centerLpOfSearch = new LatLonPoint(mLocation.getLatitude(), mLocation.getLongitude());
            Log.i(TAG, "mLocation=" + mLocation.getLatitude() + "," + mLocation.getLongitude());
        } else {
            //如果都没有，则检索中心的点
            Log.i(TAG, "center");
            // Last resort: the pixel at the middle of the view, for example (540, 960) on a 1080
            // by 1920 view, is projected to a coordinate.
            int x = mapView.getWidth() / 2;
            int y = mapView.getHeight() / 2;
            Point paramPoint = new Point(x, y);
            centerLpOfSearch = AMapUtil.convertToLatLonPoint(aMap.getProjection().fromScreenLocation(paramPoint));
            Log.i(TAG, "center x=" + x);
            Log.i(TAG, "center y=" + y);
        }
        // Flag 1 makes onRegeocodeSearched only update searchCity and then reset the flag to 0, so
        // no marker is added for the centre.
        onLatLngDecodedOperation = 1;//经纬度转成address，不需要显示地址的Marker
        doGeocodeSearch(AMapUtil.convertToLatLng(centerLpOfSearch));
    }


    /**
     * POI信息查询回调方法
     */
    @Override
    public void onPoiSearched(PoiResult result, int rcode) {
        dissmissProgressDialog();// 隐藏对话框
        if (rcode == 0) {
            // Mode 1 is set for any successful reply, even an empty one, so camera moves stop
            // drawing ambient points.
            displayMode = 1;
            if (result != null && result.getQuery() != null) {// 搜索poi的结果
                // Replies to an earlier query, for example after a newer search was started, fail
                // this equality check and are dropped without a message.
                if (result.getQuery().equals(query)) {// 是否是同一条
                    if (result.getPois() != null && result.getPois().size() > 0) {
                        poiResult = result;
                        poiItems = poiResult.getPois();// 取得第一页的poiItem数据，页数从数字0开始
                        List<LatLng> latlngList = new ArrayList<LatLng>();
                        for (int i = 0; i < poiItems.size(); i++) {
                            LatLng latlng = new LatLng(poiItems.get(i).getLatLonPoint().getLatitude(), poiItems.get(i).getLatLonPoint().getLongitude());
                            // Search results use title "2&title" and snippet "snippet&tel", read
                            // by the type 2 branch of onMarkerClick.
                            aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
                                    .title("2" + "&" + poiItems.get(i).getTitle())
                                    .snippet(
                                            poiItems.get(i).getSnippet() + "&" + poiItems.get(i).getTel())
                                    .icon(BitmapDescriptorFactory
                                            .fromResource(R.drawable.collected_point))
                                    .position(latlng));
                            latlngList.add(latlng);
                            Log.i("TAG", poiItems.get(i).getTitle() + "tel-----" + poiItems.get(i).getTel());
                        }
                        //调整镜头使所有结果点都在视野内
                        incluePointsInCamera(latlngList);
                    } else {
                        ToastUtil.showLong(MapActivity.this, R.string.no_result);
                    }
                }
            } else {
                ToastUtil.showLong(MapActivity.this, R.string.no_result);
            }
        } else if (rcode == 27) {
            ToastUtil.showLong(MapActivity.this, R.string.error_network);
        } else if (rcode == 32) {
            ToastUtil.showLong(MapActivity.this, R.string.error_key);
        } else {
            ToastUtil.showLong(MapActivity.this,
                    getString(R.string.error_other) + rcode);
        }
    }

    @Override
    public void onPoiItemDetailSearched(PoiItemDetail detail, int rCode) {

    }

    /***********************************定位*********************************************/

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // On the collect path only the fix is stored, for the search centre and route screen; the
        // map is neither moved nor updated.
        if (startByCollectActivity) {
            mLocation = aLocation;
        } else {
            if (mListener != null && aLocation != null) {
                mListener.onLocationChanged(aLocation);// 显示系统小蓝点
                // The animated marker and the built-in dot both follow each fix.
                mMarker.setPosition(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
                mLocation = aLocation;
                float bearing = aMap.getCameraPosition().bearing;
                // The dot is turned to match the current camera bearing.
                aMap.setMyLocationRotateAngle(bearing);// 设置小蓝点旋转角度
            }
            // 第一次定位成功时把地图移到当前位置，并解析当前位置所在城市
            if (isFirstLocate && aLocation != null) {
                isFirstLocate = false;
                aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(
                        new LatLng(aLocation.getLatitude(), aLocation.getLongitude()), 14, 0, 0)));
                onLatLngDecodedOperation = 1;
                doGeocodeSearch(new LatLng(aLocation.getLatitude(), aLocation.getLongitude()));
            }
        }
    }

    /**
     * 激活定位
     */
    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // The manager is created once, so repeated activation only swaps the listener; updates
        // come every 2000 ms or 10 m from the "lbs" provider.
        mListener = listener;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = LocationManagerProxy.getInstance(this);
            mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
        }
    }

    /**
     * 停止定位
     */
    @Override
    public void deactivate() {
        // Both the listener and the manager are released, so a later activate starts updates again
        // from scratch.
        mListener = null;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.removeUpdates(this);
            mAMapLocationManager.destory();
        }
        mAMapLocationManager = null;
    }

    /**
     * 此方法已经废弃
     */
    @Override
    public void onLocationChanged(Location location) {
    }


    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /***********************************定位*********************************************/


    @Override
    public void onMapLoaded() {
        //将中心点设置为当前poiresult中某点或者是本机位置
        setCenterLpOfSearch();
        // The centre is computed first, so its reverse geocode can set searchCity while the points
        // are still downloading.
        Log.i(TAG, "endDownloadCollectedPoint" + (endDownloadCollectedPoint ? "end" : "notend"));
        // 每秒检查一次收藏点和推荐点是否下载完成，完成后显示
        final Timer timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer's background thread, so drawing is handed to mHandler; the
                // timer cancels itself after the first pass that sees both flags true, and until
                // then logs once per second.
                if (endDownloadCollectedPoint && endDownloadRecommendedPoint) {
                    collectedPoints = mController.getLocalMapCollectedPointItems();
                    recommendedPoints = mController.getLocalMapRecommendedPointItems();
                    mHandler.sendEmptyMessage(0);
                    timer.cancel();
                    Log.i(TAG, "finished");
                } else {
                    Log.i(TAG, "unfinished" + " endDownloadCollectedPoint=" +
                            endDownloadCollectedPoint + " endDownloadRecommendedPoint" + endDownloadRecommendedPoint);
                }
            }
        };
        // No initial delay, then a check every 1000 ms.
        timer.schedule(task, 0, 1000);
    }

    @Override
    public void onCameraChange(CameraPosition position) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition position) {
        // Ambient points are added for the new viewport only in mode 0, so search results are not
        // mixed with them; existing markers are kept and skipped.
        if (displayMode == 0) {
            showAllCollectedPoints();
            showAllRecommendedPoints();
        }
    }


    @Override
    public void onMapClick(LatLng latLng) {
        // A map tap hides the card and stores the tapped coordinates as strings; the reverse
        // geocode reply then places clickMarker there and opens its card through onMarkerClick.
        ll_bottom_card.setVisibility(View.GONE);
        bottom_button.setVisibility(View.VISIBLE);
        if (clickMarker != null) {
            clickMarker.destroy();
        }
        if (curMapPointItem == null)
            curMapPointItem = new MapPointItem();
        // The lat and lon strings must be set before the geocode returns, because
        // onRegeocodeSearched positions the marker from curMapPointItem, not from the result.
        curMapPointItem.setLat("" + latLng.latitude);
        curMapPointItem.setLon("" + latLng.longitude);
        doGeocodeSearch(latLng);
    }


    @Override
    public boolean onMarkerClick(Marker marker) {
        Log.i(TAG, "markerclick");
        bottom_button.setVisibility(View.GONE);
        ll_bottom_card.setVisibility(View.VISIBLE);
        // A marker tapped again, or passed in by onRegeocodeSearched as clickMarker itself, is not
        // destroyed.
        if (clickMarker != null) {
            if (marker != clickMarker) {
                clickMarker.destroy(); // 前一个隐藏，后一个显示
            }
        }

        // Markers without a title are the location markers from doLocate and showMyPosition; they
        // become a type 3 item named "我的位置".
        if (TextUtils.isEmpty(marker.getTitle())) {
            tv_name.setText("我的位置");
            tv_address.setText("点击详情查看更多");
            tv_is_collect.setText("0");
            curMapPointItem = new MapPointItem(3, "我的位置", "" + marker.getPosition().latitude, "" + marker.getPosition().longitude, "", "");

        } else {
            // The leading digit selects the layout: 0 collected, 1 recommended, 2 search result or
            // tapped place. Other values leave the card text from the previous marker and keep
            // curMapPointItem.
            int type = Integer.parseInt(marker.getTitle().split("&")[0]);
            if (type == 0) {
                String name = marker.getTitle().split("&")[1];
                String id = marker.getTitle().split("&")[2];
                String serverId = "";
                // Collected markers may lack a fourth title field, so serverId falls back to "".
                try {
                    serverId = marker.getTitle().split("&")[3];
                } catch (Exception e) {
                }
                String address = "未知";
                try {
                    address = marker.getSnippet().split("&")[0];
                } catch (Exception e) {
                }
                String tel = "未知";
                try {
                    tel = marker.getSnippet().split("&")[1];
                } catch (Exception e) {
                }
                tv_name.setText(name);
                tv_address.setText(address);
                tv_tel.setText(tel);
                // The id must parse as a long; the item is built for the current user with the
                // marker's coordinates.
                curMapPointItem = new MapPointItem(type, Long.parseLong(id), name, serverId, ""
                        + marker.getPosition().latitude, "" + marker.getPosition().longitude,
                        Integer.valueOf(1),
                        SilkRoadApplication.USER_ID,
                        "", address, tel);


            } else if (1 == type) {
                String name = marker.getTitle().split("&")[1];
                String PosId = marker.getTitle().split("&")[2];
                String address = "未知";
                try {
                    address = marker.getSnippet().split("&")[0];
                } catch (Exception e) {
                }
                String tel = "未知";
                try {
                    tel = marker.getSnippet().split("&")[1];
                } catch (Exception e) {
                }
                // Snippet fields that are missing keep the "未知" default through the swallowed
                // index errors.
                String desc = "未知";
                try {
                    desc = marker.getSnippet().split("&")[2];
                } catch (Exception e) {
                }

                tv_name.setText(name);
                tv_address.setText(address);
                tv_tel.setText(tel);
                curMapPointItem = new MapPointItem(type, "" + PosId, name, "" + marker.getPosition().latitude,
                        "" + marker.getPosition().longitude, "", address, "", 0, tel, desc);
            } else if (2 == type) {//搜索结果点
                String name = marker.getTitle().split("&")[1];
                // Address index 0 always exists after split, so it is not guarded. If the snippet
                // is null this throws NullPointerException. The limit -1 keeps an empty trailing
                // telephone field, so the previous card's phone is cleared.
                String[] info = marker.getSnippet().split("&", -1);
                String address = info[0];
                String tel = "";
                try {
                    tel = info[1];
                    tv_tel.setText(tel);
                } catch (Exception e) {
                }
                tv_name.setText(name);
                tv_address.setText(address);
                tv_is_collect.setText("0");
                curMapPointItem = new MapPointItem(type, name, "" + marker.getPosition().latitude,
                        "" + marker.getPosition().longitude,
                        address, tel);
            }
        }


        // Returning true consumes the tap, so AMap does not apply its default marker-click
        // behaviour.
        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == requestCodeSearchHint
                && resultCode == resultCodeSearchHint) {
            // 地图搜索框点击搜索图标
            keyWord = data.getStringExtra("keyword");
            // 直接在该活动中处理搜索
            doSearchQuery(0);
        } else if (requestCode == requestCodeDetail
                && resultCode == resultCodeDetail) {
            // A non-zero "pointChange" means the detail screen changed a point; 0 is also the
            // default when the extra is absent.
            int change = data.getIntExtra("pointChange",0);
            // 从收藏列表进入地图时，若收藏点有变化则返回收藏列表
            if (startByCollectActivity) {
                // On the collect path a change sends the result back to the collect list and
                // closes this screen instead of redrawing.
                if (change !=0) {
                    setResult(resultCodeToCollectMapsFragment);
                    finish();
                }

            } else {
                //清除已有点并重新绘制
                if (change != 0 && displayMode == 0) {
                    clearMap();
                    showMyPosition();
                    collectedPoints = mController.getLocalMapCollectedPointItems();
                    recommendedPoints = mController.getLocalMapRecommendedPointItems();
                    mHandler.sendEmptyMessage(0);
                }
            }
        }else if (requestCode == reqCodeToMapNearBy && resultCode == rsltCodeFromMapNearBy) {
            // The centre was already chosen when the nearby screen opened; clearing the tap state
            // here makes later centres fall back to the new results.
            clickMarker = null;
            curMapPointItem = null;
            // keyWord is reset for category searches; doSearchQuery replaces it for every non-zero
            // type.
            keyWord = "";
            doSearchQuery(data.getIntExtra("searchType",-1));
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs each lifecycle call forwarded to it to resume and pause rendering.
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Leaving the screen closes the card and brings back the bottom buttons.
        ll_bottom_card.setVisibility(View.GONE);
        bottom_button.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroying the map view releases its resources; location updates are stopped separately
        // through deactivate.
        mapView.onDestroy();
    }


    /*
         * 用于根据初始点情况确定地图显示位置
         * @param List<LatLng> points 如果只有一个点，则直接将该点显示在屏幕中央
         */
    private void incluePointsInCamera(List<LatLng> points) {
        // Several points are fitted into bounds with 200 px padding. One point is centred at zoom
        // 14. The only caller passes a non-empty list.
        if (points.size() > 1) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            //不断地include以达到需要包含所有点的状态
            for (int i = 0; i < points.size(); i++) {
                builder.include(points.get(i));
            }
            LatLngBounds bounds = builder.build();
            aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 200));
        } else {
            aMap.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(points.get(0), 14, 0, 0)));

        }
    }

    /**
     * poi没有搜索到数据，返回一些推荐城市的信息
     */
    private void showSuggestCity(List<SuggestionCity> cities) {
        // Each city adds a line with its name, city code and ad code, shown as one long toast.
        String infomation = "推荐城市\n";
        for (int i = 0; i < cities.size(); i++) {
            infomation += "城市名称:" + cities.get(i).getCityName() + "城市区号:"
                    + cities.get(i).getCityCode() + "城市编码:"
                    + cities.get(i).getAdCode() + "\n";
        }
        ToastUtil.showLong(MapActivity.this, infomation);

    }


    /**
     * 监听Back按键，接管activity的返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down of a back press is handled, so holding the key does not repeat
        // the restore.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            boolean alreadyDealing = onReturnAction();
            if (alreadyDealing)
                return true;
            else
                return super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }

    }

    /**
     * @return 是否已经对back键进行了处理
     */
    private boolean onReturnAction() {
        // Three outcomes: an open card is closed; search results are replaced by the previous
        // ambient or single-point view; otherwise false lets the caller finish the activity.
        boolean haveDone = true;
        if (ll_bottom_card.getVisibility() == View.VISIBLE) {
            curMapPointItem = null;
            ll_bottom_card.setVisibility(View.GONE);
            bottom_button.setVisibility(View.VISIBLE);
            if (clickMarker != null) {
                clickMarker.destroy();
            }
        }
        else {
            // 若当前出现的是“查询”结果，即displayMode == 1
            if (displayMode == 1) {
                // 地图重新进行显示；
                if (poiItems != null) {
                    poiItems.clear();
                }
                if (startByCollectActivity) {
                    // Redrawing on either path sets displayMode back to 0, through
                    // showSoloCollectPoint or the handler's draw methods.
                    clearMap();
                    // 查询后，如果startByCollectActivity，则重新显示之前的状态;
                    showSoloCollectPoint();
                } else {
                    // 重新显示当前地点、collect、recommend
                    clearMap();
                    showMyPosition();
                    collectedPoints = mController.getLocalMapCollectedPointItems();
                    recommendedPoints = mController.getLocalMapRecommendedPointItems();
                    mHandler.sendEmptyMessage(0);
                }
            } else {
                haveDone = false;
            }
        }
        return haveDone;
    }


    /**
     * 响应逆地理编码
     */
    private void doGeocodeSearch(LatLng latlng) {
        // A new GeocodeSearch per call with a 100 m radius and "autonavi" coordinates; the reply
        // goes to onRegeocodeSearched, and onLatLngDecodedOperation decides what it does.
        GeocodeSearch geocoderSearch = new GeocodeSearch(this);
        geocoderSearch.setOnGeocodeSearchListener(this);
        RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(latlng.latitude, latlng.longitude), 100, "autonavi");
        geocoderSearch.getFromLocationAsyn(query);
    }

    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {

    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
        if (rCode == 0) {
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                // Flag 0 is a tapped location: it sets the city, replaces clickMarker with a
                // "2&address附近" marker whose empty tel field clears the card's phone, then opens
                // its card. Any exception here, such as a null curMapPointItem, is ignored.
                if (onLatLngDecodedOperation == 0) {
                    try {
                        searchCity = result.getRegeocodeAddress().getCity();
                        if ("".equals(searchCity) || searchCity == null)
                            searchCity = result.getRegeocodeAddress().getProvince();

                        String addressName = result.getRegeocodeAddress().getFormatAddress() + "附近";
                        if (clickMarker != null) {
                            clickMarker.destroy();
                        }
                        clickMarker = aMap
                                .addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
                                        .title("2" + "&" + addressName)
                                        .snippet("查看更多详情&")
                                        .icon(BitmapDescriptorFactory
                                                .fromResource(R.drawable.collected_point))
                                        .position(new LatLng(Double.parseDouble(curMapPointItem.getLat()),
                                                Double.parseDouble(curMapPointItem.getLon()))));
                        onMarkerClick(clickMarker);
                    } catch (Exception e) {

                    }
                } else {
                    // Flag 1 only records the city, then sets the flag back to 0, so the next map
                    // tap gets a marker.
                    searchCity = result.getRegeocodeAddress().getCity();
                    if ("".equals(searchCity) || searchCity == null)
                        searchCity = result.getRegeocodeAddress().getProvince();
                    Log.i(TAG, "searchCity=" + searchCity.toString());
                    onLatLngDecodedOperation = 0;
                }

            }
        }

    }

    @Override
    public void onClick(View view) {
        // Any button click destroys the tapped-place marker before acting.
        if (clickMarker != null) {
            clickMarker.destroy();
        }
        switch (view.getId()) {
            case R.id.near:
                // The nearby and search-bar buttons both fix the search centre before opening
                // MapNearByActivity, whose result starts doSearchQuery.
                setCenterLpOfSearch();
                Intent intent_near = new Intent(this,MapNearByActivity.class);
                startActivityForResult(intent_near,reqCodeToMapNearBy);
                break;
            case R.id.route:
                Intent intent_route = new Intent(this, MapRouteActivity.class);
                // Route screens get the current fix, or 0.0 for both values before any fix, under
                // the key "longtitude".
                intent_route.putExtra("latitude", mLocation == null ? 0.0 : mLocation.getLatitude());
                intent_route.putExtra("longtitude", mLocation == null ? 0.0 : mLocation.getLongitude());
                startActivity(intent_route);
                break;
            case R.id.offline:
                Intent intent_offline = new Intent(this,OfflineMapActivity.class);
                startActivity(intent_offline);
                break;
            case R.id.tv_detail:
                Bundle bundle = new Bundle();
                // The selected item and current city go to the detail screen, whose "pointChange"
                // result may trigger a redraw.
                bundle.putSerializable("curMapPointItem", curMapPointItem);
                Intent intent = new Intent(MapActivity.this, MapDetailActivity.class);
                intent.putExtra("point", bundle);
                intent.putExtra("searchCity", searchCity);
                startActivityForResult(intent, requestCodeDetail);
                break;
            case R.id.ll_search:
                setCenterLpOfSearch();
                Intent intent2 = new Intent(this,MapNearByActivity.class);
                startActivityForResult(intent2,reqCodeToMapNearBy);
                break;
            case R.id.ll_go:
                Intent intent1 = new Intent(MapActivity.this, MapRouteActivity.class);
                Bundle bundle_end = new Bundle();
                bundle_end.putSerializable("curMapPointItem", curMapPointItem);
                intent1.putExtra("mPoint", bundle_end);
                intent1.putExtra("latitude", mLocation == null ? 0.0 : mLocation.getLatitude());
                intent1.putExtra("longtitude", mLocation == null ? 0.0 : mLocation.getLongitude());
                startActivity(intent1);
                break;
            case R.id.iv_title_back:
                // The title back button uses the same restore steps as the back key and finishes
                // only when there is nothing to undo.
                if (!onReturnAction()) {
                    finish();
                }
                break;
            case R.id.search:
                Intent intent_search = new Intent(this,MapSearchActivity.class);
                intent_search.putExtra("className","MapActivity");
                startActivityForResult(intent_search,requestCodeSearchHint);
                break;
            default:
                break;
        }
    }
}
