/*
 * Pager adapter for the bottom strip of the city plan screen, with one page per city. The
 * constructor inflates every page up front from the localized-name list held by the data center.
 * instantiateItem fills and attaches those cached views, and destroyItem detaches them. The "more"
 * and "map" buttons on every page share one click handler that starts another activity. That
 * handler uses the city at curPosition, which the caller keeps in step through setCurrentPosition,
 * not the page whose button was tapped.
 */
package cn.talvizo.silkroad.keytoplan.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.ui.PlanActivity;
import cn.talvizo.silkroad.keytoplan.ui.SiteRouteActivity;
import cn.talvizo.silkroad.keytoplan.ui.TravelInfoActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述 城市行程规划界面下部的ViewPager对应的PagerAdapter adapter
 */
public class BottomCityAdapter extends PagerAdapter implements View.OnClickListener
{

    /**
     * Localized and Chinese city names, indexed alike by page position, so cnames must be at least
     * as long as enames.
     */
    private List<String> enames;
    private List<String> cnames;

    private List<View> viewList;
    private PlanActivity.DataCenter dataCenter;
    private Context context;

    /**
     * Read only by onClick to choose the city; it stays 0 until setCurrentPosition is called.
     */
    private int curPosition = 0;//当前viewpager中的位置

    /**
     * Forwarded unchanged as the "param" extra when the info screen opens; it is null unless
     * setBundle was called.
     */
    private Bundle bundle;//上个页面传过来的参数，跳转时再传递下去

    public Bundle getBundle()
    {
        return bundle;
    }

    public void setBundle(Bundle bundle)
    {
        this.bundle = bundle;
    }

    public void setCurrentPosition(int current)
    {
        this.curPosition = current;
    }

    public BottomCityAdapter(Context context, PlanActivity.DataCenter dataCenter)
    {
        this.context = context;
        this.dataCenter = dataCenter;
        this.enames = dataCenter.getAllLocalizedName();
        this.cnames = dataCenter.getAllCName();
        viewList = new ArrayList<>();
        LayoutInflater lf = LayoutInflater.from(context);
        // The page count comes from enames alone, so a shorter cnames list fails in
        // instantiateItem, not here.
        int size = enames.size();
        for (int i = 0; i < size; i++)
        {
            View v = lf.inflate(R.layout.pv_item_point, null);
            v.setTag(i);
            viewList.add(v);
        }
    }

    @Override
    public int getCount()
    {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Only detaches the view; the cached view is added again when the page comes back.
        container.removeView(viewList.get(position));
    }

    /**
     * 重写实例化方法
     *
     * @param container viewPager
     * @param position  item索引
     * @return item布局view
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        View convertView = viewList.get(position);
        container.addView(convertView);
        // A new holder is built each time the page is shown, which sets this adapter as the click
        // listener on the two buttons again.
        ViewHolder holder = new ViewHolder(convertView);

        holder.tvCname.setText(cnames.get(position));
        holder.tvEname.setText(enames.get(position));

        // The cached view may already hold dots from an earlier showing, so they are cleared first
        // to keep them from piling up.
        holder.llBottomCircle.removeAllViews();
        //如果只有一个就不显示
        if (getCount() <= 1)
        {
            holder.llBottomCircle.setVisibility(View.GONE);
        } else
        {
            holder.llBottomCircle.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param;
            // One dot per page, and only the dot for this page is selected; with 3 cities at
            // position 1 the row shows three dots with the middle one selected.
            for (int i = 0; i < getCount(); i++)
            {
                ImageView circle = new ImageView(context);
                param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                param.setMargins(10, 0, 10, 0);
                circle.setLayoutParams(param);
                circle.setBackgroundResource(R.drawable.map_route_bottom_circle);
                if (i == position)
                {
                    circle.setSelected(true);
                }
                holder.llBottomCircle.addView(circle);
            }
        }
        return convertView;
    }

    @Override
    public void onClick(View v)
    {
        //这里的当前指的是右侧地图上那个
        String cityName = cnames.get(curPosition);
        switch (v.getId())
        {
            case R.id.tv_map:
                Intent intent_map = new Intent(context, SiteRouteActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("routeUnitList", (Serializable) dataCenter.getRouteUnitList());
                // Passes the day number that the data center gives for this city, minus one.
                bundle.putInt("curDay", dataCenter.getDayByCityName(cityName) - 1);
                intent_map.putExtra("data", bundle);
                context.startActivity(intent_map);
                break;
            case R.id.tv_more:
                Intent intent = new Intent(context, TravelInfoActivity.class);

                intent.putExtra("cityName", cityName);
                // Passes the bundle received from the previous screen so the next screen gets the
                // same parameters.
                intent.putExtra("param", this.bundle);
                context.startActivity(intent);
                break;
        }
    }

    public class ViewHolder
    {
        TextView tvCname;
        TextView tvEname;

        TextView tvMore;
        TextView tvMapRoute;

        LinearLayout llBottomCircle;

        public ViewHolder(View convertView)
        {
            tvCname = (TextView) convertView.findViewById(R.id.tv_cname);
            tvEname = (TextView) convertView.findViewById(R.id.tv_ename);

            tvMore = (TextView) convertView.findViewById(R.id.tv_more);
            tvMapRoute = (TextView) convertView.findViewById(R.id.tv_map);

            llBottomCircle = (LinearLayout) convertView.findViewById(R.id.ll_bottom_circle);

            tvMore.setOnClickListener(BottomCityAdapter.this);
            tvMapRoute.setOnClickListener(BottomCityAdapter.this);
        }
    }
}
