/*
 * Shows a list of hotels for the trip's destination. onCreateView builds the list with a
 * HotelListAdapter that also gets the loading view, gives a HotelPriceGrabber the destination city
 * from the host activity's intent and the dates from the arguments, and starts the search at once.
 * The grabber calls onHotelInfoLoaded, which only posts messages to uiHandler; each handled
 * message hides the loading view and reloads the adapter from the grabber's own list.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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

public class TripHotelFragment extends TripBaseFragment implements HotelInfoListener {
    private View mRootView;
    /**
     * Loading view
     */
    private View mLoadingView;
    ListView hotelList;
    /**
     * Replaced by the grabber's list on each handled message, so it holds whatever the grabber
     * returned last.
     */
    private ArrayList<HotelInfo> hotelInfos = new ArrayList<HotelInfo>();
    private HotelListAdapter hotelListAdapter;
    private HotelPriceGrabber hotelPriceGrabber;

    public TripHotelFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mRootView = View.inflate(getActivity(), R.layout.fragment_hotel_list, null);
        mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);
        hotelList = (ListView) mRootView.findViewById(R.id.list_hotel);
        // The adapter gets the loading view as well as the list.
        hotelListAdapter = new HotelListAdapter(getActivity(), mLoadingView);
        hotelList.setAdapter(hotelListAdapter);

        hotelPriceGrabber = new HotelPriceGrabber(getActivity());
        getArguments().getStringArrayList("destination");
        String departureDate = getArguments().getString("departureDate");
        String returnDate = getArguments().getString("returnDate");
        getArguments().getString("departureCity");
        // The hotel city comes from the host activity's intent extra "cityName", not from the
        // fragment arguments.
        String desCity = getActivity().getIntent().getStringExtra("cityName");
        hotelPriceGrabber.city = desCity;
        hotelPriceGrabber.listener = this;
        // Both date arguments must match yyyy/MM/dd; a ParseException is only printed and leaves
        // the Date null.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date1 = null;
        try {
            date1 = sdf.parse(departureDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar dd = Calendar.getInstance();//定义日期实例
        dd.setTime(date1);//设置出发日期
        hotelPriceGrabber.departureDate = dd;

        SimpleDateFormat ldf = new SimpleDateFormat("yyyy/MM/dd");
        Date date2 = null;
        try {
            date2 = ldf.parse(returnDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar dr = Calendar.getInstance();//定义日期实例
        dr.setTime(date2);//设置返回日期
        hotelPriceGrabber.returnDate = dr;

        // Starts during view creation, so every time the view is rebuilt a new search starts.
        hotelPriceGrabber.startGrabPrice();
        return mRootView;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onHotelInfoLoaded(ArrayList<HotelInfo> hotelInfos) {
        System.out.println("trip hotel fra" + hotelInfos.size());
        // One message per hotel, and one for an empty list, so that it too ends the loading view.
        for (int i = 0; i < Math.max(1, hotelInfos.size()); i++) {
            Message message = new Message();
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Bound to the thread that constructs the fragment; messages carry no data.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            mLoadingView.setVisibility(View.GONE);

            // Reads the list from the grabber rather than from the message. Three hotels give
            // three messages and three identical full reloads.
            hotelInfos = hotelPriceGrabber.getHotelInfoArrayList();
            hotelListAdapter.setHotelInfos(hotelInfos);
            // Tells the ListView its current data is no longer valid, so it rebuilds its rows from
            // the adapter.
            hotelListAdapter.notifyDataSetInvalidated();


        }
    };
}
