/*
 * Shows a trip plan as four ViewPager pages: blog, route, map and flight. Every page is built from
 * a "param" bundle holding the destination list, departure and return dates, and departure city.
 * onCreate runs initView, initData, initViewPager, then loadData. initData builds the JSON request
 * and the response listener, initViewPager creates the fragments the listener later casts and
 * notifies, and loadData sends the request through KeyToPlanController. The listener flattens the
 * response into RouteUnit rows in the shared DataCenter and passes it to the route, map and flight
 * fragments. The search icon opens CityListActivity in default mode, and the picked city replaces
 * the destinations and opens TravelInfoActivity.
 */
package cn.talvizo.silkroad.keytoplan.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.keytoplan.adapter.TripFragmentAdapter;
import cn.talvizo.silkroad.keytoplan.fragment.TripBaseFragment;
import cn.talvizo.silkroad.keytoplan.fragment.TripBlogFragment;
import cn.talvizo.silkroad.keytoplan.fragment.TripFlightFragment;
import cn.talvizo.silkroad.keytoplan.fragment.TripMapFragment;
import cn.talvizo.silkroad.keytoplan.fragment.TripRouteFragment;
import cn.talvizo.silkroad.keytoplan.model.RouteUnit;
import cn.talvizo.silkroad.keytoplan.tool.KeyToPlanController;
import cn.talvizo.silkroad.keytoplan.tool.RouteDataListener;
import cn.talvizo.silkroad.ui.fragment.FragmentHeadline;
import cn.talvizo.silkroad.util.TripInfoData;
import cn.talvizo.silkroad.widget.SlidingTabLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlanActivity extends FragmentActivity implements View.OnClickListener,IUiListener,FragmentHeadline.ShowToastViewListener,ViewPager.OnPageChangeListener{


	/**
	 * Values for the blog fragment's "interfaceType" argument; only BLOG is passed below.
	 */
	private static int BLOG=0;
	private static int MOREBLOG=1;
	private View mBackView;
	private ImageView mImageSearchIcon;
	private TextView tvTitleText;
	public static int haha;
	private RouteDataListener mListener;
	private KeyToPlanController mController;
	private TripBaseFragment mapFragment;
	private TripBaseFragment routeFragment;
	private TripBaseFragment journeyFragment;
	private TripBaseFragment flightFragment;
	private TripBaseFragment hotelFragment;
	private TripFragmentAdapter pagerAdapter;
	private ViewPager mViewPager;
	private ArrayList<TripBaseFragment> mFragments;
	private SlidingTabLayout slidingTabs;
	private View rlSliding;
	private ImageView ivAdd;
	private ImageView ivShadowLeft;
	private String TAG = "PlanActivity";
	private JSONObject param;
	/**
	 * Holder shared with the fragments; its routeUnitList is created in initData and appended to
	 * on each response.
	 */
	private DataCenter dataCenter = new DataCenter();

	String departureDate, returnDate, departureCity;
	ArrayList<String> destination;
	/**
	 * Request code that onActivityResult matches for the city picker.
	 */
	private int startCityListActivity = 101;
	private int startCalendarActivity = 102;
	
	@Override
	protected void onCreate(Bundle bundle) {
		Log.i(TimeAnalysic.TAG, "---->onCreate");
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(bundle);
		setContentView(R.layout.activity_news);
		initView();
		initData();
		initViewPager();
		// Runs last because the listener dereferences the fragments that initViewPager assigns.
		loadData();
		// Lets the hardware volume keys control the media stream on this screen.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}
	
	public void initData()
	{
		if(dataCenter.routeUnitList == null){
			dataCenter.routeUnitList = new ArrayList<RouteUnit>();
		}
		mController = KeyToPlanController.getInstance(this);
		// The launching intent must carry the "param" bundle; this fills the param object sent by
		// loadData.
		getJsonParam(getIntent().getBundleExtra("param"));
		mListener = new RouteDataListener(){
			
			@Override
			public void onResult(boolean isSuccess, Object object) {
				
				// A failure, a null object or an empty "data" array all pass null to the three
				// fragments.
				if (null!=object && isSuccess) {
					JSONObject jsonData = (JSONObject) object;
					JSONArray cityArray = jsonData.optJSONArray("data");
					if (null != cityArray && cityArray.length()>0) {
						for (int i = 0; i < cityArray.length(); i++) {
							try {
								JSONObject cityJsonObject = cityArray.getJSONObject(i);
								String country = cityJsonObject.optString("country");
								String city = cityJsonObject.optString("city");
								String localizedName = cityJsonObject.optString("localizedName");
								String ccTLD = cityJsonObject.optString("ccTLD");
								// For each journey day that has at least one site, a TIME_TITLE
								// header row is added, followed by the rows
								// RouteUnit.getRouteUnitList builds from that day's sites; days
								// without sites add nothing.
								JSONArray journeyUnitArray = cityJsonObject.optJSONArray("journey");
								if(journeyUnitArray != null && journeyUnitArray.length() > 0){
									for(int j = 0; j < journeyUnitArray.length(); j++){
										JSONObject journeyUnitJsonObject = journeyUnitArray.getJSONObject(j);
										int day = journeyUnitJsonObject.optInt("day");
										JSONArray siteArray = journeyUnitJsonObject.optJSONArray("sites");
										if(siteArray != null && siteArray.length() > 0){
											dataCenter.routeUnitList.add(new RouteUnit(RouteUnit.TIME_TITLE, country, city, localizedName, ccTLD, day));
											dataCenter.routeUnitList.addAll(RouteUnit.getRouteUnitList(country, city, localizedName, ccTLD, day, siteArray));
										}
									}	
								}
							} catch (JSONException e) {
								// A malformed city entry is logged and skipped, and any rows
								// already added for it remain.
								e.printStackTrace();
							}							
						}

						((RouteDataListener) routeFragment).onResult(isSuccess, dataCenter);
						((RouteDataListener) mapFragment).onResult(isSuccess, dataCenter);
						((RouteDataListener) flightFragment).onResult(isSuccess, dataCenter);
					} else {
						((RouteDataListener) routeFragment).onResult(isSuccess, null);
						((RouteDataListener) mapFragment).onResult(isSuccess, null);
						((RouteDataListener) flightFragment).onResult(isSuccess, null);
					}
				}
				else{
					((RouteDataListener) routeFragment).onResult(isSuccess, null);
					((RouteDataListener) mapFragment).onResult(isSuccess, null);
					((RouteDataListener) flightFragment).onResult(isSuccess, null);
				}
			}
		};
	}
	public void initView() {
		tvTitleText=(TextView)findViewById(R.id.tv_title);
		
		mBackView=findViewById(R.id.iv_title_left);
		mImageSearchIcon = (ImageView)findViewById(R.id.iv_title_right);
		mImageSearchIcon.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(this);
		mImageSearchIcon.setOnClickListener(this);
		mImageSearchIcon.setBackgroundResource(R.drawable.icon_search);
	}

	public void initViewPager()
	{
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mFragments = new ArrayList<TripBaseFragment>();
		getIntent().getBundleExtra("param");
		flightFragment = new TripFlightFragment();
		Bundle bundle = getIntent().getBundleExtra("param");
		// The bundle must be present, and these keys feed every fragment's arguments.
		destination = bundle.getStringArrayList("destination");
		departureDate = bundle.getString("departureDate");
		returnDate = bundle.getString("returnDate");
		departureCity = bundle.getString("departureCity");
		Bundle args = new Bundle();
		args.putStringArrayList("destination",destination );
		args.putString("departureDate", departureDate);
		args.putString("returnDate", returnDate);
		args.putString("departureCity", departureCity);
		// Each fragment gets the same trip fields plus its own "name" string resource.
		args.putString("name", getResources().getString(R.string.flight_ticket));
		flightFragment.setArguments(args);
		journeyFragment = new TripBlogFragment();
		Bundle args_j = new Bundle();
		args_j.putInt("interfaceType",BLOG);
		args_j.putStringArrayList("destination",destination );
		args_j.putString("departureDate", departureDate);
		args_j.putString("returnDate", returnDate);
		args_j.putString("departureCity", departureCity);
		args_j.putString("name", getResources().getString(R.string.travel_blog));
		journeyFragment.setArguments(args_j);
		routeFragment = new TripRouteFragment();
		
		Bundle args_r = new Bundle();
		args_r.putStringArrayList("destination",destination );
		args_r.putString("departureDate", departureDate);
		args_r.putString("returnDate", returnDate);
		args_r.putString("departureCity", departureCity);
		args_r.putString("name", getResources().getString(R.string.route));
		routeFragment.setArguments(args_r);
		mapFragment = new TripMapFragment();
		Bundle args_m = new Bundle();
		args_m.putStringArrayList("destination",destination );
		args_m.putString("departureDate", departureDate);
		args_m.putString("returnDate", returnDate);
		args_m.putString("departureCity", departureCity);
		args_m.putString("name", getResources().getString(R.string.map_title));
		mapFragment.setArguments(args_m);
		
		// Page order is 0 blog, 1 route, 2 map, 3 flight; onPageSelected indexes this list by page
		// position.
		mFragments.add(journeyFragment);
		mFragments.add(routeFragment);
	
		mFragments.add(mapFragment);
		mFragments.add(flightFragment);
		
		pagerAdapter = new TripFragmentAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
		// With four pages, a limit of 3 keeps every fragment attached while the user switches
		// tabs.
		mViewPager.setOffscreenPageLimit(3);
		
		rlSliding = findViewById(R.id.rlSliding);
		ivShadowLeft = (ImageView) rlSliding.findViewById(R.id.ivShadowLeft);
		slidingTabs = (SlidingTabLayout) rlSliding.findViewById(R.id.sliding_tabs);
		slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.fosdem_purple));
		slidingTabs.setViewPager(mViewPager,2,1);
		slidingTabs.setOnPageChangeListener(this);
		
		// destination must hold at least one entry; the title reads departure city, a dash, then
		// the first destination.
		tvTitleText.setText(departureCity+"-"+destination.get(0));
	}
	private void loadData(){
		// Asynchronous; the result arrives in mListener.
		mController.getRecommendRoute(mListener,this,param);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onResume() {
		Log.i(TimeAnalysic.TAG, "---->onResume");
		super.onResume();
	}
	@Override
	protected void onPause() {
		Log.i(TimeAnalysic.TAG, "---->onPause");
		super.onPause();
	}
	@Override
	protected void onStop() {
		Log.i(TimeAnalysic.TAG, "---->onStop");
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		Log.i(TimeAnalysic.TAG, "---->onDestroy");
		
		super.onDestroy();
	}	

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles only default-mode picks: CityListActivity returns its type as the result code,
		// so codes 0 and 1 are ignored.
		if (requestCode == startCityListActivity && data != null &&
				CityListActivity.CUR_LOCATION != resultCode && CityListActivity.DEST != resultCode) {
			Log.d(TAG, "default choice");
			Bundle bundle = new Bundle();
			// The pick replaces every destination with the single chosen city.
			destination.clear();
			destination.add(data.getStringExtra("city"));					
			Intent intent = new Intent(this, TravelInfoActivity.class);
			String cityName = data.getStringExtra("city");
			// The country is sent empty under the key "coutryName", which the receiver must read
			// by that exact spelling.
			String countryName = "";
			intent.putExtra("cityName", cityName);
			intent.putExtra("coutryName", countryName);
			// An empty bundle is passed as "param".
			intent.putExtra("param", bundle);
			startActivity(intent);
			TripInfoData.setDestination(destination);
		}
	}
	@Override
	public void onClick(View v) {
		if(v!=null){
			switch(v.getId()){
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.iv_title_right:
				Intent intent_cur_location = new Intent(this, CityListActivity.class);
				intent_cur_location.putExtra("type", CityListActivity.DEFAULT);
			    startActivityForResult(intent_cur_location, startCityListActivity);
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onCancel() {
		// The tauth IUiListener callbacks only print their name.
		System.out.println("onCancel");
	}

	@Override
	public void onComplete(Object response) {
		System.out.println("onComplete");
	}

	@Override
	public void onError(UiError error) {
		System.out.println("onError");
	}

	public class DataCenter{
		
		/**
		 * Null until initData creates it; each response appends rows without clearing earlier
		 * ones.
		 */
		private List<RouteUnit> routeUnitList;
		
		/**
		 * @return the routeUnitList
		 */
		public List<RouteUnit> getRouteUnitList() {
			return routeUnitList;
		}
		
		/**
		 * Returns distinct escaped localized names in first-seen order, so rows "Paris", "Paris",
		 * "Lyon" give [Paris, Lyon]; the indexOf check makes this quadratic in the row count.
		 */
		public ArrayList<String> getAllLocalizedName(){
			if(routeUnitList == null)
				return null;
			ArrayList<String> citys = new ArrayList<String>();
			for(int i = 0; i < routeUnitList.size(); i++){
				String localizedName = dealString(routeUnitList.get(i).getLocalizedName());
				if(citys.indexOf(localizedName) == -1)
					citys.add(localizedName);
			}
			return citys;
		}
		
		/**
		 * Same deduplication as getAllLocalizedName, applied to the escaped city field.
		 */
		public List<String> getAllCName() {
			if (routeUnitList == null)
				return null;
			List<String> citys = new ArrayList<String>();
			for (int i = 0; i < routeUnitList.size(); i++) {
				String city = dealString(routeUnitList.get(i).getCity());
				if (citys.indexOf(city) == -1)
					citys.add(city);
			}
			return citys;
		}
		
		/**
		 * Returns the day of the first row whose unescaped city equals cityName, or 0 when there
		 * is no list or no match; cityName must be non-null.
		 */
		public int getDayByCityName(String cityName){
			if(routeUnitList == null)
				return 0;
			for(int i = 0; i < routeUnitList.size(); i++){
				if(cityName.equals(routeUnitList.get(i).getCity()))
					return routeUnitList.get(i).getIntWhichDay();
			}
			return 0;
		}
		
		// Escapes single quotes; empty or null input yields "".
		public String dealString(String target){
			if(TextUtils.isEmpty(target)) return "";
			// "l'Est" becomes "l\'Est".
			return target.replace("'","\\'");
		}
	}
	
	@Override
	public void showToastView(boolean success, String toastText, int duration) {
		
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
		// Asks the newly selected page's fragment to load its data, using the page index as the
		// position in mFragments.
		mFragments.get(position).loadData();
	}
	
	private void getJsonParam(Bundle bundle) {
		// Each call replaces param; if a JSONException occurs, the fields put before it remain.
		param = new JSONObject();
		try {
			JSONArray destination = new JSONArray();
			List<String> dest =  bundle.getStringArrayList("destination");
			// The "destination" list must be non-null.
			for(int i=0;i<dest.size();i++){
				destination.put(dest.get(i));
			}
			param.put("destination", destination);
			// Both dates must be non-null strings, and every '/' in them becomes '-'.
			param.put("departureDate", bundle.getString("departureDate").replaceAll("/", "-"));
			param.put("returnDate", bundle.getString("returnDate").replaceAll("/", "-"));
			param.put("departureCity", bundle.getString("departureCity"));
			Log.i(TAG, param.toString());
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

}
