/*
 * Asks the hotel endpoint for a city's hotels over a check-in and check-out range with a Volley
 * GET, and turns the data array of the answer into HotelInfo objects. The caller sets the public
 * fields city, departureDate, returnDate and listener, then calls startGrabPrice. The result
 * arrives later in the Volley response callback, which replaces hotelInfoArrayList and passes the
 * new list to the listener.
 */
package cn.talvizo.silkroad.pricegrabber;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import cn.talvizo.silkroad.request.RequestManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

/** Gets the hotels of a city with their prices for the stay from the back end. */
public class HotelPriceGrabber {

	public static final String HOTEL_QUERY_URL = "http://api.travel.example:8088/frontdoor/api/hotel";

	public String city;
	public Calendar departureDate;
	public Calendar returnDate;
	public HotelInfoListener listener;

	private Context mContext;
	private ArrayList<HotelInfo> hotelInfoArrayList = new ArrayList<HotelInfo>();

	public HotelPriceGrabber(Context context) {
		mContext = context;
	}

	public ArrayList<HotelInfo> getHotelInfoArrayList() {
		return hotelInfoArrayList;
	}

	/**
	 * city, departureDate and returnDate must be set first; the two dates are sent as
	 * year-month-day text in the checkIn and checkOut query parameters.
	 */
	public void startGrabPrice() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String url = Uri.parse(HOTEL_QUERY_URL).buildUpon()
				.appendQueryParameter("city", city)
				.appendQueryParameter("checkIn", sdf.format(departureDate.getTime()))
				.appendQueryParameter("checkOut", sdf.format(returnDate.getTime()))
				.build().toString();
		JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, (JSONObject) null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Only an errorCode of 200 in the body counts as success. Otherwise the
						// message is logged, and the earlier list and the listener are left
						// untouched.
						if (response.optInt("errorCode") != 200) {
							Log.d("HotelPriceGrabber", response.optString("errorMessage"));
							return;
						}
						JSONArray hotels = response.optJSONArray("data");
						ArrayList<HotelInfo> list = new ArrayList<HotelInfo>();
						for (int i = 0; hotels != null && i < hotels.length(); i++) {
							list.add(new HotelInfo(hotels.optJSONObject(i)));
						}
						// A fresh list replaces the old one instead of being appended to, so
						// repeated calls don't pile up results.
						hotelInfoArrayList = list;
						if (listener != null) {
							listener.onHotelInfoLoaded(list);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network errors are only logged, and the listener is not called.
						Log.d("HotelPriceGrabber", String.valueOf(error));
					}
				});
		RequestManager.getInstance(mContext).addToRequestQueue(request);
	}
}
