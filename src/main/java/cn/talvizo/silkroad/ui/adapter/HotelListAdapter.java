/*
 * Shows hotels as list rows with a name, price, address, class and network image, taken from the
 * list given to setHotelInfos. getView reuses convertView and its ViewHolder when one is passed
 * in, and images load through the loader from ImageCacheManager.
 */
package cn.talvizo.silkroad.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.pricegrabber.HotelInfo;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;

public class HotelListAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    /**
     * Starts empty; getCount reports 0 rows for null.
     */
    private ArrayList<HotelInfo> hotelInfos;

    private View mLoadingView;

    public HotelListAdapter(Context context, View loadingView){
        this.mContext = context;
        this.inflater = LayoutInflater.from(context);
        hotelInfos = new ArrayList<HotelInfo>();
        this.mLoadingView = loadingView;
    }

    @Override
    public int getCount() {
        return hotelInfos == null ? 0 : hotelInfos.size();
    }

    @Override
    public HotelInfo getItem(int position) {
        return hotelInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // A null convertView gets a freshly inflated row with a holder stored as its tag;
        // otherwise the tag's holder is reused, and every field is rewritten below.
        if(convertView == null){
            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.list_item_hotel, null);
            viewHolder.hotelName = (TextView)view.findViewById(R.id.hotel_name_list);
            viewHolder.hotelPrice = (TextView)view.findViewById(R.id.hotel_price_list);
            viewHolder.hotelAddr = (TextView)view.findViewById(R.id.hotel_addr_list);
            viewHolder.hotelClass = (TextView)view.findViewById(R.id.hotel_class_list);
            viewHolder.hotelImage = (NetworkImageView)view.findViewById(R.id.hotel_image);
            view.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder)convertView.getTag();
            view = convertView;
        }

        viewHolder.hotelName.setText(hotelInfos.get(position).getName());
        // The price is prefixed with the yuan sign, so 368 shows as ￥368.
        viewHolder.hotelPrice.setText("￥"+hotelInfos.get(position).getPrice());
        viewHolder.hotelAddr.setText(hotelInfos.get(position).getAddr());
        viewHolder.hotelClass.setText(hotelInfos.get(position).getHotelClass());

        viewHolder.hotelImage.setVisibility(View.VISIBLE);
        // NetworkImageView takes the URL together with the shared ImageLoader; on a recycled row
        // the new URL replaces the request for the old one.
        viewHolder.hotelImage.setImageUrl(hotelInfos.get(position).getImageUrl(),
                ImageCacheManager.getInstance(mContext).getImageLoader());

        return view;
    }

    /**
     * Does not notify the ListView, so callers must call notifyDataSetChanged afterwards for the
     * rows to redraw.
     */
    public void setHotelInfos(ArrayList<HotelInfo> hotelInfos){
        this.hotelInfos = hotelInfos;
    }

    /**
     * Used in getView to get the image loader from ImageCacheManager.
     */
    Context mContext;

    private class ViewHolder{
        private TextView hotelName;
        private TextView hotelPrice;
        private TextView hotelAddr;
        private TextView hotelClass;
        private NetworkImageView hotelImage;
    }
}
