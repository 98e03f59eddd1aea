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

/**
 * Builds one row per driving route, showing the line, time and total distance.
 */
public class DriveRouteResultAdapter extends BaseAdapter {

    private Context context;
    private List<MapRouteActivity.DriveRouteDetail> driveRouteDetail;

    /**
     * The list is kept as given. Replace it through setDriveRouteDetail so the list redraws.
     */
    public DriveRouteResultAdapter(Context context, List<MapRouteActivity.DriveRouteDetail> driveRouteDetails) {
        this.driveRouteDetail = driveRouteDetails;
        this.context = context;
    }

    /**
     * A null list shows no rows, because getCount returns 0 for it.
     */
    public void setDriveRouteDetail(List<MapRouteActivity.DriveRouteDetail> driveRouteDetail) {
        this.driveRouteDetail = driveRouteDetail;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list shows as empty, but getView still indexes the list directly.
        return driveRouteDetail == null ? 0 : driveRouteDetail.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null for a null list instead of throwing.
        return driveRouteDetail == null ? null : driveRouteDetail.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * position stays within getCount, and each row reads driveLine, time and distance from the
     * same entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Rows are recycled; the three text fields are overwritten every time, so no stale text
            // is left.
            convertView = LinearLayout.inflate(context, R.layout.list_item_routes, null);
        }
        TextView tv_route = (TextView) convertView.findViewById(R.id.tv_route);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);

        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        TextView tv_walk = (TextView) convertView.findViewById(R.id.tv_walk);

        tv_route.setText(driveRouteDetail.get(position).driveLine);
        // Units are fixed in the text: time in minutes, distance in kilometres.
        tv_time.setText("约" + driveRouteDetail.get(position).time + "分钟");
        // DriveRouteDetail has no walking distance.
        tv_walk.setVisibility(View.GONE);
        tv_distance.setText(driveRouteDetail.get(position).distance+"公里");

        return convertView;
    }
}
