/*
 * Presents information about one city as seven swipeable tabs under a sliding tab strip, with the
 * city name from the intent as the title. initViewPager builds the fragments and gives each an
 * argument bundle holding a tab name plus either an interface type or trip details. It passes them
 * to the pager adapter in display order. The search icon opens CityListActivity for a result, and
 * a chosen city is shown by starting a fresh TravelInfoActivity for it.
 */
package cn.talvizo.silkroad.keytoplan.ui;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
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
import cn.talvizo.silkroad.keytoplan.fragment.TripHotelFragment;
import cn.talvizo.silkroad.ui.fragment.FragmentHeadline;
import cn.talvizo.silkroad.util.TripInfoData;
import cn.talvizo.silkroad.widget.SlidingTabLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class TravelInfoActivity extends FragmentActivity implements
		View.OnClickListener, IUiListener, FragmentHeadline.ShowToastViewListener {
	/**
	 * Codes passed to fragments under "interfaceType"; of these four, only CITYINFO and CITYBLOG
	 * are used in this class.
	 */
	private static int BLOG = 0;
	private static int MOREBLOG = 1;
	private static int CITYINFO = 2;
	private static int CITYBLOG = 3;	// 非攻略旅行博客
	/**
	 * Request codes for startActivityForResult; only startCityListActivity is used, both when
	 * launching and in onActivityResult.
	 */
	private int startCityListActivity = 101;
	private int startCalendarActivity = 102;

	private View mBackView;
	private ImageView mImageSearchIcon;
	private ViewPager mViewPager;

	private TripFragmentAdapter pagerAdapter;
	private ArrayList<TripBaseFragment> mFragments;
	private SlidingTabLayout slidingTabs;
	private View rlSliding;
	private TextView tvTitleText;

	@Override
	protected void onCreate(Bundle arg0) {
		Log.i(TimeAnalysic.TAG, "---->onCreate");
		// Window features must be requested before the content view is set, so this call comes
		// before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(arg0);
		setContentView(R.layout.activity_news);
		initView();
		initViewPager();
		// While this activity is in front, the hardware volume keys adjust the music stream.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void initView() {
		tvTitleText = (TextView) findViewById(R.id.tv_title);
		mBackView = findViewById(R.id.iv_title_left);
		mImageSearchIcon = (ImageView) findViewById(R.id.iv_title_right);
		mImageSearchIcon.setVisibility(View.VISIBLE);
		mBackView.setOnClickListener(this);
		mImageSearchIcon.setOnClickListener(this);
		mImageSearchIcon.setBackgroundResource(R.drawable.icon_search);
	}

	public void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mFragments = new ArrayList<TripBaseFragment>();

		// 附近可浏览的景点
		TripBaseFragment spotFragment = new TripBlogFragment();
		Bundle spotBundle = new Bundle();
		spotBundle.putInt("interfaceType", CITYINFO);
		spotBundle.putString("name", getResources()
				.getString(R.string.nearby_visit));
		spotFragment.setArguments(spotBundle);

		// 附近商家
		TripBaseFragment shopFragment = new TripBlogFragment();
		Bundle shopBundle = new Bundle();
		shopBundle.putInt("interfaceType", CITYINFO);
		shopBundle.putString("name", getString(R.string.nearby_shop));
		shopFragment.setArguments(shopBundle);

		// 旅行日记
		TripBaseFragment blogFragment = new TripBlogFragment();
		Bundle blogBundle = new Bundle();
		// The blog tab uses the caller's "param" bundle, so it receives the caller's extras plus
		// interfaceType and name; the launching intent must carry this bundle.
		blogBundle = getIntent().getBundleExtra("param");
		blogBundle.putInt("interfaceType", CITYBLOG);
		blogBundle.putString("name", getResources().getString(R.string.travel_blog));
		blogFragment.setArguments(blogBundle);

		// 美食
		TripBaseFragment foodFragment = new TripBlogFragment();
		Bundle foodBundle = new Bundle();
		foodBundle.putInt("interfaceType", CITYINFO);
		foodBundle.putString("name",
				getResources().getString(R.string.nearby_food));
		foodFragment.setArguments(foodBundle);

		// 娱乐
		TripBaseFragment joyFragment = new TripBlogFragment();
		Bundle joyBundle = new Bundle();
		joyBundle.putInt("interfaceType", CITYINFO);
		joyBundle.putString("name",
				getResources().getString(R.string.nearby_entertainment));
		joyFragment.setArguments(joyBundle);

		// 文化
		TripBaseFragment cultureFragment = new TripBlogFragment();
		Bundle cultureBundle = new Bundle();
		cultureBundle.putInt("interfaceType", CITYINFO);
		cultureBundle.putString("name",
				getResources().getString(R.string.nearby_culture));
		cultureFragment.setArguments(cultureBundle);

		TripBaseFragment hotelFragment = new TripHotelFragment();
		Bundle hotelBundle = new Bundle();
		// The hotel tab gets trip details from TripInfoData instead of an interface type.
		hotelBundle.putStringArrayList("destination", TripInfoData.getDestination());
		hotelBundle.putString("departureDate", TripInfoData.getDepartureDate());
		hotelBundle.putString("returnDate", TripInfoData.getReturnDate());
		hotelBundle.putString("departureCity", TripInfoData.getDepartureCity());
		hotelBundle.putString("name",
				getResources().getString(R.string.fragment_btn_hotel));
		hotelFragment.setArguments(hotelBundle);
		// Display order is travel blog, nearby spots, food, shops, entertainment, culture, hotel,
		// which differs from the order in which the fragments are built.
		mFragments.add(blogFragment);
		mFragments.add(spotFragment);
		mFragments.add(foodFragment);
		mFragments.add(shopFragment);
		mFragments.add(joyFragment);
		mFragments.add(cultureFragment);
		mFragments.add(hotelFragment);

		pagerAdapter = new TripFragmentAdapter(getSupportFragmentManager(),
				mFragments);
		mViewPager.setAdapter(pagerAdapter);
		mViewPager.setCurrentItem(0);
		// With a limit of 3, up to three pages on each side of the current one stay alive, so
		// swiping within that range does not rebuild them.
		mViewPager.setOffscreenPageLimit(3);

		rlSliding = findViewById(R.id.rlSliding);
		slidingTabs = (SlidingTabLayout) rlSliding
				.findViewById(R.id.sliding_tabs);
		slidingTabs
				.setSelectedIndicatorColors(getResources().getColor(R.color.fosdem_purple));
		slidingTabs.setViewPager(mViewPager, 2, 1);
        tvTitleText.setText(getIntent().getStringExtra("cityName"));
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
		// Only city-list results are handled; a missing intent, or a CUR_LOCATION or DEST result
		// code, leaves this screen unchanged.
		if (requestCode == startCityListActivity) {
			if (data == null) {
				return;
			}
			if (CityListActivity.CUR_LOCATION == resultCode || CityListActivity.DEST == resultCode) {
				return;
			}
			Bundle bundle = new Bundle();
			// The chosen city opens as a new instance on top of this one rather than reloading it.
			// The country is always empty and the "param" bundle is empty, which still supplies
			// the bundle initViewPager reads.
			Intent intent = new Intent(TravelInfoActivity.this, TravelInfoActivity.class);
			String cityName = data.getStringExtra("city");
			String countryName = "";
			intent.putExtra("cityName", cityName);
			intent.putExtra("coutryName", countryName);
			intent.putExtra("param", bundle);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			case R.id.iv_title_right:
				// 跳转到城市列表
				Intent intent_cur_location = new Intent(
						TravelInfoActivity.this, CityListActivity.class);
				// Opens the list in its DEFAULT mode; the reply arrives in onActivityResult under
				// request code startCityListActivity.
				intent_cur_location.putExtra("type",
						CityListActivity.DEFAULT);
				startActivityForResult(intent_cur_location,
						startCityListActivity);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void showToastView(boolean result, String text, int type) {
	}

	@Override
	public void onCancel() {
		// The three IUiListener callbacks only write their own name to standard output.
		System.out.println("onCancel");		
	}

	@Override
	public void onComplete(Object arg0) {
		System.out.println("onComplete");		
	}

	@Override
	public void onError(UiError arg0) {
		System.out.println("onError");		
	}

}
