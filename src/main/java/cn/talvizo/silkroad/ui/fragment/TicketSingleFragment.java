/*
 * Lets the user pick a departure city, a destination city and a departure date for a one-way
 * flight, then starts a price grab and opens the results screen. City and date pickers are
 * separate activities started for a result. onActivityResult writes the returned city or date into
 * the matching TextView. On search, those TextViews are the only source: their text is copied into
 * the AirTicketGrabber fields and into the TicketInfoActivity extras. Grabbed prices come back
 * through onPriceLoaded, which passes them on to uiHandler.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.fragment.TripBaseFragment;
import cn.talvizo.silkroad.keytoplan.ui.CityListActivity;
import cn.talvizo.silkroad.pricegrabber.AirPriceGrabberListener;
import cn.talvizo.silkroad.pricegrabber.AirTicketGrabber;
import cn.talvizo.silkroad.pricegrabber.AirTicketInfo;
import cn.talvizo.silkroad.ui.activity.CalendarActivity;
import cn.talvizo.silkroad.ui.activity.TicketInfoActivity;
import cn.talvizo.silkroad.util.TicketInfoListener;
import cn.talvizo.silkroad.util.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TicketSingleFragment extends TripBaseFragment implements AirPriceGrabberListener, View.OnClickListener{

	private View mRootView;
	public final String TAG = "TicketFragment";
	private RelativeLayout currentPositionLayout;
	private RelativeLayout desPositionLayout;
	/**
	 * Request codes for startActivityForResult; onActivityResult uses them to tell a city-list
	 * result from a calendar result.
	 */
	private int startCityListActivity = 101;
	private int startCalendarActivity = 102;
	private ImageView changeCity;
	private TextView startCity;
	private TextView desCity;
	private TextView startTime;
	private Button startPosition;
	private Button desPosition;
	private Button startTimeBtn;
	private Button searchBtn;
	
	/**
	 * currentCity is set to one of these flags before the city list opens, so the single shared
	 * request code can still route the chosen city to the start or the destination TextView.
	 */
	private int START_CITY = 8;
	private int DES_CITY = 9;
	private int currentCity = START_CITY;
	private int START_DATE = 10;
	private int RETURN_DATE = 11;
	private int currentDate = START_DATE;
	
	private String departureDate;
	
	/** 机票价格获取类 */
	AirTicketGrabber airTicketGrabber;
	/** 机票信息更新接口 */
	private TicketInfoListener ticketInfoListener;
	
	/**
	 * Created when the fragment is constructed, so messages are handled on that thread's looper;
	 * handleMessage only defers to the base class.
	 */
	Handler uiHandler = new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		};
	};


	@Override
	public void loadData() {
		
	}
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	// Inflated with no parent; the fragment framework attaches the returned root view itself.
    	mRootView = View.inflate(getActivity(), R.layout.fragment_single_flight_ticket, null);
    	currentPositionLayout  = (RelativeLayout)mRootView.findViewById(R.id.current_position_layout);
    	currentPositionLayout.setOnClickListener(this);
    	desPositionLayout = (RelativeLayout)mRootView.findViewById(R.id.des_position_layout);
    	desPositionLayout.setOnClickListener(this);
    	
    	startCity = (TextView)mRootView.findViewById(R.id.current_position_ticket);
    	desCity  = (TextView)mRootView.findViewById(R.id.des_position_ticket);
    	
    	startTime = (TextView)mRootView.findViewById(R.id.start_time_ticket);
    	// Defaults the departure date to today in yyyy/MM/dd, the same pattern the search button
    	// later parses back from startTime.
    	departureDate = Utils.getCurrentDay(new SimpleDateFormat("yyyy/MM/dd"));
    	startTime.setText(departureDate);
    	startTime.setOnClickListener(this);
    	searchBtn = (Button)mRootView.findViewById(R.id.search_ticket_btn);
    	changeCity = (ImageView)mRootView.findViewById(R.id.change_city);
    	changeCity.setOnClickListener(this);
    	
    	// One grabber per created view; every search reuses it, overwriting its cities, date and
    	// listener before each start.
    	airTicketGrabber = new AirTicketGrabber(getActivity());
    	
    	startPosition = (Button)mRootView.findViewById(R.id.start_choice_ticket);
    	startPosition.setOnClickListener(this);
    	desPosition = (Button)mRootView.findViewById(R.id.des_choice_ticket);
    	desPosition.setOnClickListener(this);
    	startTimeBtn = (Button)mRootView.findViewById(R.id.start_time_choice_ticket);
    	startTimeBtn.setOnClickListener(this);
    	
    	searchBtn.setOnClickListener(this);
        return mRootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
	public void onPriceLoaded(AirTicketInfo airTicketInfo) {
    	// Wraps the grabbed price info in a Message so it is handled through uiHandler's looper
    	// rather than on the caller's thread.
    	Message message = new Message();
		message.obj = airTicketInfo;
		uiHandler.sendMessage(message);
	}


    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The city is applied only when the list returns CityListActivity.DEFAULT; any other
		// result code, or a null intent such as a back press, leaves both city fields unchanged.
		if(requestCode == startCityListActivity && data != null){
			if(CityListActivity.DEFAULT == resultCode){
				if(currentCity == START_CITY){
					startCity.setText(data.getStringExtra("city"));
				}else{
					desCity.setText(data.getStringExtra("city"));
				}
			}
		}
		// The calendar returns a Bundle under "data" holding a Date under "startDate"; it is shown
		// in yyyy/MM/dd so the search parse reads the same format.
		if(requestCode == startCalendarActivity && data != null){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			Bundle bundle = data.getBundleExtra("data");
			
			String begin = sdf.format(((Date) bundle.getSerializable("startDate")));
			Log.i("TAG", begin);
			startTime.setText(begin);
		}
	}

    
	@Override
	public void onClick(View v) {
		if (v != null) {
			switch (v.getId())
			{
			// The four city cases differ only in the currentCity flag; the buttons and the
			// surrounding layouts each open the same city list with the same request code.
			case R.id.start_choice_ticket:
			{
				currentCity = START_CITY;
				Intent intent = new Intent(getActivity(), CityListActivity.class);
				intent.putExtra("type", CityListActivity.DEFAULT);
				startActivityForResult(intent,startCityListActivity);
				break;
			}
			case R.id.des_choice_ticket:
			{
				currentCity = DES_CITY;
				Intent intent = new Intent(getActivity(), CityListActivity.class);
				intent.putExtra("type", CityListActivity.DEFAULT);
				startActivityForResult(intent, startCityListActivity);
				break;
			}
			case R.id.current_position_layout:{
				currentCity = START_CITY;
				Intent intent = new Intent(getActivity(), CityListActivity.class);
				intent.putExtra("type", CityListActivity.DEFAULT);
				startActivityForResult(intent, startCityListActivity);
				break;
			}
			case  R.id.des_position_layout:{
				currentCity = DES_CITY;
				Intent intent = new Intent(getActivity(), CityListActivity.class);
				intent.putExtra("type", CityListActivity.DEFAULT);
				startActivityForResult(intent, startCityListActivity);
				break;
				}
			case R.id.return_time_choice_ticket:
			{
				
				currentDate = RETURN_DATE;
				Intent intent = new Intent(getActivity(),CalendarActivity.class);
				startActivityForResult(intent,startCalendarActivity);
				break;
			}
			// Both the date text and its button open the calendar asking for a start day only, and
			// the result lands in startTime.
			case R.id.start_time_ticket:
			case R.id.start_time_choice_ticket:{
				
				Intent intent_cal = new Intent(getActivity(),CalendarActivity.class);
				intent_cal.putExtra("returnDataReq", CalendarActivity.ONLY_START_DAY);
				startActivityForResult(intent_cal,startCalendarActivity);
				
				break;
			}
			// Swaps the displayed start and destination cities by text; nothing else holds the
			// cities, so the swap is all the state change needed.
			case R.id.change_city:{
				String city = desCity.getText().toString();
				desCity.setText(startCity.getText().toString());
				startCity.setText(city);
				break;
			}
				
			// The search reads every value back from the on-screen TextViews: the cities as typed
			// in, and the date by parsing startTime with the yyyy/MM/dd pattern into a Calendar.
			case R.id.search_ticket_btn:{
				airTicketGrabber.fromCity = startCity.getText().toString();
				airTicketGrabber.toCity = desCity.getText().toString();
				
				String start = startTime.getText().toString();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
				Date date1 = null;
				try {
					date1 = sdf.parse(start);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				Calendar dd = Calendar.getInstance();
				dd.setTime(date1);
				airTicketGrabber.departureDate = dd;
				// The listener is set before startGrabPrice so results reach onPriceLoaded.
				airTicketGrabber.listener = this;
				
				airTicketGrabber.startGrabPrice();
				
				// The results screen opens right after the grab starts, without waiting for a
				// price; single_or_return 1 marks a one-way search, and the date is passed as the
				// displayed yyyy/MM/dd string.
				Intent searchIntent = new Intent(getActivity(), TicketInfoActivity.class);
				searchIntent.putExtra("single_or_return", 1);
				searchIntent.putExtra("departureCity",startCity.getText().toString());
				searchIntent.putExtra("arrivalCity",desCity.getText().toString());
				searchIntent.putExtra("departureDate", startTime.getText().toString());
				startActivity(searchIntent);
				
				break;
			}
			default:
				break;
			}
		}
	}
}
