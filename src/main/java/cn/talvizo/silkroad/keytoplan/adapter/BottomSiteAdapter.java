/*
 * Pager adapter for the bottom strip of the route planning screen, with one page per day of the
 * trip. The constructor inflates one view per entry in dailySites. instantiateItem fills each page
 * with its day label, the day's sites joined into a route string, the day's first site and a row
 * of page dots. setCurrentDay and then setCurrentSite let the caller replace the site text on the
 * current day's cached view without rebuilding the page.
 */
package cn.talvizo.silkroad.keytoplan.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能描述 线路景点规划界面下部的ViewPager对应的PagerAdapter adapter
 */
public class BottomSiteAdapter extends PagerAdapter
{

    private List<View> viewList;//每天线路对应的一页布局

    private Context context;

    /**
     * One list of site names per day, and its outer index is the page position.
     */
    List<ArrayList<String>> dailySites;

    /**
     * The day index that setCurrentSite uses; it must be below dailySites.size().
     */
    private int curDay = 0;

    private String TAG = "BottomSiteAdapter";

    /**
     * The position is a site index within dailySites.get(curDay); one outside the day's list is
     * ignored.
     */
    public void setCurrentSite(int postion)
    {
        // viewList is always set once construction finishes; the size check drops a site index at
        // or past the end of the day's list.
        if (viewList != null && postion < dailySites.get(curDay).size())
        {
            // Writes into the cached view for curDay whether or not that page is currently
            // attached.
            TextView tvSite = (TextView) viewList.get(curDay).findViewById(R.id.tv_site);
            Log.i(TAG, "当前点position=" + postion + " name=" + dailySites.get(curDay).get(postion));
            tvSite.setText(dailySites.get(curDay).get(postion));
        }

    }

    public void setCurrentDay(int curDay)
    {
        this.curDay = curDay;//setCurrentSite按curDay取当天的页面和景点
    }

    public BottomSiteAdapter(Context context, List<ArrayList<String>> dailySites)
    {
        this.context = context;
        this.dailySites = dailySites;
        viewList = new ArrayList<>();
        LayoutInflater lf = LayoutInflater.from(context);
        int size = dailySites.size();
        for (int i = 0; i < size; i++)
        {
            // One page per day; a day without sites shows no site.
            View v = lf.inflate(R.layout.pv_item_site, null);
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
        ViewHolder holder = new ViewHolder(convertView);
        // Page positions start at 0, so the day number shown is position + 1.
        holder.tvDay.setText("第" + (position + 1) + "天");

        //根据当前天数，把途中经过的线路取出来拼成route1->ruote2->...的形式
        String route = "";
        // Every site is followed by "->"; sites "A","B","C" give "A->B->C->", which the trim below
        // turns into "A->B->C".
        for (int i = 0; i < dailySites.get(position).size(); i++)
        {
            route += dailySites.get(position).get(i) + "->";
        }
        // A day with no sites leaves the route empty, and the trim is skipped because length - 2
        // would be negative.
        if (!TextUtils.isEmpty(route))
        {
            route = route.substring(0, route.length() - 2);//去掉最后的"->"
        }
        holder.tvRoute.setText(route);

        //默认显示当天的第一个景点
        holder.tvSite.setText(dailySites.get(position).isEmpty() ? "" : dailySites.get(position).get(0));
        // The cached view is reused, so dots from an earlier showing are removed first.
        holder.llBottomCircle.removeAllViews();
        //如果只有一个就不显示
        if (getCount() <= 1)
        {
            holder.llBottomCircle.setVisibility(View.GONE);
        } else
        {
            holder.llBottomCircle.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams param;
            // One dot per day, with only this page's dot selected; with a single day the row is
            // hidden instead.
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

    public class ViewHolder
    {
        TextView tvDay;//当前导航的天数(第x天)
        TextView tvSite;//当前景点
        TextView tvRoute;//当前线路
        LinearLayout llBottomCircle;

        public ViewHolder(View convertView)
        {
            tvDay = (TextView) convertView.findViewById(R.id.tv_day);
            tvSite = (TextView) convertView.findViewById(R.id.tv_site);
            tvRoute = (TextView) convertView.findViewById(R.id.tv_route);
            llBottomCircle = (LinearLayout) convertView.findViewById(R.id.ll_bottom_circle);
        }
    }
}
