/*
 * Runs a flight ticket search form: the user picks departure and arrival cities through
 * CityListActivity and a date range through CalendarActivity, can swap the two cities, and then
 * opens TicketInfoActivity with the values shown. Both city pickers use one request code and the
 * DEFAULT type, so currentCity records which field a pending pick belongs to. onClick sets it
 * before launching, and onActivityResult reads it. Dates start as today and tomorrow, and the
 * search reads the texts on screen rather than any fields.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import cn.talvizo.silkroad.ui.activity.CalendarActivity;
import cn.talvizo.silkroad.ui.activity.TicketInfoActivity;
import cn.talvizo.silkroad.util.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TicketFragment extends TripBaseFragment implements View.OnClickListener{
	
	public final String TAG = "TicketFragment";
    private View mRootView;
    private String departureDate;
    private String returnDate;
	private TextView startCity;
	private TextView desCity;
	private TextView startTime;
	private TextView returnTime;
	private ImageView changeCity;
	private Button startPosition;
	private Button desPosition;
	private Button startTimeBtn;
	private Button endTimeBtn;
	private Button searchBtn; 
	private RelativeLayout currentPositionLayout;
	private RelativeLayout desPositionLayout;
	private RelativeLayout departureDateLayout;
	private RelativeLayout returnDateLayout;
	/**
	 * 101 and 102 route results in onActivityResult. START_CITY and DES_CITY are only labels
	 * compared with currentCity, which defaults to the departure field.
	 */
	private int startCityListActivity = 101; //选择城市的请求码！
    private int startCalendarActivity = 102;//选择日历的请求码
    private int START_CITY = 8;
    private int DES_CITY = 9;
    private int currentCity = START_CITY;
    
	public TicketFragment(){
		super();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    super.onCreateView(inflater, container, savedInstanceState);
        mRootView =  View.inflate(getActivity(), R.layout.fragment_flight_ticket, null);
        // Today and tomorrow in yyyy/MM/dd, the same pattern used for calendar results.
        departureDate = Utils.getCurrentDay(new SimpleDateFormat("yyyy/MM/dd"));
        returnDate =  Utils.getNextDay(new SimpleDateFormat("yyyy/MM/dd"));
        currentPositionLayout = (RelativeLayout)mRootView.findViewById(R.id.current_position_layout);
        desPositionLayout = (RelativeLayout)mRootView.findViewById(R.id.des_position_layout);
        departureDateLayout = (RelativeLayout)mRootView.findViewById(R.id.departure_date_layout);
	    returnDateLayout = (RelativeLayout)mRootView.findViewById(R.id.return_date_layout);
	    currentPositionLayout.setOnClickListener(this);
	    desPositionLayout.setOnClickListener(this);
	    departureDateLayout.setOnClickListener(this);
	    returnDateLayout.setOnClickListener(this);
	    
	    startCity = (TextView)mRootView.findViewById(R.id.current_position_ticket);
	    desCity = (TextView)mRootView.findViewById(R.id.des_position_ticket);
	    startTime = (TextView)mRootView.findViewById(R.id.start_time_ticket);
	    startTime.setText(departureDate);
        // Both the date text and its button open the calendar, so either can be tapped.
        startTime.setOnClickListener(this);
	    returnTime = (TextView)mRootView.findViewById(R.id.return_time_ticket);
	    returnTime.setText(returnDate);
	    returnTime.setOnClickListener(this);
	    
	    searchBtn = (Button)mRootView.findViewById(R.id.search_ticket_btn);
	    changeCity = (ImageView)mRootView.findViewById(R.id.change_city);
	    changeCity.setOnClickListener(this);
	    startPosition = (Button)mRootView.findViewById(R.id.start_choice_ticket);
	    startPosition.setOnClickListener(this);
	    desPosition = (Button)mRootView.findViewById(R.id.des_choice_ticket);
	    desPosition.setOnClickListener(this);
	    startTimeBtn = (Button)mRootView.findViewById(R.id.start_time_choice_ticket);
	    startTimeBtn.setOnClickListener(this);
	    endTimeBtn = (Button)mRootView.findViewById(R.id.return_time_choice_ticket);
	    endTimeBtn.setOnClickListener(this);
	    searchBtn.setOnClickListener(this);

        return mRootView;
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Required by TripBaseFragment. It is empty here, since the form needs no data loaded.
	 */
	@Override
	public void loadData() {

	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the DEFAULT result code is handled. The city goes to whichever field the last
		// picker click chose through currentCity.
		if (requestCode == startCityListActivity && data != null) {
			if(CityListActivity.DEFAULT == resultCode){
				if(currentCity == START_CITY){
					startCity.setText(data.getStringExtra("city"));
				}
				else {
					desCity.setText(data.getStringExtra("city"));
				}
			}
		}
		// Calendar results update only the two date texts. The departureDate and returnDate fields
		// keep their initial values, and the search reads the texts.
		if (requestCode == startCalendarActivity && data != null)
        {
            String startTime = new SimpleDateFormat("yyyy/MM/dd").format((Date) data.getBundleExtra("data").getSerializable("startDate"));
            String endTime = new SimpleDateFormat("yyyy/MM/dd").format((Date) data.getBundleExtra("data").getSerializable("endDate"));
            Log.i("TAG", startTime + endTime);
            this.startTime.setText(startTime);
            returnTime.setText(endTime);
        }
	}
	@Override
	public void onClick(View v) {
		// Guards against a null view before reading its id.
		if(v == null){
			return;
		}
		final int viewId = v.getId();
		switch (viewId) {
		// The four city cases differ only in the currentCity value they set before opening the
		// same picker.
		case R.id.current_position_layout:
			currentCity = START_CITY;
			Intent currentPositionIntent = new Intent(getActivity(), CityListActivity.class);
            currentPositionIntent.putExtra("type", CityListActivity.DEFAULT);
            startActivityForResult(currentPositionIntent, startCityListActivity);
			break;
		case R.id.start_choice_ticket:
			currentCity = START_CITY;
			Intent intent = new Intent(getActivity(), CityListActivity.class);
            intent.putExtra("type", CityListActivity.DEFAULT);
            startActivityForResult(intent, startCityListActivity);
			break;
		case R.id.des_position_layout:
			currentCity = DES_CITY;
			Intent desPositionIntent = new Intent(getActivity(), CityListActivity.class);
            desPositionIntent.putExtra("type", CityListActivity.DEFAULT);
            startActivityForResult(desPositionIntent, startCityListActivity);
			break;
		case R.id.des_choice_ticket:
			currentCity = DES_CITY;
			Intent desChoiceIntent = new Intent(getActivity(), CityListActivity.class);
            desChoiceIntent.putExtra("type", CityListActivity.DEFAULT);
            startActivityForResult(desChoiceIntent, startCityListActivity);
			break;
		// Swaps the two city texts through a temporary copy of the destination.
		case R.id.change_city:
			String city = desCity.getText().toString();
            desCity.setText(startCity.getText().toString());
            startCity.setText(city);
			break;
		case R.id.start_time_choice_ticket:
		case R.id.start_time_ticket:
		case R.id.return_time_choice_ticket:
		case R.id.return_time_ticket:
			 // Unlike the home screen, the calendar opens without the currently shown dates.
			 Intent intent_cal = new Intent(getActivity(), CalendarActivity.class);
             intent_cal.putExtra("returnDataReq", CalendarActivity.START_AND_END_DAY);
             startActivityForResult(intent_cal, startCalendarActivity);
			break;
        case R.id.search_ticket_btn:
            Intent searchIntent = new Intent(getActivity(), TicketInfoActivity.class);
            searchIntent.putExtra("single_or_return",2);
            // Every value is read from the on-screen text, so the search reflects the latest city
            // picks, swaps and calendar results.
            searchIntent.putExtra("departureCity", startCity.getText().toString());
            searchIntent.putExtra("arrivalCity", desCity.getText().toString());
            searchIntent.putExtra("departureDate", startTime.getText().toString());
            searchIntent.putExtra("arrivalDate", returnTime.getText().toString());
            startActivity(searchIntent);
            break;
		default:
			break;
		}
	}
	

}
