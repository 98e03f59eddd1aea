/*
 * Fetches and shows a round-trip flight quote for a planned trip. Route data comes in through
 * onResult, either before or after the view exists; once both are there, the first city name of
 * that data becomes the destination, and the AirTicketGrabber is given the departure city and
 * dates from the fragment arguments and started. The grabber calls onPriceLoaded, which posts the
 * AirTicketInfo to uiHandler so the views are filled on the handler's thread. View updates happen
 * only between onStart and onStop, which also register and unregister the fragment with EventBus
 * and a connectivity broadcast receiver.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.event.OnNetworkErrorEvent;
import cn.talvizo.silkroad.keytoplan.tool.RouteDataListener;
import cn.talvizo.silkroad.keytoplan.ui.PlanActivity;
import cn.talvizo.silkroad.pricegrabber.AirLines;
import cn.talvizo.silkroad.pricegrabber.AirPriceGrabberListener;
import cn.talvizo.silkroad.pricegrabber.AirTicketGrabber;
import cn.talvizo.silkroad.pricegrabber.AirTicketInfo;
import cn.talvizo.silkroad.util.ToastUtil;
import cn.talvizo.silkroad.util.Utils;

import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class TripFlightFragment extends TripBaseFragment implements AirPriceGrabberListener,
        android.view.View.OnClickListener, RouteDataListener {
    private final String TAG = "TripFlightFragment";
    private int mCurrentPosition;
    /**
     * true while the fragment is started, false after it is stopped
     */
    private boolean active;
    /**
     * Last successful route result. A non-null value at view creation makes onCreateView replay it
     * through onResult.
     */
    private PlanActivity.DataCenter dataCenter;
    /**
     * Main view
     */
    private View mRootView;
    /**
     * Loading view
     */
    private View mLoadingView;
    /**
     * A new receiver is built on every onStart and unregistered in onStop, so each start/stop pair
     * owns exactly one registration.
     */
    private ConnectReceiver mConnectReceiver;
    private RelativeLayout returnLayout;
    /**
     * Null until onCreateView runs. onResult treats null as "view not built yet" and only stores
     * the route data.
     */
    private AirTicketGrabber airTicketGrabber;
    private TextView departureCity;
    private TextView arrivalCity;
    private TextView departureTimeStart;
    private TextView arrivalTimeStart;
    private TextView departureAirportStart;
    private TextView arrivalAirportStart;
    private TextView departureDuration;
    private TextView arrivalDuration;
    private TextView airportCompanyStart;
    private TextView airportCompanyReturn;
    private TextView departureAirportReturn;
    private TextView arrivalAirportReturn;
    private TextView departureTimeReturn;
    private TextView arrivalTimeReturn;
    private TextView transferStart;
    private TextView transferReturn;
    private TextView ifTransferStart;
    private TextView ifTransferReturn;
    private TextView ticketPrice;
    private TextView taxPrice;
    private String cityName;
    private ImageView companyLogoStart;
    private ImageView companyLogoReturn;
    /**
     * Empty prefix for the lifecycle log lines written under TimeAnalysic.TAG.
     */
    private String mFeedType = "";
    /**
     * Departure city and both dates come from the fragment arguments in onCreateView; the dates
     * are parsed in onResult with the pattern yyyy/MM/dd.
     */
    String departureCityName;
    String departureDate;
    String returnDate;
    /**
     * The category Name string
     */
    private String categoryName;

    /**
     * The Image Loader instance
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them; all
     * input comes through getArguments().
     */
    public TripFlightFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mCurrentPosition = getArguments().getInt("position", 0);
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onCreateView");

        cityName = getActivity().getIntent().getStringExtra("cityName");

        categoryName = getArguments().getString("name");
        Log.d(TAG, categoryName);
        // Inflated with no parent; the caller of onCreateView attaches the returned root view.
        mRootView = View.inflate(getActivity(), R.layout.fragment_trip_flight, null);
        mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);
        departureCity = (TextView) mRootView.findViewById(R.id.departure_city);
        arrivalCity = (TextView) mRootView.findViewById(R.id.arrival_city);
        departureTimeStart = (TextView) mRootView.findViewById(R.id.departure_time_start);
        arrivalTimeStart = (TextView) mRootView.findViewById(R.id.arrival_time_start);
        departureAirportStart = (TextView) mRootView.findViewById(R.id.departure_airport);
        arrivalAirportStart = (TextView) mRootView.findViewById(R.id.arrival_airport_start);
        departureAirportReturn = (TextView) mRootView.findViewById(R.id.departure_airport_return);
        arrivalAirportReturn = (TextView) mRootView.findViewById(R.id.arrival_airport_return);
        departureTimeReturn = (TextView) mRootView.findViewById(R.id.departure_time_return);
        arrivalTimeReturn = (TextView) mRootView.findViewById(R.id.arrival_time_return);
        returnLayout = (RelativeLayout) mRootView.findViewById(R.id.des_info_layout);
        departureDuration = (TextView) mRootView.findViewById(R.id.departure_duration);
        arrivalDuration = (TextView) mRootView.findViewById(R.id.arrival_duration);
        airportCompanyStart = (TextView) mRootView.findViewById(R.id.start_company);
        airportCompanyReturn = (TextView) mRootView.findViewById(R.id.return_company);
        ticketPrice = (TextView) mRootView.findViewById(R.id.ticket_price);
        taxPrice = (TextView) mRootView.findViewById(R.id.tax_price);
        ifTransferStart = (TextView) mRootView.findViewById(R.id.if_transfer_start);
        ifTransferReturn = (TextView) mRootView.findViewById(R.id.if_transfer_return);
        transferStart = (TextView) mRootView.findViewById(R.id.start_transfer);
        transferReturn = (TextView) mRootView.findViewById(R.id.return_transfer);
        companyLogoStart = (ImageView) mRootView.findViewById(R.id.airline_company_logo_start);
        companyLogoReturn = (ImageView) mRootView.findViewById(R.id.airline_company_logo_return);
        // The grabber is created here but only started in onResult, once route data supplies the
        // destination city; route data that came before this view is used at the end of this method.
        airTicketGrabber = new AirTicketGrabber(getActivity());
        // The arguments must hold a non-empty destination list. Its first entry is only the label
        // shown here; the city actually searched comes from the route data in onResult.
        ArrayList<String> destination = getArguments().getStringArrayList("destination");
        departureDate = getArguments().getString("departureDate");
        returnDate = getArguments().getString("returnDate");
        departureCityName = getArguments().getString("departureCity");
        departureCity.setText(departureCityName);
        arrivalCity.setText(destination.get(0));
        if (dataCenter != null) {
            onResult(true, dataCenter);
        }

        return mRootView;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called by the grabber with the result. Views are not touched here; the result travels as
     * Message.obj so that handleMessage does the updates.
     */
    @Override
    public void onPriceLoaded(AirTicketInfo airTicketInfo) {
        Log.d(TAG, "grab the tickets");

        Message message = new Message();
        message.obj = airTicketInfo;
        uiHandler.sendMessage(message);
    }
    /**
     * A Handler built without a Looper binds to the thread that creates it, here the thread that
     * constructs the fragment, so handleMessage runs there.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The loading view is hidden even when the fragment is stopped, so a late result still
            // ends the spinner.
            mLoadingView.setVisibility(View.GONE);

            // After onStop, active is false and the result is dropped; nothing is stored for a
            // later restart.
            if (active) {
                AirTicketInfo ticketInfo = (AirTicketInfo) msg.obj;

                // With two or more airline entries, entry 1 fills the outbound row and entry 0
                // fills the return row; for a list [A, B], B is the outbound flight and A the
                // return. With a single entry only the outbound row is filled, and the return row
                // keeps its layout text.
                if (ticketInfo.getAirLineses().size() > 1) {
                    airportCompanyStart.setText(ticketInfo.getAirLineses().get(1).getName());
                    departureAirportStart.setText(ticketInfo.getAirLineses().get(1).getDepartureTerminal());
                    arrivalAirportStart.setText(ticketInfo.getAirLineses().get(1).getArrivalTerminal());

                    departureTimeStart.setText(ticketInfo.getAirLineses().get(1).getDepartureTime());
                    arrivalTimeStart.setText(ticketInfo.getAirLineses().get(1).getArrivalTime());
                    departureDuration.setText(ticketInfo.getAirLineses().get(1).getDuration());

                    airportCompanyReturn.setText(ticketInfo.getAirLineses().get(0).getName());
                    departureTimeReturn.setText(ticketInfo.getAirLineses().get(0).getDepartureTime());
                    arrivalTimeReturn.setText(ticketInfo.getAirLineses().get(0).getArrivalTime());
                    departureAirportReturn.setText(ticketInfo.getAirLineses().get(0).getDepartureTerminal());
                    arrivalAirportReturn.setText(ticketInfo.getAirLineses().get(0).getArrivalTerminal());
                    arrivalDuration.setText(ticketInfo.getAirLineses().get(0).getDuration());
                    // Loads the outbound airline logo asynchronously, with no display options and
                    // no loading listener.
                    imageLoader.displayImage(ticketInfo.getAirLineses().get(1).getLogo(), companyLogoStart, null, null);
                    airportCompanyStart.setText(ticketInfo.getAirLineses().get(1).getName());
                    airportCompanyReturn.setText(ticketInfo.getAirLineses().get(0).getName());
                    imageLoader.displayImage(ticketInfo.getAirLineses().get(0).getLogo(), companyLogoReturn);

                } else {

                    // Single-entry case: the return row, logos and return duration are left
                    // unchanged.
                    airportCompanyStart.setText(ticketInfo.getAirLineses().get(0).getName());
                    departureAirportStart.setText(ticketInfo.getAirLineses().get(0).getDepartureTerminal());
                    arrivalAirportStart.setText(ticketInfo.getAirLineses().get(0).getArrivalTerminal());

                    departureTimeStart.setText(ticketInfo.getAirLineses().get(0).getDepartureTime());
                    arrivalTimeStart.setText(ticketInfo.getAirLineses().get(0).getArrivalTime());
                    departureDuration.setText(ticketInfo.getAirLineses().get(0).getDuration());
                }
                // Price and tax are concatenated with an empty string, so whatever type the
                // getters return is shown as text.
                ticketPrice.setText(ticketInfo.getPrice() + "");

                taxPrice.setText(ticketInfo.getTax() + "");

                // A null or empty transfer list counts as a direct flight. Otherwise only the
                // first entry is checked: if it equals the localized direct_flight text, both rows
                // say direct; for any other value, e.g. a stopover city name, both rows say
                // transfer and show that value as the transfer point.
                if (ticketInfo.getTransfer() != null && ticketInfo.getTransfer().size() != 0) {
                    if (getResources().getString(R.string.direct_flight).equals(ticketInfo.getTransfer().get(0))) {
                        ifTransferStart.setText(getResources().getString(R.string.direct_flight));
                        ifTransferReturn.setText(getResources().getString(R.string.direct_flight));
                    } else {
                        ifTransferStart.setText(getResources().getString(R.string.transfer));
                        ifTransferReturn.setText(getResources().getString(R.string.transfer));
                        transferStart.setText(ticketInfo.getTransfer().get(0));
                        transferReturn.setText(ticketInfo.getTransfer().get(0));
                    }
                } else {
                    ifTransferStart.setText(getResources().getString(R.string.direct_flight));
                    ifTransferReturn.setText(getResources().getString(R.string.direct_flight));
                }
                mLoadingView.setVisibility(View.GONE);
            }
        }
    };

    /**
     * RouteDataListener callback. On success with a non-null result, the result must be a
     * PlanActivity.DataCenter, and its first city name becomes the flight destination. A success
     * with a null result shows "no search result"; a failure shows the route error. Both hide the
     * loading view.
     */
    @Override
    public void onResult(boolean isSuccess, Object result) {
        if (isSuccess) {
            if (result != null) {
                Log.i(TAG, result.toString());
                dataCenter = (PlanActivity.DataCenter) result;
                // A result that arrives before onCreateView is only kept, and used there.
                if (airTicketGrabber == null) {
                    return;
                }
                // The route data must list at least one city; the first one is the destination for
                // the price search.
                List<String> citys = dataCenter.getAllCName();
                airTicketGrabber.toCity = citys.get(0);
                Log.d(TAG, "city is " + citys.get(0));
                // The origin comes from the fragment arguments, not from the route data.
                airTicketGrabber.fromCity = departureCityName;
                // The departure date string must match yyyy/MM/dd. On a ParseException the trace
                // is printed and date1 stays null.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                Date date1 = null;
                try {
                    date1 = sdf.parse(departureDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar dd = Calendar.getInstance();//定义日期实例
                dd.setTime(date1);//设置出发日期
                airTicketGrabber.departureDate = dd;

                // The return date is parsed the same way, with its own formatter.
                SimpleDateFormat ldf = new SimpleDateFormat("yyyy/MM/dd");
                Date date2 = null;
                try {
                    date2 = ldf.parse(returnDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                Calendar dr = Calendar.getInstance();//定义日期实例
                dr.setTime(date2);//设置返回日期
                airTicketGrabber.returnDate = dr;
                // The listener must be set before startGrabPrice so that onPriceLoaded receives
                // the result.
                airTicketGrabber.listener = this;

                // Starts the search only after every field is set. Each successful onResult with
                // the view built starts another search.
                airTicketGrabber.startGrabPrice();
            } else {
                // Success without data shows "no search result" instead of starting a search.
                mLoadingView.setVisibility(View.GONE);
                ToastUtil.showShort(getActivity(), R.string.no_search_result);
            }
        } else {
            mLoadingView.setVisibility(View.GONE);
            ToastUtil.showShort(getActivity(), R.string.trip_route_error);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Opens the window in which uiHandler may write views; onStop closes it.
        active = true;
        // EventBus finds the public onEvent(OnNetworkErrorEvent) method on this fragment and
        // delivers matching events there.
        EventBus.getDefault().register(this);
        mConnectReceiver = new ConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is registered only while an activity is attached.
        if(getActivity()!=null)
        getActivity().registerReceiver(mConnectReceiver, intentFilter);

    }

    @Override
    public void onResume() {
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onResume");
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i(TimeAnalysic.TAG, mFeedType + "isVisibleToUser---->" + isVisibleToUser);
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cleared before unregistering, so any result handled after this point is ignored.
        active = false;
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onStop");
        EventBus.getDefault().unregister(this);
        // The receiver built in onStart is unregistered only when the fragment is still attached
        // to an activity.
        if (mConnectReceiver != null && getActivity() != null)
            getActivity().unregisterReceiver(mConnectReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Callback contract for showing a notice: whether a network error caused it, the message text,
     * and the page position it applies to.
     */
    public interface ShowToastViewListener {
        void showToastView(boolean isNetError, String notifyMsg, int position);
    }

    /**
     * 定义EventBus 监听器
     */
    public void onEvent(OnNetworkErrorEvent event) {
    }

    /**
     * 监听网络连接状态的变化
     */
    public class ConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.isNetworkConnected(context)) {
            }
        }
    }

    /**
     * refresh Listener
     */
    public interface onRefreshListener {
        void onLoading();

        void onComplete();
    }

    /**
     * Callback contract that hands back a JSON payload together with a flag telling whether it is
     * flight information.
     */
    public interface TripInfoListener {
        public void OnResult(boolean isFlightInfo, JSONObject o);
    }
}
