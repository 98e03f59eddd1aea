/*
 * Hosts a one-page ViewPager of trip notes under a title bar. initView wires the title, then
 * initViewPager builds a TripBlogFragment. Its arguments are interface type 1, the localized
 * "recommend" label and the destinations, dates and departure city read from TripInfoData at that
 * moment. A TripFragmentAdapter serves it from the support fragment manager. Lifecycle callbacks
 * log under the TimeAnalysic tag. The left title view closes the screen and the right one opens
 * SearchActivity. The IUiListener callbacks only print to standard output, and the toast callback
 * does nothing.
 */
package cn.talvizo.silkroad.ui.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.keytoplan.adapter.TripFragmentAdapter;
import cn.talvizo.silkroad.keytoplan.fragment.TripBaseFragment;
import cn.talvizo.silkroad.keytoplan.fragment.TripBlogFragment;
import cn.talvizo.silkroad.ui.fragment.FragmentHeadline;
import cn.talvizo.silkroad.util.TripInfoData;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

public class TripBlogActivity extends FragmentActivity implements View.OnClickListener, IUiListener, FragmentHeadline.ShowToastViewListener {
	private ViewPager mViewPager;
	private TripFragmentAdapter pagerAdapter;
	private TextView tvTitleText;
	private View mBackView;
	private ArrayList<TripBaseFragment> mFragments;
	public final String TAG = "TicketActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TimeAnalysic.TAG, "---->onCreate");
		// Window features must be requested before setContentView. Here the request comes even
		// before super.onCreate.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trip_blog);
		// initView and initViewPager both look up views in the layout, so they must follow
		// setContentView.
		initView();
		initViewPager();
		// While this screen is in front, the hardware volume keys change the music stream instead
		// of the ringer.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	/***
	 * 初始化标题和返回按钮
	 */
	public void initView() {
		tvTitleText = (TextView) findViewById(R.id.tv_title);
		mBackView = findViewById(R.id.iv_title_left);
		mBackView.setOnClickListener(this);
		tvTitleText.setText(getString(R.string.more_travel_notes));
	}

	/***
	 * 初始化分页
	 */
	public void initViewPager() {
		mViewPager = (ViewPager) findViewById(R.id.pager);
		// The list always holds exactly one fragment, so the pager has a single page.
		mFragments = new ArrayList<TripBaseFragment>();

		TripBlogFragment destination = new TripBlogFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("interfaceType", 1);
		// TripInfoData is read once, when the pager is built; later changes there do not reach
		// this fragment's arguments.
		bundle.putStringArrayList("destination", TripInfoData.getDestination());
		bundle.putString("departureDate", TripInfoData.getDepartureDate());
		bundle.putString("returnDate", TripInfoData.getReturnDate());
		bundle.putString("departureCity", TripInfoData.getDepartureCity());
		bundle.putString("name", getResources().getString(R.string.recommend));
		destination.setArguments(bundle);

		mFragments.add(destination);

		// The adapter gets the support FragmentManager because the pages are support-library
		// fragments.
		pagerAdapter = new TripFragmentAdapter(getSupportFragmentManager(),
				mFragments);
		mViewPager.setAdapter(pagerAdapter);
		// Position 0 is the only page.
		mViewPager.setCurrentItem(0);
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
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId()) {
			case R.id.iv_title_left:
				finish();
				break;
			// Opens the search screen on top of this one; this activity stays on the back stack.
			case R.id.iv_title_right:{
			Intent intent = new Intent(this, SearchActivity.class);
			startActivity(intent);}
				break;
			}
		}
	}



	/**
	 * The three IUiListener callbacks only print to standard output.
	 */
	@Override
	public void onCancel() {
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

	@Override
	public void showToastView(boolean status, String info, int relatedPosition) {

	}
}
