/*
 * Shows a list of AMap PoiItem results, each as its title and snippet, and hands the one tapped to
 * an OnListItemClick listener. The list's adapter is an anonymous BaseAdapter that reads poiItems
 * from the enclosing dialog, and the dialog itself is the item click listener.
 */
package cn.talvizo.silkroad.map.tool;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

import com.amap.api.services.core.PoiItem;

import java.util.List;

/**
 * Lets the user pick one of several places found for a route's start or end; closes after the pick.
 */
public class RouteSearchPoiDialog extends Dialog implements AdapterView.OnItemClickListener {

	/**
	 * The adapter reads this list on every call, so getCount follows its size.
	 */
	private List<PoiItem> poiItems;
	private OnListItemClick mOnClickListener;

	public RouteSearchPoiDialog(Context context, List<PoiItem> poiItems) {
		super(context);
		this.poiItems = poiItems;
		setContentView(R.layout.routesearch_list_poi);
		ListView listView = (ListView) findViewById(R.id.ListView_nav_search_list_poi);
		listView.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return RouteSearchPoiDialog.this.poiItems.size();
			}

			@Override
			public Object getItem(int position) {
				return RouteSearchPoiDialog.this.poiItems.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					// Rows are recycled, and both text fields are set again on every bind.
					convertView = LinearLayout.inflate(getContext(), R.layout.list_item_route_result, null);
				}
				((TextView) convertView.findViewById(R.id.poiName)).setText(RouteSearchPoiDialog.this.poiItems.get(position).getTitle());
				((TextView) convertView.findViewById(R.id.poiAddress)).setText(RouteSearchPoiDialog.this.poiItems.get(position).getSnippet());
				return convertView;
			}
		});
		listView.setOnItemClickListener(this);
	}

	public void setOnListClickListener(OnListItemClick listener) {
		mOnClickListener = listener;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed before the listener runs, so it closes even when no listener is
		// set; the listener still receives the dialog.
		dismiss();
		if (mOnClickListener != null) {
			mOnClickListener.onListItemClick(this, poiItems.get(position));
		}
	}

	/**
	 * Receives the dialog and the chosen point.
	 */
	public interface OnListItemClick {
		void onListItemClick(RouteSearchPoiDialog dialog, PoiItem item);
	}
}
