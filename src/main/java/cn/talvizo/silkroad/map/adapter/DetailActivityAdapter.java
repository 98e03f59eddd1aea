/*
 * Feeds a two-row list for one map point: row 0 shows the name and address with a collect toggle,
 * and row 1 shows the phone number and dials it on tap. The collected state lives in
 * collectedItem, which is taken from the point at construction only when its point type is 0.
 * collect() saves the point through MapController and then looks it up in the local list with
 * findSaved(); cancelCollect() removes it. Both methods set MapDetailActivity.pointChange to 1 and
 * call notifyDataSetChanged, so getView redraws the collect icon.
 */
package cn.talvizo.silkroad.map.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.map.model.MapPointItem;
import cn.talvizo.silkroad.map.tool.MapController;
import cn.talvizo.silkroad.map.ui.MapDetailActivity;
import cn.talvizo.silkroad.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows of the detail page: the place with its collect switch, then its phone (tap to call).
 */
public class DetailActivityAdapter extends BaseAdapter {

	private Context mContext;
	private MapPointItem item;
	private String searchCity;
	private MapController mController;
	// 收藏点在本地库中的记录，未收藏时为null
	private MapCollectedPointItem collectedItem;

	public DetailActivityAdapter(Context context, MapPointItem item, String searchCity) {
		this.mContext = context;
		this.item = item;
		this.searchCity = searchCity;
		mController = MapController.getInstance(context);
		if (item.getPointType() == 0) {
			collectedItem = item.getMapCollectedPointItem();
		}
	}

	/**
	 * Group-buy deals near the place come from DianPing, whose client (DianPingSearch) has no
	 * service to ask, so there is nothing to add.
	 */
	public void getDealResult(MapPointItem item) {
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// Both rows stand for the same point.
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// The position doubles as the view type, matching the two types declared above, so a
		// recycled convertView always has the layout of its own row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position == 0) {
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext, R.layout.list_item_detail_collect, null);
			}
			((TextView) convertView.findViewById(R.id.tv_name1)).setText(item.getName() + "\n" + item.getAddress());
			ImageView ivCollect = (ImageView) convertView.findViewById(R.id.iv_collect);
			ivCollect.setImageResource(collectedItem != null ? R.drawable.collected : R.drawable.uncollected);
			// A new listener is set on each bind; it reads collectedItem when tapped, so it acts
			// on the current state rather than on the state shown at bind time.
			ivCollect.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (collectedItem != null) {
						cancelCollect();
					} else {
						collect();
					}
				}
			});
		} else {
			if (convertView == null) {
				convertView = LinearLayout.inflate(mContext, R.layout.list_item_detail_phone, null);
			}
			final String tel = item.getTel();
			// A tel that is empty or the literal "未知" counts as no phone. The row then shows the
			// no_phone text and icon, and its click listener is set to null, so a recycled row
			// keeps no earlier dial action.
			boolean hasTel = !TextUtils.isEmpty(tel) && !"未知".equals(tel);
			((TextView) convertView.findViewById(R.id.tv_name2)).setText(hasTel ? tel : mContext.getString(R.string.no_phone));
			ImageView ivPhone = (ImageView) convertView.findViewById(R.id.iv_phone);
			ivPhone.setImageResource(hasTel ? R.drawable.map_phone : R.drawable.map_no_phone);
			convertView.setOnClickListener(!hasTel ? null : new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mContext.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
				}
			});
		}
		return convertView;
	}

	private void collect() {
		JSONObject param = new JSONObject();
		try {
			param.put("title", item.getName());
			param.put("latitude", item.getLat());
			param.put("longitude", item.getLon());
			param.put("markTime", System.currentTimeMillis());
			param.put("address", item.getAddress());
			param.put("tel", item.getTel());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// After saving, collectedItem comes from findSaved rather than from param, so when the
		// local list holds no match at this point it stays null: no toast is shown and the icon
		// stays uncollected.
		mController.saveCollectedPoint(mContext, null, param);
		collectedItem = findSaved();
		if (collectedItem != null) {
			MapDetailActivity.pointChange = 1;
			ToastUtil.showShort(mContext, R.string.collect_success);
		}
		notifyDataSetChanged();
	}

	/**
	 * 本地库中这个地点的记录（上传后带有服务器id），没有时为null
	 */
	private MapCollectedPointItem findSaved() {
		for (MapCollectedPointItem saved : mController.getLocalMapCollectedPointItems()) {
			// The first saved record with the same name, latitude and longitude is the one
			// returned.
			if (saved.getName().equals(item.getName()) && saved.getLat().equals(item.getLat())
					&& saved.getLon().equals(item.getLon())) {
				return saved;
			}
		}
		return null;
	}

	private void cancelCollect() {
		MapCollectedPointItem saved = findSaved();
		// Prefers the record found now over the one held since construction or since the last
		// collect.
		mController.cancleCollectedPoint(mContext, null, saved != null ? saved : collectedItem);
		collectedItem = null;
		MapDetailActivity.pointChange = 1;
		ToastUtil.showShort(mContext, R.string.cancel_collect_success);
		notifyDataSetChanged();
	}
}
