/*
 * Hotel price search screen: the user types a city and a start and end date as yyyy-MM-dd, and the
 * button copies them into a HotelPriceGrabber and starts it. The grabber calls back
 * onHotelInfoLoaded, which only posts messages to uiHandler. The handler then reads the grabber's
 * own result list into the list adapter. The grabber, adapter and handler are shared by the click
 * handler and the callback, and onCreateView sets the grabber and adapter up again each time it
 * runs.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.pricegrabber.HotelInfo;
import cn.talvizo.silkroad.pricegrabber.HotelInfoListener;
import cn.talvizo.silkroad.pricegrabber.HotelPriceGrabber;
import cn.talvizo.silkroad.ui.adapter.HotelListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HotelFragment extends Fragment implements HotelInfoListener {

    /**
     * Created anew in each onCreateView; the click handler writes its city and dates and uiHandler
     * reads its results, so both work on the same instance.
     */
    HotelPriceGrabber hotelPriceGrabber;
    TextView departureCity;
    TextView startDayEdit;
    TextView lastDayEdit;

    Button searchHotelBtn;

    ListView hotelList;
    private HotelListAdapter hotelListAdapter;

    /**
     * Replaced, not filled, by each uiHandler message with whatever list the grabber holds at that
     * moment.
     */
    private ArrayList<HotelInfo> hotelInfos = new ArrayList<HotelInfo>()
            ;

    private View mLoadingView;
    private View mRootView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = View.inflate(getActivity(), R.layout.fragment_hotel, null);
        mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);

        departureCity = (TextView)mRootView.findViewById(R.id.current_position_hotel);
        startDayEdit = (TextView)mRootView.findViewById(R.id.start_day_hotel);
        lastDayEdit = (TextView)mRootView.findViewById(R.id.last_day_hotel);

        searchHotelBtn = (Button)mRootView.findViewById(R.id.search_hotel_btn);

        hotelList = (ListView)mRootView.findViewById(R.id.list_hotel);
        // The loading view is handed to the adapter; this fragment never shows or hides it itself.
        hotelListAdapter = new HotelListAdapter(getActivity(), mLoadingView);
        hotelList.setAdapter(hotelListAdapter);

        hotelPriceGrabber = new HotelPriceGrabber(getActivity());
        // Set before any click can start a search, so a finished search always has this fragment
        // to report to.
        hotelPriceGrabber.listener = this;

        searchHotelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hotelPriceGrabber.city = departureCity.getText().toString();

                String start = startDayEdit.getText().toString();
                // SimpleDateFormat is lenient by default, so a day past the month's end rolls into
                // the next month, while slashes in place of dashes throw and end the click.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                Date date1 = null;
                try {
                    date1 = sdf.parse(start);
                } catch (ParseException e) {
                    // An empty or malformed date starts no search.
                    e.printStackTrace();
                    return;
                }
                Calendar dd = Calendar.getInstance();
                dd.setTime(date1);
                hotelPriceGrabber.departureDate = dd;

                String last = lastDayEdit.getText().toString();
                SimpleDateFormat ldf = new SimpleDateFormat("yyyy-MM-dd");
                Date date2 = null;
                try {
                    date2 = ldf.parse(last);
                } catch (ParseException e) {
                    e.printStackTrace();
                    // departureDate was already assigned above, so a bad end date leaves the new
                    // start date in the grabber but starts no search.
                    return;
                }
                Calendar dr = Calendar.getInstance();
                dr.setTime(date2);
                hotelPriceGrabber.returnDate = dr;

                // Reached only after the city and both dates have been assigned in this same
                // click.
                hotelPriceGrabber.startGrabPrice();

            }
        });

        return mRootView;
    }

    @Override
    public void onHotelInfoLoaded(ArrayList<HotelInfo> hotelInfoArrayList) {

        // Posts one message per loaded hotel, and every message reloads the whole list; an empty
        // result posts one too, so the list does not keep the previous search's hotels.
        for(int i = 0 ; i < Math.max(1, hotelInfoArrayList.size()); i++){
            Message message = new Message();

            uiHandler.sendMessage(message);
        }
    }

    /**
     * Built with the no-argument constructor, so messages are handled on the Looper of the thread
     * that creates the fragment, while the grabber callback may arrive on any thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            hotelInfos = hotelPriceGrabber.getHotelInfoArrayList();
            hotelListAdapter.setHotelInfos(hotelInfos);
            // Each message repeats this with the whole current list, so a result of n hotels
            // refreshes the same list n times.
            hotelListAdapter.notifyDataSetInvalidated();

        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

}
