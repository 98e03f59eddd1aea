/*
 * Shows a list of articles, one row each, and builds a header with shortcut links. getView makes a
 * row view with a holder once and fills it again on every call from getItem. Each row shows the
 * article's name, text and source, and loads only its first image through the shared Universal
 * Image Loader. A waiting layout stays visible until that image finishes loading. The header
 * holder wires the shortcut views to SecondHeaderOnClickListener, which opens a screen for each of
 * four ids. getFirstTime and getLastTime parse the time strings of the first and last article.
 */
package cn.talvizo.silkroad.keytoplan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.keytoplan.ui.PlanActivity;
import cn.talvizo.silkroad.keytoplan.ui.TravelInfoActivity;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.ui.activity.HotelActivity;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.ui.activity.TicketActivity;
import cn.talvizo.silkroad.widget.CommonLoadMoreView;
import cn.talvizo.silkroad.widget.SwipeListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.List;

public class TravelBlogAdapter extends BaseAdapter {

    private Context mContext;
    private CommonLoadMoreView mLoadmoreItem;
    private SecondHeaderOnClickListener mListener;
    private SwipeListView mSwipeListView;
    private View mLoadingView;
    public boolean isLoadingMore;
    public boolean mNoMoreContent;
    private View.OnClickListener mTitleListener;
    /**
     * The options differ by constructor: only the second shows a placeholder while loading and has
     * its own error drawable. Both decode at RGB_565, which uses 2 bytes per pixel, round the
     * corners with radius 10 and subsample by powers of two.
     */
    private DisplayImageOptions options;
    private ArticleList recommends;
    private LayoutInflater inflater;
    /**
     * getHeaderView passes this as the inflate root, but nothing in this class assigns it, so the
     * call gets a null root and returns the header's own top view.
     */
    private ViewGroup rootView;
    /**
     * This one singleton instance does every image load for this adapter.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * The first constructor stores this, but nothing else in this class reads it.
     */
    private String feedType = "";

    /**
     * This constructor never sets recommends, so rows can only be built after setRecommendList.
     * It also hides loadingView at once, so that view must be non-null.
     */
    public TravelBlogAdapter(SwipeListView swipeListView, int left, Context context,
                               CommonLoadMoreView loadmoreItem, String feedType, List<String> tmcCards,
                               View loadingView) {
        mSwipeListView = swipeListView;
        mContext = context;
        mLoadmoreItem = loadmoreItem;
        this.feedType = feedType;
        inflater = LayoutInflater.from(context);

        mLoadingView = loadingView;
        mLoadingView.setVisibility(View.GONE);

        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.pic_default)
                .showImageOnFail(R.drawable.pic_default).cacheInMemory(true)
                .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();
    }
    /**
     * Only this constructor creates mListener, so header clicks work with it alone.
     */
    public TravelBlogAdapter(Context context, ArticleList articleList) {
        mContext = context;
        mListener = new SecondHeaderOnClickListener();
        recommends = articleList;
        inflater = LayoutInflater.from(context);
        options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.small_pic_default)
                .showImageOnLoading(R.drawable.small_pic_default)
                .showImageOnFail(R.drawable.small_pic_err_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .build();

    }
    /**
     * SecondHeaderViewHolder reads mTitleListener once, when it is built, so this setter must run
     * before getHeaderView. A later call does not change a header that already exists.
     */
    public void setTitleListener(View.OnClickListener l) {
        mTitleListener = l;
    }
    /**
     * Keeps the caller's ArrayList reference and refreshes the list at once, so later changes to
     * the same object show after the next notify.
     */
    public void setRecommendList(ArticleList articleList) {
        recommends = articleList;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A missing list or a null article collection both count as empty, so a null list shows no
        // rows.
        if(recommends != null && recommends.getArticles() != null) {
            return recommends.getArticles().size();
        }
        return 0;
    }

    @Override
    public Article getItem(int position) {
        // The index is checked only against negatives. For example, position 5 in a 5-article list
        // reaches List.get and throws IndexOutOfBoundsException.
        if(recommends != null 
                && recommends.getArticles() != null 
                && position >= 0) {
            return recommends.getArticles().get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }
    private View getHeaderView() {
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_of_second_view_of_homepage, rootView);
        // The holder is made only to find views and attach listeners. It is not kept as a tag, so
        // it cannot be reached afterwards.
        new SecondHeaderViewHolder(headerView);
        return headerView;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;  
        // Times each getView call and logs the elapsed milliseconds under the "usertrack" tag.
        long l = System.currentTimeMillis();
        // There is only one row layout, so any recycled convertView already carries a
        // ListItemViewHolder tag from newView.
        if (convertView == null) {  
            view = newView(parent, position);  
        } else {  
            view = convertView;  
        }  

        bindView(view, position);  
        Log.d("usertrack", "time:"+ (System.currentTimeMillis() - l));
        return view;  
    }

    private View newView(ViewGroup viewGroup, int itemPosition) { 
        ListItemViewHolder holder = new ListItemViewHolder(); 
        View view = null;
        // With a null parent, the layout_ parameters on the row's root element are not applied.
        view = inflater.inflate(R.layout.list_item_of_homepage, null);
        holder.tvName = (TextView)view.findViewById(R.id.tv_name);
        holder.tvText = (TextView) view.findViewById(R.id.tv_text);
        holder.ivBigImage = (ImageView)view.findViewById(R.id.iv_first_img);
        holder.tvSource = (TextView) view.findViewById(R.id.tv_source);
        holder.llLoadingLayout = (LinearLayout) view.findViewById(R.id.ll_waiting_layout);
        view.setTag(holder);  
        return view;  
    }  

    private void bindView(View view, int itemPosition) {  
        // Assumes the view came from newView. Any other view would fail this cast.
        ListItemViewHolder holder = (ListItemViewHolder) view.getTag();  
        holder.tvName.setText(getItem(itemPosition).getName());
        holder.tvText.setText(getItem(itemPosition).getText());
        // The source is shown after a fixed prefix, so a null source appears as the text "null".
        holder.tvSource.setText("来源： " + getItem(itemPosition).getSource());
        // The waiting layout is shown again on every bind, because a recycled row may have hidden
        // it for its earlier picture.
        holder.llLoadingLayout.setVisibility(View.VISIBLE);
        // Any exception in the image step is caught and ignored. The texts are already set, and
        // the waiting layout stays visible.
        try {
            // Only the first image is shown.
            if(getItem(itemPosition).getImageList() != null && getItem(itemPosition).getImageList().getImage() != null && getItem(itemPosition).getImageList().getImage().size() > 0){
                Log.i("TAG", "ImageUrl=" + getItem(itemPosition).getImageList().getImage().get(0));
                imageLoader.displayImage(getItem(itemPosition).getImageList().getImage().get(0), holder.ivBigImage, options, new ImageLoadingListener(){
                    @Override
                    public void onLoadingStarted(String arg0, View arg1) {

                    }
                    @Override
                    public void onLoadingFailed(String arg0, View arg1,
                            FailReason arg2) {

                    }
                    @Override
                    public void onLoadingComplete(String arg0, View arg1,
                            Bitmap arg2) {
                        // Only a successful load hides the waiting layout. After a failure or
                        // cancel it stays visible over the fallback drawable.
                        holder.llLoadingLayout.setVisibility(View.GONE);


                    }
                    @Override
                    public void onLoadingCancelled(String arg0, View arg1) {

                    }

                });
            } else {
                // No image: a null uri shows the empty-uri drawable in place of a recycled row's
                // picture, and the waiting layout goes.
                imageLoader.displayImage(null, holder.ivBigImage, options);
                holder.llLoadingLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
    }  

    private class ListItemViewHolder {  
        public TextView tvName;
        public TextView tvSource;
        public TextView tvText;
        public ImageView ivBigImage;
        public LinearLayout llLoadingLayout;
    }
    /**
     * Returns 0 for a missing or empty list. Otherwise it parses the first article's time, so a
     * time list of "1500","1400" gives 1500. A time that is not numeric makes parseLong throw
     * NumberFormatException.
     */
    public long getFirstTime() {
        long time = 0;
        if(recommends != null && recommends.getArticles() != null && recommends.getArticles().size() > 0) {
            Article article = recommends.getArticles().get(0);
            time = Long.parseLong(article.getTime());
        }
        return time;
    }
    /**
     * Does the same as getFirstTime but reads the article at size - 1, so "1500","1400" gives
     * 1400.
     */
    public long getLastTime() {
        long time = 0;
        if(recommends != null && recommends.getArticles() != null && recommends.getArticles().size() > 0) {
            int size = recommends.getArticles().size();
            Article article = recommends.getArticles().get(size - 1);
            time = Long.parseLong(article.getTime());
        }
        return time;
    }

    /**
     * A click on the image opens ImageShowActivity with the article's image-show list, starting at
     * the given position.
     */
    private void setImageListener(final Article article, ImageView image, final int position) {
        Log.d("TravelBlogAdapter", "setImageListener:" + article.getStringData());
        if(image != null && article != null) {
            image.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    ImageShowActivity.startActivity(mContext, article.getImageShowList(), position);
                }

            });
        }
    }
    /**
     * Only four ids open a screen. tv_title_right is also wired to this listener, but it falls to
     * default and does nothing.
     */
    public class SecondHeaderOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_hotel:
                    Intent hotelIntent = new Intent(mContext, HotelActivity.class);
                    mContext.startActivity(hotelIntent);
                    break;
                case R.id.tv_flight:
                    Intent flightIntent = new Intent(mContext, TicketActivity.class);
                    mContext.startActivity(flightIntent);
                    break;
                case R.id.tv_map:
                    Intent mapIntent = new Intent(mContext, TravelInfoActivity.class);
                    mContext.startActivity(mapIntent);
                    break;
                case R.id.tv_translate:
                    Intent translateIntent = new Intent(mContext, PlanActivity.class);
                    mContext.startActivity(translateIntent);
                    break;
                default:
                    break;
            }
        }

    }
    /**
     * Finds the header views, shows both title texts and hides search. It wires the right title
     * and four shortcuts to mListener and the left image to mTitleListener. tvGuessYouLike and
     * tvMoreJourney are found but get no listener.
     */
    private class SecondHeaderViewHolder {
        public ImageView titleLeftImage;
        public TextView tvTitle, tvTitleRight;
        public ImageView tvSearch;
        public TextView tvHotel, tvFlight, tvMap, tvTranslate, tvGuessYouLike, tvMoreJourney;

        public SecondHeaderViewHolder(View parentView) {
            titleLeftImage = (ImageView) parentView.findViewById(R.id.iv_title_left);
            tvTitle = (TextView) parentView.findViewById(R.id.tv_title);
            tvTitleRight = (TextView) parentView.findViewById(R.id.tv_title_right);
            tvSearch = (ImageView) parentView.findViewById(R.id.tv_search);
            tvHotel = (TextView) parentView.findViewById(R.id.tv_hotel);
            tvFlight = (TextView) parentView.findViewById(R.id.tv_flight);
            tvMap = (TextView) parentView.findViewById(R.id.tv_map);
            tvTranslate = (TextView) parentView.findViewById(R.id.tv_translate);
            tvGuessYouLike = (TextView) parentView.findViewById(R.id.tv_guess);
            tvMoreJourney = (TextView) parentView.findViewById(R.id.tv_more);

            tvTitle.setVisibility(View.VISIBLE);
            tvTitleRight.setVisibility(View.VISIBLE);
            tvSearch.setVisibility(View.GONE);
            // mListener is set only by the second constructor. With the first, these calls pass
            // null and clicks open nothing.
            tvTitleRight.setOnClickListener(mListener);
            tvHotel.setOnClickListener(mListener);
            tvFlight.setOnClickListener(mListener);
            tvMap.setOnClickListener(mListener);
            tvTranslate.setOnClickListener(mListener);
            titleLeftImage.setOnClickListener(mTitleListener);

        }
    }
}
