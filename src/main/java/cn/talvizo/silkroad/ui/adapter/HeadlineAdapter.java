/*
 * Feeds a list view with article rows loaded from the network and, for the bookmark feed, from a
 * local table. The second constructor picks the source from the feed type: "collect" first shows
 * bookmarks stored on the device and then posts a bookmark request, while any other non-empty type
 * posts a category request. Volley listeners built by the factory methods either replace or extend
 * the shared article list, save what arrived, hide the loading view and call notifyDataSetChanged.
 * getView then builds each row from the article at that position, choosing its layout by whether
 * the article has images.
 */
package cn.talvizo.silkroad.ui.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.db.CollectArticleInfo;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.util.CollectDataBase;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.CommonLoadMoreView;
import cn.talvizo.silkroad.widget.SwipeListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HeadlineAdapter extends BaseAdapter {

    public final String TAG = "HeadlineAdapter";

    private Context mContext;
    private PullToRefreshListView mListView;
    private SwipeListView mSwipeListView;
    private DatabaseManager mDatabaseManager;
    private CommonLoadMoreView mLoadmoreItem;
    public boolean isLoadingMore ;
    /**
     * Backing list for every row. getCount, getItem and getItemViewType read it, and the response
     * listeners either append to it or replace it whole.
     */
    private ArticleList articleList;
    private View mLoadingView;
    public  boolean mNoMoreContent;
    /**
     * Bookmark rows read from the local table in the order getOrderedList gives. Element 0
     * supplies the time sent with the bookmark request.
     */
    ArrayList<CollectArticleInfo> collectList ;

    /**
     * Row view types returned by getItemViewType. Each one selects a layout and a set of holder
     * views in getView.
     */
    public static final int ITEM_NO_PIC = 0;
    public static final int ITEM_NORMAL = 1;
    public static final int ITEM_MULTI_PHOTO = 2;
    public static final int ITEM_TYPE_COUNT = 3;
    private CollectDataBase collectDataBase ;
    /**
     * Feed selector. "collect" means bookmarks, any other value is appended to the category
     * request path, and empty means the constructor starts no load.
     */
    private String feedType = "";
    
    /**
     * Leaves feedType empty and starts no request, so rows only arrive through later calls such as
     * getSearchData. mListView is set only here, so only this form gets its pull-to-refresh state
     * completed by the listeners.
     */
    public HeadlineAdapter(Context context, View loadingView, PullToRefreshListView listView) {
        articleList = new ArticleList();
        collectList = new ArrayList<CollectArticleInfo>();
        mContext = context;
        this.mLoadingView = loadingView;
        this.mListView = listView;
        this.mDatabaseManager = DatabaseManager.getInstance(mContext);

    }

    public HeadlineAdapter(SwipeListView swipeListView,int pagerindex, Context context,CommonLoadMoreView loadItem, String type,List<String> feedTypelist,
            View loadingView) {
        articleList = new ArticleList();
        collectList = new ArrayList<CollectArticleInfo>();
        mSwipeListView = swipeListView;
        mContext = context;
        mLoadmoreItem = loadItem;
        this.feedType = type;
        this.mLoadingView = loadingView;
        // Called before any null check, so this constructor needs a non-null loadingView.
        mLoadingView.setVisibility(View.GONE);
        mDatabaseManager = DatabaseManager.getInstance(mContext);
        collectDataBase = new CollectDataBase(mContext);
        // Gives the list a non-null article collection so that getHeadlineData's addAll and the
        // later inserts have something to add to.
        articleList.setArticles(new ArrayList<Article>());
        if ("collect".equals(feedType)) {
            getHeadlineData();
        } else if (!TextUtils.isEmpty(feedType)) {
            getFeedDataFromNetwork();
        }
        
    }

    /**
     * Shows the cached bookmarks at once, then posts a request with a count of 30. The response is
     * handled by getCollectSucceed.
     */
    public void getHeadlineData(){
        collectList = collectDataBase.getOrderedList();
        JSONObject params = new JSONObject();
        // With no cached bookmarks the request sends time 0. Otherwise it sends the mark time of
        // the first row in getOrderedList order.
        if(collectList.size() == 0){
            try {
                params.put("update", 1);
                params.put("count", "30");
                params.put("time", 0);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }else{
            try {
                params.put("update", 1);
                params.put("count", "30");
                params.put("time", collectList.get(0).getMarkTime());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }

        // Each stored row holds JSON text shaped {data:{docs:[...]}}, the same shape
        // getCollectSucceed writes. It is parsed with the markTime key and appended in table
        // order, and a row that fails to parse is skipped.
        for(int i = 0; i < collectList.size(); i++){
            try {
                ArticleList array = new ArticleList(collectList.get(i).getText(),"markTime");
                articleList.getArticles().addAll(array.getArticles());
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
             notifyDataSetChanged();
        }

        // The params object goes out as the JSON body of a POST. Fresh success and failure
        // listeners are created for each request.
        JsonObjectRequest headlineRequest = new JsonObjectRequest(Method.POST,
                "http://f01.app.example:8088/frontdoor/api/bookmark/doc", params, getCollectSucceed(), getCollectFail()) {
            
            // Volley builds the headers when it sends the request, so the session id is read at
            // that moment rather than when the request is created.
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
                return headers;
            }
            
        };

        // Tagging with TAG groups every request from this adapter under one tag in the shared
        // queue.
        RequestManager.getInstance(mContext).addToRequestQueue(headlineRequest, TAG);
    }

    
    /**
     * Each returned doc is inserted at index i, so the response's docs land at the top in response
     * order, ahead of rows already shown. For example, with rows [A,B] and docs [x,y] the result
     * is [x,y,A,B]. Each doc is also stored as its own row in the collectarticle table.
     */
    public Response.Listener<JSONObject> getCollectSucceed() {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.d(TAG, "get collect success"+response.toString());
                JSONObject dataObject = response.optJSONObject("data");
                if(dataObject != null){
                       JSONArray arr = dataObject.optJSONArray("docs");
                       if(arr != null && arr.length() > 0){                          
                           for(int i = 0; i< arr.length(); i++){
                               try {
                                   Article article = new Article(arr.getJSONObject(i),"marktime");
                                   if(article != null){                                       
                                       articleList.getArticles().add(i, article);
                                   }

                                   // Wraps the single doc in the {data:{docs:[doc]}} shape that
                                   // getHeadlineData's ArticleList parsing reads back on a later
                                   // call.
                                   JSONObject cached = new JSONObject();
                                   JSONObject data = new JSONObject();
                                   cached.put("data", data);
                                   JSONArray docs = new JSONArray();
                                   JSONObject doc = new JSONObject(article.toString());
                                   docs.put(doc);
                                   data.put("docs", docs);
                                   ContentValues values = new ContentValues();
                                   values.put("docid",article.getDocId());
                                   values.put("text", cached.toString());
                                   values.put("marktime",article.getMarkTime());
                                   collectDataBase.getWritableDatabase().insert("collectarticle", null , values);

                               } catch (JSONException e) {
                                   e.printStackTrace();
                               }
                               
                           }
                       
                   }

                    // The loading view is hidden and the list refreshed only when the response
                    // carries a data object.
                    if (mLoadingView != null) {
                        mLoadingView.setVisibility(View.GONE);
                    }
                    notifyDataSetChanged();
               }
            }
        };
    }

    /**
     * Only logs the error. The cached bookmarks already shown stay in place and no toast appears.
     */
    public Response.ErrorListener getCollectFail(){
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.d(TAG, "get collect fail"+arg0.toString());
                
            }
        };
    }
    
    /**
     * Requests 10 items with update "0" and the current time in milliseconds.
     */
    public void getFeedDataFromNetwork() {
        JSONObject params = new JSONObject();
        try {
              params.put("update", "0");
              params.put("time", System.currentTimeMillis());
              params.put("count", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        String url = "";
        
        if("collect".equals(feedType)){

        }else{
            url = "http://f01.app.example:8088/frontdoor/api/category/"+feedType;
        }
        // Passing false means the response replaces the whole list and is saved under feedType.
        JsonObjectRequest feedRequest = new JsonObjectRequest(Method.POST, url, params, updateDataSucceed(false), updateDataFail());
        RequestManager.getInstance(mContext).addToRequestQueue(feedRequest, TAG);

    }

    /**
     * Empty content sends nothing. A first search sends from "0" and the response replaces the
     * list. A later page sends the current row count as from: with 20 rows shown, it asks for 10
     * starting at 20, and the response is appended.
     */
    public void getSearchData(String content, final boolean isFirst) {
        if (!TextUtils.isEmpty(content)) {
            JSONObject params = new JSONObject();
            try {
                params.put("imei", SilkRoadApplication.mPhoneInfo.getImei());
                params.put("content", content);
                params.put("userId", "" + SilkRoadApplication.USER_ID);
                params.put("platformVersion", SilkRoadApplication.mPhoneInfo.getPlatformVersion());
                params.put("latitude", SilkRoadApplication.mPhoneInfo.getLatitude());
                params.put("longitude", SilkRoadApplication.mPhoneInfo.getLongitude());
                params.put("appVersion", SilkRoadApplication.mPhoneInfo.getAppVersion());

                // number of each load
                params.put("count", "10");

                if (!isFirst) {
                    params.put("from", getCount());
                } else {
                    // refresh, put from zero
                    params.put("from", "0");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The listener gets !isFirst, so a first search counts as a replace and every later
            // page as a load-more.
            JsonObjectRequest headlineRequest = new JsonObjectRequest(Method.POST, "http://f01.app.example:8088/frontdoor/api/search", params,
                    updateDataSucceed(!isFirst), updateDataFail());
            RequestManager.getInstance(mContext).addToRequestQueue(headlineRequest, TAG);
            // The loading view is shown only for a first search, which matches updateDataSucceed
            // hiding it only when the load is not a load-more.
            if (isFirst && mLoadingView != null) {
                mLoadingView.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Appends only when loading more and the list already has rows, so a load-more into an empty
     * list replaces it. A replacing response is also stored through DatabaseManager as an article
     * whose type is feedType and whose text is the raw response JSON.
     */
    public Response.Listener<JSONObject> updateDataSucceed(final boolean isloadmore) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    Log.d(TAG, "updateDataSucceed response:" + response);
                    if (isloadmore && articleList != null && articleList.getArticles().size() > 0) {
                        ArticleList array = new ArticleList(response);
                        if(array != null && array.getArticles().size() > 0){
                            articleList.getArticles().addAll(array.getArticles());
                        }
                    } else {
                        articleList = new ArticleList(response);
                        cn.talvizo.silkroad.db.Article article = new cn.talvizo.silkroad.db.Article();
                        article.setType(feedType);
                        article.setText(response.toString());
                        mDatabaseManager.insertArticle(article);
                    }
                    notifyDataSetChanged();
                    
                } catch (Exception e) {
                    e.printStackTrace();
                }
                
               
                if (!isloadmore && mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                // Ends the pull-to-refresh animation only when one is running, and makes the list
                // visible.
                if (mListView != null) {
                    mListView.setVisibility(View.VISIBLE);
                    if (mListView.isRefreshing()) {
                        mListView.onRefreshComplete();
                    }

                }

                // The no-data toast depends on the row count after the update, so an appended page
                // that brings nothing new shows no toast while rows remain.
                if (getCount() == 0) {
                    Toast.makeText(mContext, mContext.getString(R.string.no_data), Toast.LENGTH_LONG).show();
                   
                }
            }
        };
    }

    /**
     * Clears the loading view and refresh state and shows an error toast. The list keeps whatever
     * it already held.
     */
    public Response.ErrorListener updateDataFail() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                Log.d(TAG, "updateDataFail response:" + arg0);
                if (mLoadingView != null) {
                    mLoadingView.setVisibility(View.GONE);
                }
                if (mListView != null) {
                    mListView.onRefreshComplete();
                }
                
                Toast.makeText(mContext, mContext.getString(R.string.error_data), Toast.LENGTH_LONG).show();
            }
        };
    }

    @Override
    public int getCount() {

        // A null article collection counts as zero rows, for example after setArticleList with an
        // empty ArticleList.
        return (articleList.getArticles() == null) ? 0 : articleList.getArticles().size();
    }

    @Override
    public Object getItem(int position) {
        // position must lie within 0..getCount()-1, since List.get throws
        // IndexOutOfBoundsException outside that range.
        return (articleList.getArticles() == null) ? null : articleList.getArticles().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift whenever getCollectSucceed inserts rows at the top.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView arrives only for the same view type, so the holder stored in its
        // tag matches the layout inflated for that type.
        int type = getItemViewType(position);
        Log.d("usertrack", "postion:" + position);
        final Article article = (Article) getItem(position);
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // A new view gets a holder filled with the children of the chosen layout. ITEM_NO_PIC
            // leaves ivThumb null because its layout has no thumbnail.
            viewHolder = new ViewHolder();
            switch (type) {
                case ITEM_NO_PIC:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_headline_list_item_nopic, null);

                    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    viewHolder.tvCommentsCount = (TextView) convertView.findViewById(R.id.tvCommentsCount);
                    viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
                    break;
                case ITEM_NORMAL:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_headline_list_item_normal, null);
                    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    viewHolder.tvCommentsCount = (TextView) convertView.findViewById(R.id.tvCommentsCount);
                    viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
                    viewHolder.ivThumb = (NetworkImageView) convertView.findViewById(R.id.ivCardWeiboThumb);
                    break;
                case ITEM_MULTI_PHOTO:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_headline_list_item_whole, null);
                    viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
                    viewHolder.tvCommentsCount = (TextView) convertView.findViewById(R.id.tvCommentsCount);
                    viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
                    viewHolder.ivThumb = (NetworkImageView) convertView.findViewById(R.id.ivCardWeiboThumb);
                    break;
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The comment count is set only when non-empty, with the opinion string appended to the
        // number.
        if (!TextUtils.isEmpty(article.getCommentCount())) {
            viewHolder.tvCommentsCount.setText(article.getCommentCount()+ mContext.getString(R.string.opinion));
        }
        // For two particular source names the title is cut before a marker. For the second one the
        // marker is the first underscore, so "Hotel_City" shows as "Hotel". A name without the
        // marker is shown whole, and an empty name clears the title.
        if(article.getSource().equals("马蜂窝")){
            if (!Utils.isEmpty(article.getName())) {
                String title = article.getName();
                if(title.indexOf("点评") != -1){
                    int x = title.indexOf("点评");
                     viewHolder.tvTitle.setText(title.substring(0, x));
                }else{
                    viewHolder.tvTitle.setText("" + article.getName());
                }
                
            } else {
                viewHolder.tvTitle.setText("");
            }
        }else if(article.getSource().equals("去哪儿")){
            if (!Utils.isEmpty(article.getName())) {
                String title = article.getName();
                if(title.indexOf("_") != -1){
                    int x = title.indexOf("_");
                     viewHolder.tvTitle.setText(title.substring(0, x));
                }else{
                    viewHolder.tvTitle.setText("" + article.getName());
                }
                
            } else {
                viewHolder.tvTitle.setText("");
            }
            
        } 
        else if (!Utils.isEmpty(article.getName())) {
            viewHolder.tvTitle.setText(article.getName());
        } else {
            viewHolder.tvTitle.setText("");
        }
        
        if (!TextUtils.isEmpty(article.getSource())) {
            viewHolder.tvFrom.setText(article.getSource());
        }
        // Thumbnail rows load the first image URL through the shared image loader. The default
        // drawable shows while loading and the error drawable shows on failure.
        switch (type) {
            case ITEM_NO_PIC:
                break;
            case ITEM_NORMAL:
                if (article.getImageList() != null) {
                    viewHolder.ivThumb.setVisibility(View.VISIBLE);
                    viewHolder.ivThumb.setDefaultImageResId(R.drawable.small_pic_default);
                    viewHolder.ivThumb.setErrorImageResId(R.drawable.small_pic_err_default);
                    viewHolder.ivThumb.setImageUrl(article.getImageList().getImage().get(0), ImageCacheManager.getInstance(mContext).getImageLoader());
                }
                break;
            case ITEM_MULTI_PHOTO:
                viewHolder.ivThumb.setVisibility(View.VISIBLE);
                viewHolder.ivThumb.setDefaultImageResId(R.drawable.small_pic_default);
                viewHolder.ivThumb.setErrorImageResId(R.drawable.small_pic_err_default);
                viewHolder.ivThumb.setImageUrl(article.getImageList().getImage().get(0), ImageCacheManager.getInstance(mContext).getImageLoader());
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Articles with no image list, or an empty one, get ITEM_NO_PIC. Any article with at least one
     * image gets ITEM_MULTI_PHOTO, whose layout shows that first image.
     */
    @Override
    public int getItemViewType(int position) {
        if (articleList.getArticles() != null && articleList.getArticles().get(position) != null) {
            Article article = articleList.getArticles().get(position);
            if (article.getImageList() == null || article.getImageList().getImage() == null || article.getImageList().getImage().size() == 0) {
                return ITEM_NO_PIC;
            } else {
                return ITEM_MULTI_PHOTO;
            }
        } else {
            return super.getItemViewType(position);
        }

    }

    /**
     * 列表不同样式的种类
     * 
     */
    @Override
    public int getViewTypeCount() {
        return 100;
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById. getView fills only
     * the title, comment count, source and thumbnail fields.
     */
    class ViewHolder {
        TextView tvTitle;
        TextView tvCommentsCount;
        TextView tvFrom;
        TextView tvTime;
        NetworkImageView ivThumb;
        NetworkImageView ivLeft;
        NetworkImageView ivMiddle;
        NetworkImageView ivRight;
    }

    public ArticleList getArticleList() {
        return articleList;
    }

    /**
     * Swaps the backing list without calling notifyDataSetChanged, so the caller must notify for
     * the change to show.
     */
    public void setArticleList(ArticleList articleList) {
        this.articleList = articleList;
    }

    /**
     * Uses the first row's mark time when it is present, otherwise its time, and returns 0 for an
     * empty list. Long.parseLong throws NumberFormatException if the chosen string is not a
     * number.
     */
    public long getFirstTime() {
        long firstTime = 0;
        if (articleList != null && articleList.getArticles() != null && articleList.getArticles().size() > 0) {
            Article article = articleList.getArticles().get(0);
            firstTime = Long.parseLong(TextUtils.isEmpty(article.getMarkTime()) ? article.getTime() : article.getMarkTime());
        }
        return firstTime;
    }

    /**
     * Same rule as getFirstTime, but applied to the last row.
     */
    public long getLastTime() {
        long lastTime = 0;
        if (articleList != null && articleList.getArticles() != null && articleList.getArticles().size() > 0) {
            int length = articleList.getArticles().size();
            Article article = articleList.getArticles().get(length - 1);
            lastTime = Long.parseLong(TextUtils.isEmpty(article.getMarkTime()) ? article.getTime() : article.getMarkTime());
        }
        return lastTime;
    }
    
    /**
     * Makes a click on imageView open ImageShowActivity at index within the article's image list.
     * A null view or article sets no listener.
     */
    private void setImageListener(final Article article, final ImageView imageView, final int index) {
        Log.d(TAG, "setImageListener:" + article.getStringData());
        if (imageView == null || article == null) {
            return;
        }

        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ImageShowActivity.startActivity(mContext, article.getImageShowList(), index);
            }
        });

    }


}
