/*
 * Feeds a second home-page list: row 0 is a header with a title bar and shortcuts for hotels,
 * flights, map, translation, news, search and more trips, and each later row shows one recommended
 * article with its name, text, source and first image. getCount and getItem offset article
 * positions by one for the header. Header taps go through one SecondHeaderOnClickListener, which
 * starts activities from mContext or, for the right title button, calls the fragment's
 * ScrollChangedListener. The left title icon uses the listener from setTitleListener. Every
 * getView call inflates a new view, header or row, without reusing convertView.
 */
package cn.talvizo.silkroad.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.ui.MapActivity;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.translation.LanguageListActivity;
import cn.talvizo.silkroad.ui.activity.HotelActivity;
import cn.talvizo.silkroad.ui.activity.NewsListActivity;
import cn.talvizo.silkroad.ui.activity.SearchActivity;
import cn.talvizo.silkroad.ui.activity.TicketActivity;
import cn.talvizo.silkroad.ui.activity.TripBlogActivity;
import cn.talvizo.silkroad.ui.fragment.SilkRoadFragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HomePageListAdapter extends BaseAdapter {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions options;
    /**
     * Read when a header is built, so set it before row 0 is first drawn, or the left icon keeps a
     * null listener until the header is rebuilt.
     */
    private OnClickListener mTitleListener;
    private Context mContext;
    /**
     * Recommended articles behind rows 1 to n; a null list or a null article list shows only the
     * header.
     */
    private ArticleList recommends;
    /**
     * One instance shared by every header build, created in both constructors before any header
     * can exist.
     */
    private SecondHeaderOnClickListener mListener;

    /**
     * Private and not assigned in this class, so it stays null and inflate returns the header
     * without attaching it to a parent.
     */
    private ViewGroup rootView;

    /**
     * Set only by the three-argument constructor and called when the header's right title button
     * is tapped.
     */
    private SilkRoadFragment.ScrollChangedListener scrollChangedListener;

    public HomePageListAdapter(Context context, ArticleList list) {
        this.mContext = context;
        this.mListener = new SecondHeaderOnClickListener();
        this.recommends = list;
        // Loading, empty-URL and failure states all show the same small placeholder; images are
        // cached in memory and on disk, decoded as RGB_565 and drawn with corners of radius 10.
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.small_pic_err_default)
                .showImageForEmptyUri(R.drawable.small_pic_err_default)
                .showImageOnFail(R.drawable.small_pic_err_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
    }

    /**
     * Use this constructor when the header's right title button is in use; without it
     * scrollChangedListener stays null and a tap on that button does nothing.
     */
    public HomePageListAdapter(Context context, ArticleList list,
                               SilkRoadFragment.ScrollChangedListener scrollChangedListener) {
        this.mContext = context;
        this.mListener = new SecondHeaderOnClickListener();
        this.recommends = list;
        this.options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.small_pic_err_default)
                .showImageForEmptyUri(R.drawable.small_pic_err_default)
                .showImageOnFail(R.drawable.small_pic_err_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(10))
                .build();
        this.scrollChangedListener = scrollChangedListener;
    }

    public void setTitleListener(OnClickListener listener) {
        this.mTitleListener = listener;
    }

    /**
     * Swaps in the new articles and notifies the ListView so it re-reads the count and views.
     */
    public void setRecommendList(ArticleList list) {
        this.recommends = list;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // For example, 4 articles give 5 rows; a null list or a null article list gives just the
        // header.
        if (recommends == null || recommends.getArticles() == null) {
            return 1;
        }
        return 1 + recommends.getArticles().size();
    }

    @Override
    public Article getItem(int position) {
        // Positions below 1 (the header) return null, and position 2 returns get(1).
        if (recommends == null || recommends.getArticles() == null || position < 1) {
            return null;
        }
        return recommends.getArticles().get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private View getHeaderView() {
        // A new header is inflated on each call.
        View headerView = LayoutInflater.from(mContext).inflate(R.layout.header_of_second_view_of_homepage, rootView);
        // The holder is built only for what its constructor does, setting visibilities and
        // attaching listeners; the object itself is not kept.
        new SecondHeaderViewHolder(headerView);
        return headerView;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        if (position == 0) { // first must be Header
            view = getHeaderView();
        } else {
            // A new row is inflated on every call, so no text from an earlier article can carry
            // over; the holder lives only for this bind and the image callback.
            view = RelativeLayout.inflate(mContext, R.layout.list_item_of_homepage, null);
            final ListItemViewHolder tag = new ListItemViewHolder(view);

            // Rows are built only for positions 1 and up, where getItem returns an article; the
            // source is shown after a fixed label.
            tag.tvName.setText(getItem(position).getName());
            tag.tvText.setText(getItem(position).getText());
            tag.tvSource.setText("来源： " + getItem(position).getSource());

            // Any exception while reading the image list, such as from a null getImageList(), is
            // swallowed, and the row is left without an image.
            try {
                if (getItem(position).getImageList().getImage() != null && getItem(position).getImageList().getImage().size() > 0) {
                    Log.i("TAG", "ImageUrl=" + getItem(position).getImageList().getImage().get(0));
                    imageLoader.displayImage(getItem(position).getImageList().getImage().get(0), tag.ivBigImage, options,
                            new ImageLoadingListener() {

                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The waiting layout is hidden only once the image finishes
                                    // loading; on failure or cancellation it stays as it is.
                                    tag.llLoadingLayout.setVisibility(View.GONE);
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {

                                }
                            });
                }
            }catch (Exception e){}
        }
        return view;
    }

    /**
     * Dispatches header taps by view id: seven ids start an activity, tv_title_right calls
     * scrollChangedListener if one was given, and other ids do nothing.
     */
    public class SecondHeaderOnClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tv_hotel:
                    Intent hotelActivity = new Intent(mContext, HotelActivity.class);
                    mContext.startActivity(hotelActivity);
                    break;
                case R.id.tv_flight:
                    Intent flightActivity = new Intent(mContext, TicketActivity.class);
                    mContext.startActivity(flightActivity);
                    break;
                case R.id.tv_map:
                    Intent mapActivity = new Intent(mContext, MapActivity.class);
                    mContext.startActivity(mapActivity);
                    break;
                case R.id.tv_translate:
                    Intent translationActivity = new Intent(mContext, LanguageListActivity.class);
                    mContext.startActivity(translationActivity);
                    break;
                case R.id.tv_go_news:
                    mContext.startActivity(new Intent(mContext, NewsListActivity.class));
                    break;
                case R.id.tv_search_view:
                    mContext.startActivity(new Intent(mContext, SearchActivity.class));
                    break;
                case R.id.tv_more:
                    Intent tripBlogActivity = new Intent(mContext, TripBlogActivity.class);
                    mContext.startActivity(tripBlogActivity);
                    break;
                case R.id.tv_title_right:
                    if (scrollChangedListener != null) {
                        // After the call, control falls into default, which only breaks.
                        scrollChangedListener.OnResult();
                    }
                default:
                    break;
            }

        }

    }

    /**
     * Binds the row layout's views; ll_waiting_layout is the loading indicator that is hidden when
     * the image arrives.
     */
    private class ListItemViewHolder {
        public TextView tvName;
        public TextView tvText;
        public ImageView ivBigImage;
        public TextView tvSource;
        public LinearLayout llLoadingLayout;

        public ListItemViewHolder(View itemView) {

            this.tvName = (TextView) itemView.findViewById(R.id.tv_name);
            this.tvText = (TextView) itemView.findViewById(R.id.tv_text);
            this.ivBigImage = (ImageView) itemView.findViewById(R.id.iv_first_img);
            this.tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            this.llLoadingLayout = (LinearLayout) itemView.findViewById(R.id.ll_waiting_layout);
        }
    }

    /**
     * Its fields are filled only inside the constructor.
     */
    private class SecondHeaderViewHolder {
        public ImageView titleLeftImage;
        public TextView tvTitle;
        public TextView tvTitleRight;
        public TextView tvHotel;
        public TextView tvFlight;
        public TextView tvMap;
        public TextView tvTranslate;
        public TextView tvGuessYouLike;
        public TextView tvMoreJourney;
        public ImageView tvSearch;

        public SecondHeaderViewHolder(View headerView) {
            this.titleLeftImage = (ImageView) headerView.findViewById(R.id.iv_title_left);
            this.tvTitle = (TextView) headerView.findViewById(R.id.tv_title);
            this.tvTitleRight = (TextView) headerView.findViewById(R.id.tv_title_right);
            this.tvSearch = (ImageView) headerView.findViewById(R.id.tv_search);
            this.tvHotel = (TextView) headerView.findViewById(R.id.tv_hotel);
            this.tvFlight = (TextView) headerView.findViewById(R.id.tv_flight);
            this.tvMap = (TextView) headerView.findViewById(R.id.tv_map);
            this.tvTranslate = (TextView) headerView.findViewById(R.id.tv_translate);
            this.tvGuessYouLike = (TextView) headerView.findViewById(R.id.tv_guess);
            this.tvMoreJourney = (TextView) headerView.findViewById(R.id.tv_more);

            // In this header the title and the right title button are shown and the search icon is
            // hidden.
            this.tvTitle.setVisibility(View.VISIBLE);
            this.tvTitleRight.setVisibility(View.VISIBLE);
            this.tvSearch.setVisibility(View.GONE);

            // All shortcut views share mListener; tv_go_news and tv_search_view are looked up
            // directly because no field keeps them.
            this.tvMoreJourney.setOnClickListener(mListener);
            this.tvTitleRight.setOnClickListener(mListener);
            this.tvHotel.setOnClickListener(mListener);
            this.tvFlight.setOnClickListener(mListener);
            this.tvMap.setOnClickListener(mListener);
            this.tvTranslate.setOnClickListener(mListener);
            headerView.findViewById(R.id.tv_go_news).setOnClickListener(mListener);
            headerView.findViewById(R.id.tv_search_view).setOnClickListener(mListener);

            // Uses mTitleListener as it stands when the header is built.
            this.titleLeftImage.setOnClickListener(mTitleListener);
        }
    }

}
