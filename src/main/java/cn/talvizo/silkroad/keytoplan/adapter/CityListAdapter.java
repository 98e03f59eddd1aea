/*
 * List adapter that shows one row per city, with the matching country in the same row. The city
 * and country lists are parallel and indexed alike. setData swaps both lists and redraws the list.
 */
package cn.talvizo.silkroad.keytoplan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

import java.util.List;

/**
 * 功能描述 旅程规划-》城市列表界面的adapter
 */
public class CityListAdapter extends BaseAdapter
{
    private List<String> cityList;
    private List<String> coutryList;
    private Context context;
    public CityListAdapter(List<String> city,List<String> country,Context context)
    {
        cityList = city;
        coutryList = country;
        this.context = context;
    }

    public void setData(List<String> city,List<String> country)
    {
        cityList = city;
        coutryList = country;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // The row count comes from the city list alone, and a null list gives no rows.
        return cityList == null ? 0 : cityList.size();
    }

    @Override
    public String getItem(int position)
    {
        return cityList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Every row reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A fresh row is inflated on every call, and convertView is never reused.
        View view = RelativeLayout.inflate(context, R.layout.list_item_citylist,null);
        TextView country = (TextView)view.findViewById(R.id.tv_country);
        TextView city = (TextView)view.findViewById(R.id.tv_city);
        // A non-empty country list is read at the same position as the city, so it must be at
        // least as long as the city list.
        if(coutryList != null && coutryList.size() > 0)
        country.setText(coutryList.get(position));
        if(cityList != null && cityList.size() > 0)
        city.setText(cityList.get(position));
        return view;
    }
}
