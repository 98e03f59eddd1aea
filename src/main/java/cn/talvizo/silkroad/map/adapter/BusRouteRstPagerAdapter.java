/*
 * Pages through bus routes one at a time, each page showing the same fields as the route list plus
 * a row of dots marking which route is shown. Every page view is inflated once in the constructor
 * and kept in viewList; instantiateItem attaches the cached view and refills it, and destroyItem
 * detaches it without discarding it. The page count is fixed at construction, so later changes to
 * busPaths add or remove no pages. The constructor casts context to Activity, so it must be given
 * one.
 */
package cn.talvizo.silkroad.map.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.ui.MapRouteActivity;

import java.util.ArrayList;
import java.util.List;

public class BusRouteRstPagerAdapter extends PagerAdapter {

    Context context;
    List<MapRouteActivity.BusRouteDetail> busPaths;
    List<View> viewList;

    public BusRouteRstPagerAdapter(Context context, List<MapRouteActivity.BusRouteDetail> busPaths) {
        this.context = context;
        this.busPaths = busPaths;
        viewList = new ArrayList<View>();
        ((Activity)context).getLayoutInflater();
        LayoutInflater lf = LayoutInflater.from(context);
        for (int i = 0; i < busPaths.size(); i++) {
            viewList.add(lf.inflate(R.layout.pv_item_route, null));
        }
    }

    @Override
    public int getCount() {
        return viewList.size();
    }
    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // instantiateItem returns the page view itself, so a page matches only its own view.
        return arg0 == arg1;
    }
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view stays in viewList and is reattached if the page is instantiated again.
        container.removeView(viewList.get(position));
    }
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View convertView = viewList.get(position);
        container.addView(convertView);

        TextView tv_route = (TextView) convertView.findViewById(R.id.tv_route);
        TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
        TextView tv_walk = (TextView) convertView.findViewById(R.id.tv_walk);
        LinearLayout ll_bottom_circle = (LinearLayout) convertView.findViewById(R.id.ll_bottom_circle);

        // Cleared first because a cached view may still hold dots from an earlier instantiation,
        // which would otherwise pile up.
        ll_bottom_circle.removeAllViews();
        tv_route.setText(busPaths.get(position).busLine);
        tv_time.setText("约" + busPaths.get(position).time + "分钟");
        tv_walk.setText("步行约" + busPaths.get(position).walkDistance + "米");
        tv_distance.setText(busPaths.get(position).distance+"公里");

        // With a single route there is nothing to switch between, so the dot row is hidden.
        if (busPaths.size() == 1) {
            ll_bottom_circle.setVisibility(View.GONE);
        } else {
            // One dot per route; with 3 routes and position 1, three dots are added and only the
            // second is selected.
            for (int i = 0; i < busPaths.size(); i++) {
                ImageView circle = new ImageView(context);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // These margins are raw pixels, not dp.
                param.setMargins(10, 0, 10, 0);
                circle.setLayoutParams(param);
                circle.setBackgroundResource(R.drawable.map_route_bottom_circle);
                if (i == position) {
                    circle.setSelected(true);
                }
                ll_bottom_circle.addView(circle);
            }
        }
        return convertView;
    }



}
