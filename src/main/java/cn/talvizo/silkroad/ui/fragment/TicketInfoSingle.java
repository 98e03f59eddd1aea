/*
 * Shows a one-way flight offer. onCreateView reads the two cities and the departure date from the
 * activity's intent, configures an AirTicketGrabber with this fragment as its listener, and starts
 * it. onPriceLoaded posts the result to uiHandler, which hides the waiting layout and fills price,
 * tax, cities and the first airline entry. It then decides whether to show the transfer marker. No
 * lifecycle flag gates the handler, so every delivered result is written to the views.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.pricegrabber.AirPriceGrabberListener;
import cn.talvizo.silkroad.pricegrabber.AirTicketGrabber;
import cn.talvizo.silkroad.pricegrabber.AirTicketInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TicketInfoSingle extends Fragment implements AirPriceGrabberListener {
    private View mRootView;
    private View mLoadingView;
    private TextView ticketPriceText;
    private TextView taxText;
    private TextView departureTime;
    private TextView departureCity;
    private TextView arrivalCity;
    private TextView arrivalTime;
    private TextView airportCompany;
    private TextView departureAirport;
    private TextView returnAirport;
    private TextView ifTransferStart;
    private TextView ifTransferReturn;
    private TextView transferStart;
    private TextView transferReturn;
    private AirTicketGrabber airTicketGrabber;
    private ImageView companyLogo;
    LinearLayout returnLayout;
    AirTicketInfo ticketInfo;
    /**
     * The city names are kept in fields because the handler, not onCreateView, writes them into
     * the labels once a result arrives.
     */
    private String departureCityName;
    private String arrivalCityName;
    private ImageLoader imageLoader = ImageLoader.getInstance();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = View.inflate(getActivity(), R.layout.fragment_single_ticketinfo, null);
        mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);
        // The price logged just below comes from this freshly built object; the handler draws from
        // the object carried in the message instead.
        this.ticketInfo = new AirTicketInfo();
        departureCityName = getActivity().getIntent().getStringExtra("departureCity");
        arrivalCityName = getActivity().getIntent().getStringExtra("arrivalCity");
        Log.d("ticket single single", "" + ticketInfo.getPrice());

        returnLayout = (LinearLayout) mRootView.findViewById(R.id.return_layout);
        this.departureCity = (TextView) mRootView.findViewById(R.id.departure_city);
        this.arrivalCity = (TextView) mRootView.findViewById(R.id.arrival_city);
        this.departureTime = (TextView) mRootView.findViewById(R.id.departure_time);
        this.arrivalTime = (TextView) mRootView.findViewById(R.id.arrival_time_start);
        this.departureAirport = (TextView) mRootView.findViewById(R.id.departure_airport);
        this.returnAirport = (TextView) mRootView.findViewById(R.id.arrival_airport_return);
        this.ticketPriceText = (TextView) mRootView.findViewById(R.id.ticket_price);
        this.airportCompany = (TextView) mRootView.findViewById(R.id.start_company);
        this.companyLogo = (ImageView) mRootView.findViewById(R.id.airline_company_logo);
        this.taxText = (TextView) mRootView.findViewById(R.id.tax_price);
        this.ifTransferStart = (TextView) mRootView.findViewById(R.id.if_transfer_start);
        this.ifTransferReturn = (TextView) mRootView.findViewById(R.id.if_transfer_return);
        this.transferStart = (TextView) mRootView.findViewById(R.id.start_transfer);
        this.transferReturn = (TextView) mRootView.findViewById(R.id.return_transfer);
        airTicketGrabber = new AirTicketGrabber(getActivity());
        String departureDate = getActivity().getIntent().getStringExtra("departureDate");
        // These locals re-read the same extras stored in the fields above, and this local
        // departureCity hides the TextView field of the same name inside this method.
        String departureCity = getActivity().getIntent().getStringExtra("departureCity");
        String desCity = getActivity().getIntent().getStringExtra("arrivalCity");
        airTicketGrabber.fromCity = departureCity;
        airTicketGrabber.toCity = desCity;
        // The departure date is expected as year, month and day separated by slashes and becomes a
        // Calendar at the start of that day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date1 = null;
        try {
            date1 = sdf.parse(departureDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar dd = Calendar.getInstance();
        dd.setTime(date1);
        airTicketGrabber.departureDate = dd;
        // The listener is set before the grab starts, so any result reaches onPriceLoaded.
        airTicketGrabber.listener = this;
        airTicketGrabber.startGrabPrice();
        return mRootView;
    }

    @Override
    public void onPriceLoaded(AirTicketInfo airTicketInfo) {
        // The result is only forwarded here; all view updates happen in uiHandler.
        Log.d("ticket info single", "grab the tickets");
        Message message = new Message();
        message.obj = airTicketInfo;
        uiHandler.sendMessage(message);
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so the view updates below
     * run on that thread.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mLoadingView.setVisibility(View.GONE);
            // This local hides the ticketInfo field, so the field keeps its empty placeholder.
            AirTicketInfo ticketInfo = (AirTicketInfo) msg.obj;
            Log.d("ticketInfoActivity", ticketInfo.getPrice() + "");
            ticketPriceText.setText(ticketInfo.getPrice() + "");
            taxText.setText(ticketInfo.getTax() + "");
            // Until a result arrives, the city labels show only what the layout provides.
            departureCity.setText(departureCityName);
            arrivalCity.setText(arrivalCityName);
            // Only the first airline entry is shown; any further entries in the list are ignored.
            departureAirport.setText(ticketInfo.getAirLineses().get(0).getDepartureTerminal());
            returnAirport.setText(ticketInfo.getAirLineses().get(0).getArrivalTerminal());
            departureTime.setText(ticketInfo.getAirLineses().get(0).getDepartureTime());
            arrivalTime.setText(ticketInfo.getAirLineses().get(0).getArrivalTime());
            airportCompany.setText(ticketInfo.getAirLineses().get(0).getName());
            // The null arguments pass no display options and no loading listener, so the loader
            // uses its default settings.
            imageLoader.displayImage(ticketInfo.getAirLineses().get(0).getLogo(), companyLogo, null, null);
            // The transfer marker is made visible only when the list is non-empty and its first
            // entry differs from the direct-flight string; otherwise it keeps the layout's
            // visibility. The view's resources stay readable after the user has left the screen.
            if (ticketInfo.getTransfer().size() > 0) {
                if (!ticketInfo.getTransfer().get(0).equals(mRootView.getResources().getString(R.string.direct_flight))) {
                    ifTransferStart.setVisibility(View.VISIBLE);
                }
            }

        }


    };


}
