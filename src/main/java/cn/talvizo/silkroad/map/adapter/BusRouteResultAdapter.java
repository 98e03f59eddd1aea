/*
 * Feeds a list with one row per bus route, filling line name, travel time in minutes, walking
 * distance in metres and distance in kilometres, each wrapped in Chinese unit text. A null list
 * counts as empty, and setBusRouteDetail swaps the backing list and refreshes the view.
 */
package cn.talvizo.silkroad.map.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.ui.MapRouteActivity;

import java.util.List;

public class BusRouteResultAdapter extends BaseAdapter {

    private Context context;
    private List<MapRouteActivity.BusRouteDetail> busRouteDetail;

    public BusRouteResultAdapter(Context context, List<MapRouteActivity.BusRouteDetail> busRouteDetails) {
        this.busRouteDetail = busRouteDetails;
        this.context = context;
    }

    public void setBusRouteDetail(List<MapRouteActivity.BusRouteDetail> busRouteDetail) {
        this.busRouteDetail = busRouteDetail;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return busRouteDetail == null ? 0 : busRouteDetail.size();
    }

    @Override
    public Object getItem(int position) {
        return busRouteDetail == null ? null : busRouteDetail.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated only when no recycled view is offered; the child views are
        // looked up again on every bind.
        if(convertView == null) {
            convertView = LinearLayout.inflate(context, R.layout.list_item_routes, null);
        }
        TextView tv_route = (TextView) convertView.findViewById(R.id.tv_route);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        TextView tv_walk = (TextView) convertView.findViewById(R.id.tv_walk);

        tv_route.setText(busRouteDetail.get(position).busLine);
        // For a time of 35 this shows 约35分钟 (about 35 minutes); each value is inserted as stored,
        // with no unit conversion.
        tv_time.setText("约" + busRouteDetail.get(position).time + "分钟");
        tv_walk.setText("步行约" + busRouteDetail.get(position).walkDistance + "米");
        tv_distance.setText(busRouteDetail.get(position).distance+"公里");

        return convertView;
    }
}
