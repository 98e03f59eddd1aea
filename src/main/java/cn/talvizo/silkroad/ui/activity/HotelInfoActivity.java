/*
 * Hotel result list: reads the city and the two yyyy/MM/dd date strings sent by HotelActivity,
 * turns the dates into Calendars and sets them, the city and itself as listener on a
 * HotelPriceGrabber before calling startGrabPrice. The grabber reports back through
 * onHotelInfoLoaded, which posts messages to uiHandler. There, on the main thread, the loading
 * view is hidden and the adapter is given the grabber's current list. The grabber's fields have to
 * be set before startGrabPrice for the search to use them.
 */
package cn.talvizo.silkroad.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.ui.CityListActivity;
import cn.talvizo.silkroad.pricegrabber.HotelInfo;
import cn.talvizo.silkroad.pricegrabber.HotelInfoListener;
import cn.talvizo.silkroad.pricegrabber.HotelPriceGrabber;
import cn.talvizo.silkroad.ui.adapter.HotelListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HotelInfoActivity extends FragmentActivity 
implements HotelInfoListener, View.OnClickListener {

	private TextView tvTitleText;

	HotelPriceGrabber hotelPriceGrabber;

	private ArrayList<HotelInfo> hotelInfos = new ArrayList<HotelInfo>();
	private HotelListAdapter hotelListAdapter;

	private int startCityListActivity = 101;
	private int startCalendarActivity = 102;

	ListView hotelList;

	private View mBackView;
	private View mLoadingView;

	/**
	 * Runs on the main thread; every message hides the loading view and reloads the full list from
	 * the grabber, so the message contents are never read.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			mLoadingView.setVisibility(View.GONE);
			hotelInfos = hotelPriceGrabber.getHotelInfoArrayList();
			hotelListAdapter.setHotelInfos(hotelInfos);
			hotelListAdapter.notifyDataSetInvalidated();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_hotel_list_search);

		mLoadingView = findViewById(R.id.ll_waiting_layout);
		tvTitleText = (TextView) findViewById(R.id.tv_title);

		tvTitleText.setText(getString(R.string.search_for_hotel));
		hotelList = (ListView) findViewById(R.id.list_hotel);
		hotelPriceGrabber = new HotelPriceGrabber(this);
		// Set before startGrabPrice so results are delivered to onHotelInfoLoaded.
		hotelPriceGrabber.listener = this;
		//set city
		hotelPriceGrabber.city = this.getIntent().getStringExtra("departureCity");
		//set departure time.
		String start = this.getIntent().getStringExtra("departureDate");
		// Same pattern HotelActivity formats with; a string that does not match leaves date1 null
		// after the stack trace is printed.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		Date date1 = null;
		try {
			date1 = sdf.parse(start);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// getInstance uses the default time zone; setTime moves it to the parsed day at midnight.
		Calendar departureCalendar = Calendar.getInstance();
		departureCalendar.setTime(date1);
		
		hotelPriceGrabber.departureDate = departureCalendar;

		String end = this.getIntent().getStringExtra("returnDate");
		SimpleDateFormat ldf = new SimpleDateFormat("yyyy/MM/dd");
		Date date2 = null;
		try {
			date2 = ldf.parse(end);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar returnCalendar = Calendar.getInstance();
		returnCalendar.setTime(date2);
		hotelPriceGrabber.returnDate = returnCalendar;
		
		// Called only after the city, both dates and the listener are in place.
		hotelPriceGrabber.startGrabPrice();
		
		hotelInfos = hotelPriceGrabber.getHotelInfoArrayList();
		// The adapter is not given hotelInfos here; data reaches it through uiHandler once results
		// load.
		hotelListAdapter = new HotelListAdapter(this, mLoadingView);
		hotelList.setAdapter(hotelListAdapter);		
		
		mBackView = findViewById(R.id.iv_title_left);
		mBackView.setOnClickListener(this);
	}

	@Override
	public void onHotelInfoLoaded(ArrayList<HotelInfo> hotelInfos) {
		// One refresh per item, as in HotelActivity, and one for an empty result, so that the
		// loading view is hidden then too.
		for (int i = 0; i < Math.max(1, hotelInfos.size()); i++) {
			Message message = new Message();
			uiHandler.sendMessage(message);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == startCityListActivity && data != null) {
			if (CityListActivity.CUR_LOCATION == resultCode) {
			}
		}
		// The returned dates are only formatted and logged; the grabber keeps the dates it was
		// started with.
		if (requestCode == startCalendarActivity && data != null) {
			String begin = new SimpleDateFormat("yyyy/MM/dd").format((Date) data
					.getBundleExtra("data").getSerializable("startDate"));
			String end = new SimpleDateFormat("yyyy/MM/dd").format((Date) data
					.getBundleExtra("data").getSerializable("endDate"));
			Log.i("TAG", begin + end);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		// Only the back arrow is handled; other ids fall through without action.
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		}
	}

}
