/*
 * Renders a day-by-day trip route as a list. Each row is a sightseeing stop, a meal, a hotel, a
 * transport leg or a day header, and the RouteUnit type picks its layout. getView inflates a new
 * row on every call and fills it through a ViewHolder that looks up every child id any row layout
 * might have. Day-header rows send clicks to TimeTitleClickListener, which opens either a city
 * info screen or a map screen. The map screen receives the whole route list plus a zero-based day
 * index, and the bundle given to setBundle goes only to the city info screen.
 */
package cn.talvizo.silkroad.keytoplan.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.model.RouteUnit;
import cn.talvizo.silkroad.keytoplan.ui.SiteRouteActivity;
import cn.talvizo.silkroad.keytoplan.ui.TravelInfoActivity;

import java.io.Serializable;
import java.util.List;

public class TripRouteListAdapter extends BaseAdapter {

	/**
	 * Backing list, held as given and not copied; it may be null, and then getCount reports zero
	 * rows and getItem returns null.
	 */
	private List<RouteUnit> routeUnitList;
	private Context context;
	/**
	 * Bundle forwarded as the "param" extra when a day header's place text is clicked; it stays
	 * null until setBundle is called.
	 */
	private Bundle bundle;
	/**
	 * Shared listener built with the no-argument constructor, so its curDay stays 0. It is
	 * attached only to the place text of day headers, and that branch of onClick never reads
	 * curDay.
	 */
	private TimeTitleClickListener mListener;
	private String TAG = "TripRouteListAdapter";


	/**
	 * Handles clicks on day-header rows by the clicked view's id; curDay is the one-based day
	 * number that only the map-icon branch uses.
	 */
	private class TimeTitleClickListener implements View.OnClickListener {
		
		private int curDay;
		
		public TimeTitleClickListener(){
			
		}
		
		public TimeTitleClickListener(int curDay) {
			this.curDay = curDay;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_where:
				Intent intent = new Intent(context,TravelInfoActivity.class);
				// The place text must have the form "Country-City": the second piece becomes the
				// city and the first the country, so "France-Paris" gives city Paris and country
				// France. Text with no hyphen throws ArrayIndexOutOfBoundsException.
				String cityName = ((TextView)v).getText().toString().split("-")[1];
				String countryName = ((TextView)v).getText().toString().split("-")[0];
				intent.putExtra("cityName", cityName);
				// The receiving screen must read the country under this exact key spelling.
				intent.putExtra("coutryName", countryName);
				intent.putExtra("param", bundle);
				context.startActivity(intent);
				break;
			case R.id.iv_enter_map:
				Intent intent_map = new Intent(context,SiteRouteActivity.class);
				// This local bundle hides the field, so the bundle from setBundle is not sent to
				// the map screen.
				Bundle bundle = new Bundle();
				// The cast means the list passed in must be a Serializable List implementation, or
				// a ClassCastException is thrown on click.
				bundle.putSerializable("routeUnitList", (Serializable)routeUnitList);
				// Turns the one-based day into a zero-based index: day 1 is sent as curDay 0.
				bundle.putInt("curDay", curDay - 1);
				intent_map.putExtra("data", bundle);
				context.startActivity(intent_map);
				break;
			default:
				break;
			}
		}
	}

	public TripRouteListAdapter(Context context, List<RouteUnit> routeUnitList) {
		this.context = context;
		this.routeUnitList = routeUnitList;

		mListener = new TimeTitleClickListener();
	}

	/**
	 * Replaces the backing list and redraws the visible rows; use this rather than mutating the
	 * old list.
	 */
	public void setData(List<RouteUnit> routeUnitList) {
		this.routeUnitList = routeUnitList;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return routeUnitList != null ? routeUnitList.size() : 0;
	}

	@Override
	public RouteUnit getItem(int position) {
		return routeUnitList != null ? routeUnitList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// convertView is ignored and a new view is inflated on each call, so rows are never
		// recycled. getItem is non-null here because getCount is 0 whenever the list is null.
		switch (getItem(position).getType()) {

		case RouteUnit.SITE:
			convertView = View.inflate(context,
					R.layout.list_item_site_of_route, null);
			ViewHolder holderSite = new ViewHolder(convertView);
			holderSite.tvName.setText(getItem(position).getSite());
			holderSite.tvTime.setText(getItem(position).getDuration());
			// Only site rows draw a rating; meal and hotel rows use the same layout but leave its
			// rating children as inflated.
			drawRatingView(holderSite.llRate,
					getItem(position).getStarRate());
			// The detail block is shown only for non-empty detail text; otherwise GONE removes it
			// from the layout so it takes no space.
			if (!TextUtils.isEmpty(getItem(position).getDetail())) {
				holderSite.llDetail.setVisibility(View.VISIBLE);
				holderSite.tvDetail.setText(getItem(position).getDetail());
			} else {
				holderSite.llDetail.setVisibility(View.GONE);
			}
			break;
		case RouteUnit.MEAL:
			convertView = View.inflate(context,
					R.layout.list_item_site_of_route, null);
			ViewHolder holderMeal = new ViewHolder(convertView);

			holderMeal.tvName.setText(getItem(position).getMeal());
			holderMeal.tvTime.setText(getItem(position).getDuration());
			if (!TextUtils.isEmpty(getItem(position).getDetail())) {
				holderMeal.llDetail.setVisibility(View.VISIBLE);
				holderMeal.tvDetail.setText(getItem(position).getDetail());
			} else {
				holderMeal.llDetail.setVisibility(View.GONE);
			}

			break;
		case RouteUnit.HOTEL:
			convertView = View.inflate(context,
					R.layout.list_item_site_of_route, null);
			ViewHolder holderHotel = new ViewHolder(convertView);
			holderHotel.tvName.setText(getItem(position).getHotel());
			holderHotel.tvTime.setText(getItem(position).getDuration());
			if (!TextUtils.isEmpty(getItem(position).getDetail())) {
				holderHotel.llDetail.setVisibility(View.VISIBLE);
				holderHotel.tvDetail.setText(getItem(position).getDetail());
			} else {
				holderHotel.llDetail.setVisibility(View.GONE);
			}
			break;
		// Transport rows have their own layout and show only the distance.
		case RouteUnit.TRANS:
			convertView = View.inflate(context,
					R.layout.list_item_trans_of_route, null);
			ViewHolder holderTrans = new ViewHolder(convertView);
			holderTrans.tvDistance.setText(getItem(position).getTrafficDistance());
			break;
		case RouteUnit.TIME_TITLE:
			convertView = View.inflate(context,
					R.layout.list_item_timetitle_of_route, null);
			ViewHolder holderTimeTitle = new ViewHolder(convertView);
			holderTimeTitle.tvWhichDay.setText(getItem(position).getWhichDay());
			holderTimeTitle.tvWhere.setText(getItem(position).getWhere());
			holderTimeTitle.tvWhere.setOnClickListener(mListener);
			// Each header gets its own listener carrying that day's number, so the map opens on
			// the matching day.
			holderTimeTitle.ivEnterMap.setOnClickListener(new TimeTitleClickListener(getItem(position).getIntWhichDay()));
			break;
		// An unknown type returns the convertView that was passed in, which may be null.
		default:
			break;

		}
		return convertView;
	}

	/**
	 * Looks up every view id used by any row layout. Ids missing from the inflated layout leave
	 * null fields, so each branch of getView touches only the fields its own layout has.
	 */
	private class ViewHolder {

		public TextView tvWhichDay;
		public TextView tvWhere;

		public ImageView ivEnterMap;
		public TextView tvName;
		public TextView tvTime;
		public TextView tvDetail;
		public LinearLayout llDetail;
		public LinearLayout llRate;
		public TextView tvDistance;

		public ViewHolder(View convertView) {
			tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			tvDetail = (TextView) convertView.findViewById(R.id.tv_detail);
			tvWhichDay = (TextView) convertView.findViewById(R.id.tv_which_day);
			tvWhere = (TextView) convertView.findViewById(R.id.tv_where);
			tvDistance = (TextView) convertView.findViewById(R.id.tv_distance);
			llDetail = (LinearLayout) convertView.findViewById(R.id.ll_detail);
			llRate = (LinearLayout) convertView.findViewById(R.id.ll_rate);
			ivEnterMap = (ImageView) convertView.findViewById(R.id.iv_enter_map);
		}

	}

	@SuppressLint("NewApi")
	private void drawRatingView(LinearLayout layout, double rate) {

		ImageView good = new ImageView(context);
		ImageView bad = new ImageView(context);
		ImageView ok = new ImageView(context);

		android.view.ViewGroup.LayoutParams lpGood = new android.view.ViewGroup.LayoutParams(
				30, 30);
		android.view.ViewGroup.LayoutParams lpNormal = new android.view.ViewGroup.LayoutParams(
				20, 20);
		android.view.ViewGroup.LayoutParams lpOk = new android.view.ViewGroup.LayoutParams(
				20, 20);

		good.setLayoutParams(lpGood);
		bad.setLayoutParams(lpNormal);
		ok.setLayoutParams(lpOk);

		good.setBackgroundResource(R.drawable.good);
		bad.setBackgroundResource(R.drawable.bad);
		ok.setBackgroundResource(R.drawable.ok);

		Log.i(TAG, "rate=" + rate);

		if (0.0 == rate) {
			for (int i = 0; i < 5; i++) {
				layout.getChildAt(i).setSelected(false);
			}
		} else if (0.5 == rate) {
			layout.getChildAt(0).setActivated(true);
			for (int i = 1; i < 5; i++) {
				layout.getChildAt(i).setSelected(false);
			}
		} else if (1.0 == rate) {
			layout.getChildAt(0).setSelected(true);
			for (int i = 1; i < 5; i++) {
				layout.getChildAt(i).setSelected(false);
			}
		} else if (1.5 == rate) {

			layout.getChildAt(0).setSelected(true);
			layout.getChildAt(1).setActivated(true);
			for (int i = 2; i < 5; i++) {
				layout.getChildAt(i).setSelected(false);
			}
		} else if (2.0 == rate) {
			layout.getChildAt(0).setSelected(true);
			layout.getChildAt(1).setSelected(true);
			for (int i = 2; i < 5; i++) {
				layout.getChildAt(i).setSelected(false);
			}
		} else if (2.5 == rate) {

			for (int i = 0; i < 2; i++) {
				layout.getChildAt(i).setSelected(true);
			}
			layout.getChildAt(2).setActivated(true);
			layout.getChildAt(3).setSelected(false);
			layout.getChildAt(4).setSelected(false);
		} else if (3.0 == rate) {

			for (int i = 0; i < 3; i++) {
				layout.getChildAt(i).setSelected(true);
			}

			layout.getChildAt(3).setSelected(false);
			layout.getChildAt(4).setSelected(false);

		} else if (3.5 == rate) {
			for (int i = 0; i < 3; i++) {
				layout.getChildAt(i).setSelected(true);
			}
			layout.getChildAt(3).setActivated(true);
			layout.getChildAt(4).setSelected(false);

		} else if (4.0 == rate) {

			for (int i = 0; i < 4; i++) {
				layout.getChildAt(i).setSelected(true);
			}
			layout.getChildAt(4).setSelected(false);
		} else if (4.5 == rate) {
			for (int i = 0; i < 4; i++) {
				layout.getChildAt(i).setSelected(true);
			}
			layout.getChildAt(4).setActivated(true);
		} else if (rate == 5.0) {
			for (int i = 0; i < 5; i++) {
				layout.getChildAt(i).setSelected(true);
			}
		}
	}

	public Bundle getBundle() {
		return bundle;
	}

	public void setBundle(Bundle bundle) {
		this.bundle = bundle;
	}

}
