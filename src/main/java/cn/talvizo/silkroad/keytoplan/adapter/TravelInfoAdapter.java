/*
 * Keeps two lists. Rows come from journeyInfoArrayList and are drawn with one layout that has a
 * Volley NetworkImageView. articleList gathers cached articles for feedType, and getFirstTime and
 * getLastTime read their times. The first constructor calls getHeadlineData. That method parses
 * each stored database article's text into an ArticleList and appends the articles. If nothing is
 * cached, feedType is empty or any step throws, it calls getFeedDataFromNetwork, which builds
 * request fields and a url from feedType. Rows and cached articles are separate: filling
 * articleList does not change getCount.
 */
package cn.talvizo.silkroad.keytoplan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.db.Article;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.keytoplan.tool.KeyToPlanController;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.model.JourneyInfo;
import cn.talvizo.silkroad.model.JourneyInfoList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.travelnotes.tool.TravelNotesController;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.widget.CommonLoadMoreView;
import cn.talvizo.silkroad.widget.SwipeListView;

import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TravelInfoAdapter extends BaseAdapter {
    /**
     * The type of no pic, normal, multiply pic.
     * */
    public static final int ITEM_NO_PIC = 2;
    /**
     * getViewTypeCount reports ITEM_TYPE_COUNT, so ListView keeps three recycle pools.
     * getItemViewType returns only ITEM_NORMAL, so only pool 0 is used.
     */
    public static final int ITEM_NORMAL = 0;
    public static final int ITEM_MULTI_PHOTO = 1;
    public static final int ITEM_TYPE_COUNT = 3;
    /**
     * Log output from this class uses this tag text, not the class name.
     */
    public final String TAG = "TravelListAdapter";
    private Context mContext;
    private View mLoadingView;
    private String feedType = "";
    private PullToRefreshListView mListView;
    private CommonLoadMoreView mLoadmoreItem;
    private SwipeListView mSwipeListView;
    /**Whether the content is load more **/
    public boolean isLoadingMore;
    /**The flag for no more**/
    public boolean mNoMoreContent;
    /**The controller of the travel notes**/
    private TravelNotesController mController;
    /**the database manager**/
    private DatabaseManager mDatabaseManager; 
    /**model**/
    private JourneyInfoList journeyInfoList = new JourneyInfoList();
    /**
     * getCount, getItem and getView read this list directly, so it sets which rows appear.
     */
    private ArrayList<JourneyInfo> journeyInfoArrayList = new ArrayList<JourneyInfo>();
    private ArticleList articleList = new ArticleList();
    /**the controller**/
    private KeyToPlanController cityInfoController;

    /**
     * mDatabaseManager must be set before getHeadlineData, which reads from it at the end of
     * construction.
     */
    public TravelInfoAdapter(SwipeListView swipeListView, int left, Context context,
            CommonLoadMoreView loadmoreItem, String feedType, List<String> tmcCards,
            View loadingView) {
        mSwipeListView = swipeListView;
        mContext = context;
        mLoadmoreItem = loadmoreItem;
        this.feedType = feedType;

        mLoadingView = loadingView;
        mLoadingView.setVisibility(View.GONE);
        mDatabaseManager = DatabaseManager.getInstance(mContext);
        journeyInfoList.setArticles(new ArrayList<JourneyInfo>());
        getHeadlineData();
    }
    /**
     * This constructor neither hides loadingView nor loads data. feedType stays empty, so a later
     * getHeadlineData goes straight to getFeedDataFromNetwork.
     */
    public TravelInfoAdapter(Context context, View loadingView,
            PullToRefreshListView listView) {
        mContext = context;
        mLoadingView = loadingView;
        mListView = listView;
        mDatabaseManager = DatabaseManager.getInstance(mContext);
    }

    public ArrayList<JourneyInfo> getJourneyInfoArrayList() {
        return journeyInfoArrayList;
    }
    /**
     * Only replaces the reference and does not notify. The caller must call notifyDataSetChanged
     * to redraw.
     */
    public void setJourneyInfoArrayList(ArrayList<JourneyInfo> journeyInfoArrayList) {
        this.journeyInfoArrayList = journeyInfoArrayList;
    }
    /**
     * articleList is never cleared, so each call appends again. For example, two cached rows of 5
     * articles each add 10 articles per call.
     */
    public void getHeadlineData() {
        try {
            if(!TextUtils.isEmpty(feedType)) {
                List<Article> articles = mDatabaseManager.getArticles(feedType);
                if(articles != null && articles.size() > 0 ) {
                    ArticleList homePageList;
                    for(int i = 0; i < articles.size(); i++) {
                        homePageList = new ArticleList(articles.get(i).getText());
                        this.articleList.getArticles().addAll(homePageList.getArticles());
                    }
                    if(null != mLoadingView) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    // Only articleList changed, so the visible rows, which come from
                    // journeyInfoArrayList, stay the same.
                    notifyDataSetChanged();
                } else {
                    getFeedDataFromNetwork();
                }
            } else {
                getFeedDataFromNetwork();
            }
        } catch (Exception e) {
            getFeedDataFromNetwork();
        }
    }
    public void getFeedDataFromNetwork() {
        // The request asks for the first 10 items (update "0") with the current time in
        // milliseconds.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("update", "0");
            jsonObject.put("time", System.currentTimeMillis());
            jsonObject.put("count", "10");
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        String url = "";
        // For "collect" the url stays empty. Any other type is appended as the last path segment.
        if("collect".equals(feedType)) {
        } else {
            url = "http://f01.travelapp.example:8088/frontdoor/api/category/" + feedType;
        }
    }

    @Override
    public int getCount() {
        return journeyInfoArrayList == null ? 0 : journeyInfoArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        // There is no bounds check, so an index outside the list throws from ArrayList.get.
        return journeyInfoArrayList == null ? null : journeyInfoArrayList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    class ViewHolder {
        NetworkImageView travelImage;
        TextView travelName;
        TextView travelTime;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Always ITEM_NORMAL, so a new view always goes through the inflate branch.
        int nTagType = getItemViewType(position);
        ViewHolder viewHolder;
        if (null == convertView) {
            viewHolder = new ViewHolder();
            switch (nTagType) {
                case ITEM_NORMAL:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_travel, null);
                    viewHolder.travelImage = (NetworkImageView) convertView.findViewById(R.id.travel_image);
                    viewHolder.travelName = (TextView) convertView.findViewById(R.id.travel_name_text);
                    viewHolder.travelTime = (TextView) convertView.findViewById(R.id.travel_time_text);
                    break;
                default:
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A null or empty name sets "", so a recycled row does not keep the previous journey's
        // name.
        if (!TextUtils.isEmpty(journeyInfoArrayList.get(position).getName())) {
            viewHolder.travelName.setText(journeyInfoArrayList.get(position).getName());
        }else {
            viewHolder.travelName.setText("");
        }
        // Adding to "" turns the value into text. setText on a bare int would look it up as a
        // resource id instead.
        viewHolder.travelTime.setText(""+journeyInfoArrayList.get(position).getTravelTime());
        switch (nTagType) {
            case ITEM_NORMAL:
                // The default and error images are set only when an image list exists. A journey
                // with no image gets a null url, which shows the default image (or none) in place of
                // the recycled row's earlier picture.
                if(journeyInfoArrayList.get(position).getImageList() != null){
                    viewHolder.travelImage.setDefaultImageResId(R.drawable.small_pic_default);
                    viewHolder.travelImage.setErrorImageResId(R.drawable.small_pic_err_default);
                    // Once an image list exists, getImage() must not be null. Only the first url
                    // is loaded.
                    if(journeyInfoArrayList.get(position).getImageList().getImage().size() > 0) {
                        viewHolder.travelImage.setImageUrl(journeyInfoArrayList.get(position).getImageList().getImage().get(0), ImageCacheManager.getInstance(mContext)
                                .getImageLoader());
                    } else {
                        viewHolder.travelImage.setImageUrl(null, ImageCacheManager.getInstance(mContext).getImageLoader());
                    }
                } else {
                    viewHolder.travelImage.setImageUrl(null, ImageCacheManager.getInstance(mContext).getImageLoader());
                }
                break;
            default:
                break;
        }

        return convertView;
    }
    @Override
    public int getViewTypeCount() {
        return ITEM_TYPE_COUNT;
    }
    @Override
    public int getItemViewType(final int position) {
        return ITEM_NORMAL;
    }
    public ArticleList getArticleList() {
        return articleList;
    }
    public void setArticleList(ArticleList articleList) {
        this.articleList = articleList;
    }
    /**
     * Reads the cached articles, not the rows. An empty list gives 0, and a time that is not
     * numeric makes parseLong throw NumberFormatException.
     */
    public long getFirstTime() {
        long time = 0;
        if(articleList != null && articleList.getArticles() != null && articleList.getArticles().size() > 0) {
            cn.talvizo.silkroad.model.Article article = articleList.getArticles().get(0);
            time = Long.parseLong(article.getTime());
        }
        return time;
    }
    /**
     * Same as getFirstTime but reads the last article, so times "900","800" give 800.
     */
    public long getLastTime() {
        long time = 0;
        if(articleList != null && articleList.getArticles() != null && articleList.getArticles().size() > 0) {
            int size = articleList.getArticles().size();
            cn.talvizo.silkroad.model.Article article = articleList.getArticles().get(size - 1);
            time = Long.parseLong(article.getTime());
        }
        return time;
    }
    /**
     * A click on the image opens ImageShowActivity with the article's image-show list, starting at
     * the given position.
     */
    private void setImageListener(final cn.talvizo.silkroad.model.Article article, ImageView image, final int position) {
        Log.d("TravelListAdapter", "setImageListener:" + article.getStringData());
        if(image != null && article != null) {
            image.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View arg0) {
                    ImageShowActivity.startActivity(mContext, article.getImageShowList(), position);
                }

            });
        }
    }

}
