/*
 * Article search screen. Submitting a non-blank query from the keyboard loads fresh results
 * through HeadlineAdapter.getSearchData(input, true), and pulling up loads more for the last query
 * with false. Any text change hides the list until results come back. Tapping a row opens
 * WXEntryActivity with the article when that article has text. Separately, a one-shot location
 * request stores the latitude and longitude in SilkRoadApplication.mPhoneInfo.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshBase;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.ui.adapter.HeadlineAdapter;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.wxapi.WXEntryActivity;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class SearchActivity extends Activity {

	private PullToRefreshListView mListView;
	private EditText mSearchEdit;
	private HeadlineAdapter mAdapter;
	/**
	 * Last submitted query, kept for pull-up paging; it is null until the first search.
	 */
	private String mInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// loading动画
		View loadingView = findViewById(R.id.ll_waiting_layout);
		mSearchEdit = (EditText) findViewById(R.id.et_search);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_search);
		// The adapter receives the loading view and the list so it can control them while
		// fetching.
		mAdapter = new HeadlineAdapter(SearchActivity.this, loadingView, mListView);
		ListView actualListView = mListView.getRefreshableView();
		actualListView.setAdapter(mAdapter);
		actualListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {

				// 微信文章 显示
				Intent intent = new Intent(SearchActivity.this, WXEntryActivity.class);
				try {
					// The click position is shifted down by one before the adapter lookup; a
					// failed lookup or cast is caught and printed.
					Article article = (Article) mAdapter.getItem(position - 1);
					// Articles with empty text are ignored, so no screen opens for them.
					if (article != null && !Utils.isEmpty(article.getText())) {
						intent.putExtra("article", article);
						startActivity(intent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		mSearchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Hidden on any edit, so results from an older query are not shown beside new
				// input.
				mListView.setVisibility(View.GONE);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles the search action or an unspecified action. A null event (soft keyboard)
				// or only the key-down half of a hardware key counts, so one press does not search
				// twice.
				if ((actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_UNSPECIFIED)
						&& (event == null || event.getAction() == KeyEvent.ACTION_DOWN)) {
					String input = mSearchEdit.getText().toString().trim();
					// Blank input after trimming is ignored and leaves mInput unchanged.
					if (!TextUtils.isEmpty(input)) {
						mInput = input;
						mAdapter.getSearchData(input, true);
					}
				}
				// Returning false lets the default editor handling continue after the search.
				return false;
			}
		});

		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		
		// 只支持上拉加载更多
		mListView.setMode(PullToRefreshBase.Mode.PULL_UP_TO_REFRESH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh() {
				// Pull-down refresh is not offered by this mode; if it fires, it completes at
				// once.
				mListView.onRefreshComplete();
			}
			@Override
			public void onPullUpToRefresh() {
				// Pages with the stored query rather than the box contents, which may have been
				// edited since.
				mAdapter.getSearchData(mInput,false);	
			}
		});
		
		// Asks the "lbs" provider for updates at least 10000 ms and 100 m apart. Whichever
		// onLocationChanged runs first removes the listener, so at most one fix is used.
		LocationManagerProxy proxy = LocationManagerProxy.getInstance(this);
		// 参数依次为定位provider、最短时间间隔(毫秒)、距离间隔(米)、定位监听者
		proxy.requestLocationUpdates("lbs", 10000, 100,
				new AMapLocationListener() {
					@Override
					public void onStatusChanged(String provider,
							int status, Bundle extras) {
						Log.d("AMapLocationListener", "onStatusChanged:"
								+ provider);
						Log.d("AMapLocationListener", "onStatusChanged:"
								+ status);
						Log.d("AMapLocationListener", "onStatusChanged:"
								+ extras);
					}

					@Override
					public void onProviderEnabled(String provider) {
						Log.d("AMapLocationListener", "onProviderEnabled:"
								+ provider);
					}

					@Override
					public void onProviderDisabled(String provider) {
						Log.d("AMapLocationListener", "onProviderDisabled:"
								+ provider);
					}

					@Override
					public void onLocationChanged(Location location) {
						Log.d("AMapLocationListener", "onLocationChanged:"
								+ location);
						if (location != null) {
							// Coordinates are passed as strings made by concatenating the doubles
							// with an empty string.
							SilkRoadApplication.mPhoneInfo.updateLocationInfo(location.getLatitude() + "", location.getLongitude() + "");
						}
						// Updates stop after the first callback even when the location was null.
						proxy.removeUpdates(this);
					}

					@Override
					public void onLocationChanged(AMapLocation location) {
						Log.d("AMapLocationListener",
								"onLocationChanged AMapLocation:" + location);
						if (location != null) {
							SilkRoadApplication.mPhoneInfo.updateLocationInfo(location.getLatitude() + "", location.getLongitude() + "");
						}
						proxy.removeUpdates(this);
					}
				});

	}

}
