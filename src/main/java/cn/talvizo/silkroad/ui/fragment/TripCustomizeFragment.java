/*
 * Shows the trip schedule form: two editable city fields, start and last day labels, and a
 * customize button. The view is inflated without a parent and the fields are only looked up here.
 * The button gets a click listener whose body is empty, so a click causes no action.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

public class TripCustomizeFragment extends Fragment{

	private View mRootView;
	EditText departureCity;
	EditText desCity;
	TextView startDayEdit;
	TextView lastDayEdit;
	Button customizeTrip;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	// Inflated with no parent; the fragment framework attaches the returned root view.
    	mRootView = View.inflate(getActivity(), R.layout.fragment_trip_schedule, null);
    	departureCity = (EditText)mRootView.findViewById(R.id.current_position_schedule);
    	desCity = (EditText)mRootView.findViewById(R.id.des_position_schedule);
    	
    	startDayEdit    = (TextView)mRootView.findViewById(R.id.start_day_schedule);
    	lastDayEdit     = (TextView)mRootView.findViewById(R.id.last_day_schedule);
    	
    	customizeTrip   = (Button)mRootView.findViewById(R.id.rightoff_to_customize);
    	// The listener is attached now so the button responds to touch, but its body does nothing
    	// yet.
    	customizeTrip.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
			}
			
		});
    	
    	
        return mRootView;
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
