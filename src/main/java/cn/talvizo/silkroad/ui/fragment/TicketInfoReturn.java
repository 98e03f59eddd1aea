/*
 * Shows a round-trip flight offer. onCreateView builds the view and reads the two cities and the
 * outbound and return dates from the hosting activity's intent. It then configures an
 * AirTicketGrabber with this fragment as its listener and starts it. A result reaching
 * onPriceLoaded is wrapped in a Message and posted to uiHandler, which hides the waiting layout
 * and fills the legs, price, tax and transfer labels. The active flag, raised in onStart and
 * lowered in onStop, decides whether a delivered result is drawn, but the loading view is hidden
 * either way.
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
import android.widget.RelativeLayout;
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

public class TicketInfoReturn extends Fragment implements AirPriceGrabberListener {
    private View mRootView;
    private View mLoadingView;
    private TextView airportCompanyReturn;
    private TextView airportCompanyStart;
    private TextView ticketPrice;
    private TextView departureCity;
    private TextView arrivalCity;
    private TextView arrivalDuration;
    private TextView departureDuration;
    private TextView departureAirportStart;
    private TextView arrivalAirportStart;
    private TextView departureTimeStart;
    private TextView arrivalTimeStart;
    private RelativeLayout returnLayout;
    private TextView departureAirportReturn;
    private TextView arrivalAirportReturn;
    private TextView departureTimeReturn;
    private TextView arrivalTimeReturn;
    private TextView taxPrice;
    private TextView ifTransferStart;
    private TextView ifTransferReturn;
    private TextView transferStart;
    private TextView transferReturn;
    private AirTicketGrabber airTicketGrabber;
    private ImageView companyLogoStart;
    private ImageView companyLogoReturn;
    /**
     * One shared loader instance serves both logos, so image loading is not set up per fragment.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Written only by onStart and onStop and read only by uiHandler, so results that arrive while
     * the fragment is stopped leave every label unchanged.
     */
    private boolean active;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Every view field below is looked up once from this tree, and uiHandler relies on those
        // references staying set after onCreateView returns.
        mRootView = View.inflate(getActivity(), R.layout.fragment_return_ticketinfo, null);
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
        // A new grabber is created each time the view is built, and the fields assigned below must
        // all be set before startGrabPrice is called.
        airTicketGrabber = new AirTicketGrabber(getActivity());

        String departureDate = getActivity().getIntent().getStringExtra("departureDate");
        // The return date travels under the "arrivalDate" key, not a key named after the return.
        String returnDate = getActivity().getIntent().getStringExtra("arrivalDate");
        String departureCityName = getActivity().getIntent().getStringExtra("departureCity");
        String desCityName = getActivity().getIntent().getStringExtra("arrivalCity");
        departureCity.setText(departureCityName);
        arrivalCity.setText(desCityName);
        // The same city strings go both to the header labels and to the grabber's query, so the
        // screen always shows the cities that were searched.
        airTicketGrabber.fromCity = departureCityName;
        airTicketGrabber.toCity = desCityName;
        // Both dates use a four-digit year, month and day separated by slashes, and the parsed
        // Date marks the start of that day in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
        Date date1 = null;
        try {
            date1 = sdf.parse(departureDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // The parsed Date is moved into a Calendar because the grabber takes its dates as Calendar
        // values.
        Calendar dd = Calendar.getInstance();
        dd.setTime(date1);
        airTicketGrabber.departureDate = dd;

        SimpleDateFormat ldf = new SimpleDateFormat("yyyy/MM/dd");
        Date date2 = null;
        try {
            date2 = ldf.parse(returnDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar dr = Calendar.getInstance();
        dr.setTime(date2);
        airTicketGrabber.returnDate = dr;
        // The listener is assigned before the grab starts, so any result has a receiver to go to.
        airTicketGrabber.listener = this;
        airTicketGrabber.startGrabPrice();
        return mRootView;
    }

    @Override
    public void onPriceLoaded(AirTicketInfo airTicketInfo) {
        Log.d("ticket info single", "grab the tickets");
        Message message = new Message();
        message.obj = airTicketInfo;
        uiHandler.sendMessage(message);
    }

    /**
     * A Handler built with no arguments binds to the looper of the thread that constructs the
     * fragment, so handleMessage runs there whichever thread calls onPriceLoaded.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // This runs before the active check, so the spinner disappears even when the result
            // itself is dropped.
            mLoadingView.setVisibility(View.GONE);
            if (active) {
                AirTicketInfo ticketInfo = (AirTicketInfo) msg.obj;
                // With two or more airline entries, index 1 fills the outbound ("start") fields
                // and index 0 fills the return fields; any entries beyond index 1 are not shown.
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
                    // Each logo is fetched asynchronously by the image loader into its own
                    // ImageView, outbound from entry 1 and return from entry 0.
                    imageLoader.displayImage(ticketInfo.getAirLineses().get(1).getLogo(), companyLogoStart, null, null);
                    imageLoader.displayImage(ticketInfo.getAirLineses().get(0).getLogo(), companyLogoReturn);
                } else {
                    airportCompanyStart.setText(ticketInfo.getAirLineses().get(0).getName());
                    departureAirportStart.setText(ticketInfo.getAirLineses().get(0).getDepartureTerminal());
                    arrivalAirportStart.setText(ticketInfo.getAirLineses().get(0).getArrivalTerminal());
                    departureTimeStart.setText(ticketInfo.getAirLineses().get(0).getDepartureTime());
                    arrivalTimeStart.setText(ticketInfo.getAirLineses().get(0).getArrivalTime());
                    departureDuration.setText(ticketInfo.getAirLineses().get(0).getDuration());
                    imageLoader.displayImage(ticketInfo.getAirLineses().get(0).getLogo(), companyLogoStart, null, null);
                }
                if (ticketInfo.getTransfer().equals(getResources().getString(R.string.direct_flight)) || ticketInfo.getTransfer() == null) {
                    ifTransferStart.setText(getResources().getString(R.string.direct_flight));
                }

                // Concatenating with an empty string turns the value into text; a bare int passed
                // to setText would be read as a string resource id.
                ticketPrice.setText(ticketInfo.getPrice() + "");
                taxPrice.setText(ticketInfo.getTax() + "");

                // The labels on both legs are decided from the first transfer entry alone. An
                // empty list or a first entry equal to the direct-flight string marks both legs as
                // direct; otherwise both show the transfer label.
                if (ticketInfo.getTransfer().size() == 0) {
                    ifTransferStart.setText(getResources().getString(R.string.direct_flight));
                    ifTransferReturn.setText(getResources().getString(R.string.direct_flight));
                } else if (getResources().getString(R.string.direct_flight).equals(ticketInfo.getTransfer().get(0))) {
                    ifTransferStart.setText(getResources().getString(R.string.direct_flight));
                    ifTransferReturn.setText(getResources().getString(R.string.direct_flight));
                } else {
                    ifTransferStart.setText(getResources().getString(R.string.transfer));
                    ifTransferReturn.setText(getResources().getString(R.string.transfer));
                    // Both legs show the same first transfer entry, since no per-leg transfer is
                    // read.
                    transferStart.setText(ticketInfo.getTransfer().get(0));
                    transferReturn.setText(ticketInfo.getTransfer().get(0));
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // From here until onStop, results posted to uiHandler are drawn into the views.
        this.active = true;

    }
    @Override
    public void onStop() {
        super.onStop();
        // Results that arrive after this point only hide the loading view.
        this.active = false;

    }
}
