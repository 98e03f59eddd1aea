/*
 * Shows one page per image URL in a view pager, and builds every page up front. initViews inflates
 * a page layout for each URL and starts loading its image through the shared image loader.
 * instantiateItem attaches the prebuilt page and redraws its row of dots with the current position
 * selected, and destroyItem detaches the page again.
 */
package cn.talvizo.silkroad.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.cache.ImageCacheManager;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class HomeImgPagerAdapter extends PagerAdapter {

    private Context context;
    private List<View> imgViews;
    private int defaultImg = R.drawable.small_pic_default;
    private int errorImg = R.drawable.small_pic_err_default;
    private List<String> listUrl;

    /**
     * Builds all pages at once, so urlList must not be null.
     */
    public HomeImgPagerAdapter(Context context, List<String> urlList) {
        this.context = context;
        this.listUrl = urlList;
        initViews();
    }

    public void initViews() {
        imgViews = new ArrayList<View>();
        for (int i = 0; i < listUrl.size(); i++) {
            View view =  RelativeLayout.inflate(context, R.layout.pv_item_home_img, null);
            NetworkImageView nivContent = (NetworkImageView) view.findViewById(R.id.ivContent);
            nivContent.setDefaultImageResId(defaultImg);
            nivContent.setErrorImageResId(errorImg);
            nivContent.setImageUrl(listUrl.get(i), ImageCacheManager.getInstance(context).getImageLoader());
            imgViews.add(view);
        }
    }
    
    public void setImageUrlList(List<String> urlList) {
        // Only stores the new list. Pages are rebuilt only by initViews, and getCount follows the
        // pages that were built.
        this.listUrl = urlList;
    }

    @Override
    public int getCount() {
        return imgViews.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages act as their own keys because instantiateItem returns the view itself.
        return arg0 == arg1;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imgViews.get(position));
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = imgViews.get(position);
        LinearLayout ll_bottom_circle = (LinearLayout) view.findViewById(R.id.ll_bottom_circle);
        // Dots are rebuilt each time a page is attached because each page owns its own indicator
        // row. With three URLs at position 1, three dots are added and the middle one is selected,
        // while a single URL hides the row.
        ll_bottom_circle.removeAllViews();
        if(listUrl.size() == 1){
            ll_bottom_circle.setVisibility(View.GONE);
        }else{
            for (int i = 0; i < listUrl.size(); i++) {
                ImageView dot = new ImageView(context);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(10, 0, 10, 0);
                dot.setLayoutParams(params);
                dot.setBackgroundResource(R.drawable.map_route_bottom_circle);
                if (i == position) { // 当前页面高亮状态会发生改变
                    dot.setSelected(true);
                }
                ll_bottom_circle.addView(dot);
            }
        }
        container.addView(view);
        return view;
    }

}
