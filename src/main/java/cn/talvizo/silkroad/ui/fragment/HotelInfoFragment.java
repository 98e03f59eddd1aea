/*
 * Hotel list shown inside a trip plan: unlike the search screen, it starts the price search by
 * itself in onCreateView, using the departure and return dates from its arguments as yyyy/MM/dd.
 * Results travel from onHotelInfoLoaded through uiHandler, which copies the grabber's list into
 * the adapter and hides the loading view. A date that fails to parse leaves the list empty and the
 * loading view hidden.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.fragment.TripBaseFragment;
import cn.talvizo.silkroad.pricegrabber.HotelInfo;
import cn.talvizo.silkroad.pricegrabber.HotelInfoListener;
import cn.talvizo.silkroad.pricegrabber.HotelPriceGrabber;
import cn.talvizo.silkroad.ui.adapter.HotelListAdapter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class HotelInfoFragment extends TripBaseFragment implements HotelInfoListener {


    /**
     * Created fresh in each onCreateView, so every new view runs its own search with its own
     * results.
     */
    private HotelPriceGrabber hotelPriceGrabber;

    ListView hotelList;
    private HotelListAdapter hotelListAdapter;

    private ArrayList<HotelInfo> hotelInfos = new ArrayList<HotelInfo>()
            ;

    private View mLoadingView;
    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        mRootView = View.inflate(getActivity(), R.layout.fragment_hotel_list, null);
        // Hidden here when a date fails to parse, and again by every uiHandler message.
        mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);

        hotelList = (ListView)mRootView.findViewById(R.id.list_hotel);
        hotelListAdapter = new HotelListAdapter(getActivity(), mLoadingView);
        hotelList.setAdapter(hotelListAdapter);

        hotelPriceGrabber = new HotelPriceGrabber(getActivity());

        // getArguments must not be null; a missing date key reads as empty, which the parse below
        // rejects.
        Bundle touristArgBundle = getArguments();
        String startTime  = touristArgBundle.getString("departureDate", "");
        String endTime = touristArgBundle.getString("returnDate", "");
        touristArgBundle.getString("departureCity");

        hotelPriceGrabber.city = "巴黎";
        // Assigned before startGrabPrice below, so results cannot arrive while no listener is set.
        hotelPriceGrabber.listener = this;

        // Dates are expected with slashes, for example 2024/05/01; an empty or differently shaped
        // date starts no search, and the loading view is hidden.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date1 = null;
        try {
            date1 = sdf.parse(startTime);
        } catch (ParseException e) {
            e.printStackTrace();
            mLoadingView.setVisibility(View.GONE);
            return mRootView;
        }
        Calendar dd = Calendar.getInstance();
        dd.setTime(date1);
        hotelPriceGrabber.departureDate = dd;

        SimpleDateFormat ldf = new SimpleDateFormat("yyyy/MM/dd");
        Date date2 = null;
        try {
            date2 = ldf.parse(endTime);
        } catch (ParseException e) {
            e.printStackTrace();
            // departureDate has already been set at this point; only the search itself is skipped.
            mLoadingView.setVisibility(View.GONE);
            return mRootView;
        }
        Calendar dr = Calendar.getInstance();
        dr.setTime(date2);
        hotelPriceGrabber.returnDate = dr;

        // Runs once per view creation, so each time the view is rebuilt, for example when the
        // fragment returns from the back stack, the search runs again.
        hotelPriceGrabber.startGrabPrice();

        return mRootView;
    }

    @Override
    public void onHotelInfoLoaded(ArrayList<HotelInfo> hotelInfoArrayList) {
        System.out.println("trip hotel fra" +hotelInfoArrayList.size());
        for(int i = 0 ; i < Math.max(1, hotelInfoArrayList.size()); i++){
            // Each hotel produces one refresh message (an empty result one too, so the loading view
            // goes); the list and loading view are updated once per message, not once per batch.
            Message message = new Message();
            uiHandler.sendMessage(message);
        }
    }

    /**
     * Uses the Looper of the thread that builds the fragment, so the list and the loading view are
     * touched only there, whatever thread the callback came from.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // The list comes from the grabber, not from the callback argument, whose size only
            // sets how many messages are sent.
            hotelInfos = hotelPriceGrabber.getHotelInfoArrayList();
            hotelListAdapter.setHotelInfos(hotelInfos);
            hotelListAdapter.notifyDataSetInvalidated();
            mLoadingView.setVisibility(View.GONE);
        }
    };

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }


    /**
     * Empty; this fragment starts its search from onCreateView instead.
     */
    @Override
    public void loadData() {

    }
}
