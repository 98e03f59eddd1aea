/*
 * Hotel search form: it shows a departure city and a stay date range, lets the user change them
 * through pickers, and passes them on to HotelInfoActivity. The city row and its button start
 * CityListActivity, and either day view starts CalendarActivity, each for a result.
 * onActivityResult tells the two answers apart by request code and writes them into the visible
 * text views. The search button then sends those view texts, not the date fields, as Intent
 * extras. The class also holds a HotelPriceGrabber and a list adapter, which uiHandler refreshes
 * on the main thread whenever onHotelInfoLoaded posts messages.
 */
package cn.talvizo.silkroad.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.ui.CityListActivity;
import cn.talvizo.silkroad.pricegrabber.HotelInfo;
import cn.talvizo.silkroad.pricegrabber.HotelInfoListener;
import cn.talvizo.silkroad.pricegrabber.HotelPriceGrabber;
import cn.talvizo.silkroad.ui.adapter.HotelListAdapter;
import cn.talvizo.silkroad.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class HotelActivity extends FragmentActivity implements
		TextWatcher, HotelInfoListener, View.OnClickListener {

	RelativeLayout desLayout;
	TextView departureCity;
	Button desButton;
	EditText keywordEdit;
	Button keyWordButton;
	TextView startDayEdit;
	TextView lastDayEdit;
	Button searchHotelBtn;

	ListView hotelList;
	private TextView tvTitleText;

	HotelPriceGrabber hotelPriceGrabber;

	/**
	 * Replaced, not appended to, by the grabber's list on every uiHandler message.
	 */
	private ArrayList<HotelInfo> hotelInfos = new ArrayList<HotelInfo>();
	private HotelListAdapter hotelListAdapter;

	/**
	 * Request codes, 101 and 102, checked in onActivityResult to tell the city picker's answer
	 * from the calendar's, so the two must stay distinct.
	 */
	private int startCityListActivity = 101;
	private int startCalendarActivity = 102;

	private String departureDate;

	private String returnDate;
	private View mBackView;
	private View mRootView;
	private View mLoadingView;

	/**
	 * Created with no Looper argument during construction, so it is bound to the thread that
	 * creates the activity, the main thread. Each message carries no data; the handler re-reads
	 * the grabber's whole current list, so extra messages only repeat the same refresh.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			hotelInfos = hotelPriceGrabber.getHotelInfoArrayList();
			hotelListAdapter.setHotelInfos(hotelInfos);
			hotelListAdapter.notifyDataSetInvalidated();
			FragmentManager fragmentManager = getSupportFragmentManager();
			fragmentManager.beginTransaction();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_hotel);

		tvTitleText = (TextView) findViewById(R.id.tv_title);

		desLayout = (RelativeLayout) findViewById(R.id.des_position_layout);
		departureCity = (TextView) findViewById(R.id.current_position_hotel);

		startDayEdit = (TextView) findViewById(R.id.start_day_hotel);
		// The yyyy/MM/dd pattern must match the one HotelInfoActivity uses to parse the dates
		// back, or its parse fails.
		departureDate = Utils.getCurrentDay(new SimpleDateFormat("yyyy/MM/dd"));
		returnDate = Utils.getNextDay(new SimpleDateFormat("yyyy/MM/dd"));
		startDayEdit.setText(departureDate);
		startDayEdit.setOnClickListener(this);

		lastDayEdit = (TextView) findViewById(R.id.last_day_hotel);
		lastDayEdit.setOnClickListener(this);
		lastDayEdit.setText(returnDate);

		searchHotelBtn = (Button) findViewById(R.id.search_hotel_btn);
		hotelList = (ListView) findViewById(R.id.list_hotel);
		tvTitleText.setText(getString(R.string.search_for_hotel));
		hotelPriceGrabber = new HotelPriceGrabber(this);
		hotelListAdapter = new HotelListAdapter(this, mLoadingView);
		hotelList.setAdapter(hotelListAdapter);

		// The layout and desButton start the same picker, so tapping either has the same effect.
		desLayout.setOnClickListener(this);
		desButton = (Button) findViewById(R.id.start_choice_hotel);
		desButton.setOnClickListener(this);

		keywordEdit = (EditText) findViewById(R.id.keyword_text);
		keywordEdit.addTextChangedListener(this);
		keyWordButton = (Button) findViewById(R.id.start_time_choice_ticket);
		
		searchHotelBtn.setOnClickListener(this);
		mBackView = findViewById(R.id.iv_title_left);
		mBackView.setOnClickListener(this);
	}

	@Override
	public void onHotelInfoLoaded(ArrayList<HotelInfo> hotelInfos) {
		// Sends one empty message per loaded item, and the loop never uses i, so three hotels mean
		// three identical refreshes and an empty list means none.
		for (int i = 0; i < hotelInfos.size(); i++) {
			Message message = new Message();
			uiHandler.sendMessage(message);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// data is null when the picker closes without a result, so that case changes nothing. The
		// city is applied only when resultCode equals CUR_LOCATION, the same value sent as the
		// "type" extra.
		if (requestCode == startCityListActivity && data != null) {
			if (CityListActivity.CUR_LOCATION == resultCode) {
				departureCity.setText(data.getStringExtra("city"));
			}
		}
		// The calendar returns both dates in a Bundle named "data". They are formatted with the
		// shared pattern so the search Intent carries strings HotelInfoActivity can parse; the
		// departureDate and returnDate fields keep their first values.
		if (requestCode == startCalendarActivity && data != null) {
			String begin = new SimpleDateFormat("yyyy/MM/dd").format((Date) data
					.getBundleExtra("data").getSerializable("startDate"));
			String end = new SimpleDateFormat("yyyy/MM/dd").format((Date) data
					.getBundleExtra("data").getSerializable("endDate"));
			Log.i("TAG", begin + end);
			startDayEdit.setText(begin);
			lastDayEdit.setText(end);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		Intent intent;
		switch (v.getId()) {
		case R.id.iv_title_left:
			finish();
			break;
		case R.id.des_position_layout:
			intent = new Intent(this, CityListActivity.class);
			intent.putExtra("type", CityListActivity.CUR_LOCATION);
			startActivityForResult(intent, startCityListActivity);
			break;
		case R.id.start_choice_hotel:
			intent = new Intent(this, CityListActivity.class);
			intent.putExtra("type", CityListActivity.CUR_LOCATION);
			startActivityForResult(intent, startCityListActivity);
			break;
		// Both day views open the same calendar, which returns start and end together.
		case R.id.last_day_hotel:
			intent = new Intent(this, CalendarActivity.class);
			startActivityForResult(intent, startCalendarActivity);
			break;
		case R.id.start_day_hotel:
			intent = new Intent(this, CalendarActivity.class);
			startActivityForResult(intent, startCalendarActivity);
			break;
		case R.id.search_hotel_btn:
			intent = new Intent(this, HotelInfoActivity.class);
			// Reads the texts currently shown, so the latest picker results are what gets
			// searched.
			intent.putExtra("departureDate", startDayEdit.getText().toString());
			intent.putExtra("returnDate", lastDayEdit.getText().toString());
			intent.putExtra("departureCity", departureCity.getText().toString());
			startActivity(intent);
			break;
		}
	}

}
