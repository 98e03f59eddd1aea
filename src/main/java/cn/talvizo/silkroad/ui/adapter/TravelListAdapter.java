/*
 * Feeds a list view with the articles of one feed type, held in a single ArticleList that
 * getCount, getItem and getView read. Loading starts in getHeadlineData. It fills the list from
 * cached database rows for feedType, or calls getFeedDataFromNetwork when there are no rows,
 * feedType is empty or reading fails. That method posts a Volley request. Its success listener
 * replaces or extends the list, stores each first page back in the database cache and hides the
 * loading view. Its error listener hides the loading view and shows an error toast.
 */
package cn.talvizo.silkroad.ui.adapter;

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
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.db.Article;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.keytoplan.tool.KeyToPlanController;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.model.JourneyInfo;
import cn.talvizo.silkroad.model.JourneyInfoList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.travelnotes.tool.TravelNotesController;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.widget.CommonLoadMoreView;
import cn.talvizo.silkroad.widget.SwipeListView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示列表的ListAdapter
 */
public class TravelListAdapter extends BaseAdapter {
	/**
	 * Log tag, and also the tag under which feed requests are queued in RequestManager.
	 */
	public final String TAG = "TravelListAdapter";
	
	private View mLoadingView;
	/**
	 * Set only by the first constructor. The callbacks use it to show the list and end
	 * pull-to-refresh, and skip it when it is null.
	 */
	private PullToRefreshListView mListView;
	private CommonLoadMoreView mLoadmoreItem;//加载更多控件
	private SwipeListView mSwipeListView;
	private Context mContext;
	private DatabaseManager mDatabaseManager;
	private KeyToPlanController cityInfoController;
	/**
	 * Category key: it picks the cache rows to read, forms the last path segment of the feed
	 * request, and is the type stored with cached responses. When it is empty, getHeadlineData
	 * skips the cache.
	 */
	private String feedType = "";
	private JourneyInfoList journeyInfoList = new JourneyInfoList();
	private ArrayList<JourneyInfo> journeyInfoArrayList = new ArrayList<>();
	/**
	 * The adapter's only data source. A first-page response replaces it; cache reads and later
	 * pages append to it.
	 */
	private ArticleList articleList = new ArticleList();
	/** 更多列表的正文列表类型 */
	public static final int ITEM_NORMAL = 0;
	/** 更多列表的图集文章列表类型 */
	public static final int ITEM_MULTI_PHOTO = 1; 
	/** 更多列表的没有图片的文章列表类型 */
	public static final int ITEM_NO_PIC = 2;
	/**
	 * Returned by getViewTypeCount, so ListView keeps this many recycling pools, although
	 * getItemViewType only reports ITEM_NORMAL.
	 */
	public static final int ITEM_TYPE_COUNT = 3;
	
	public boolean isLoadingMore;
	public boolean mNoMoreContent;
	private  TravelNotesController mController;

	/**
	 * Loads nothing, so the caller must start loading. feedType stays empty here, so
	 * getHeadlineData would go straight to the network.
	 */
	public TravelListAdapter(Context context, View loadingView, PullToRefreshListView listView){
		mContext = context;
		mLoadingView = loadingView;
		mListView = listView;
		mDatabaseManager = DatabaseManager.getInstance(mContext);

	}
	/**
	 * Loads at once. feedType must be set before getHeadlineData runs, because it decides which
	 * cache rows are read. rightViewWidth and words are not kept.
	 */
	public TravelListAdapter(SwipeListView listView, int rightViewWidth,
			Context context,CommonLoadMoreView loadmoreItem, String feedType, List<String> words, View loadingView) {
		mSwipeListView = listView;
		mContext = context;
		mLoadmoreItem = loadmoreItem;
		this.feedType = feedType;
		mLoadingView = loadingView;
		mDatabaseManager = DatabaseManager.getInstance(mContext);
		journeyInfoList.setArticles(new ArrayList<JourneyInfo>());
		getHeadlineData();
	}
	
	public ArrayList<JourneyInfo> getJourneyInfoArrayList() {
		return journeyInfoArrayList;
	}

	public void setJourneyInfoArrayList(ArrayList<JourneyInfo> journeyInfoArrayList) {
		this.journeyInfoArrayList = journeyInfoArrayList;
	}

	/**
	 * 展示当前板块列表数据
	 * 如果本地有缓存则获取缓存数据，如果没有缓存则获取服务器数据
	 */
	public void getHeadlineData() {

		try {
			if(!TextUtils.isEmpty(feedType)) {
				
				// Each cached row holds the text of one whole JSON response, as written by the
				// success callback.
				ArrayList<Article> articles = (ArrayList<Article>) mDatabaseManager.getArticles(feedType);
				if(articles != null && articles.size() > 0) {
					for(int i = 0; i < articles.size(); i++) {
						//请求本地缓存转换的数据
						ArticleList mlist = new ArticleList(articles.get(i).getText());
						// Rows are parsed in order and their articles appended, so two cached rows
						// of 10 articles each give a 20-item list.
						articleList.getArticles().addAll(mlist.getArticles());
					}
					if(mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
				} else {
					getFeedDataFromNetwork();
				}
			} else {
				getFeedDataFromNetwork();
			}
		} catch(Exception e) {
			// Any failure while reading or parsing the cache lands here. Articles already appended
			// stay until a first-page network response replaces the list.
			getFeedDataFromNetwork();
		}
	}
	
	/**
	 * 构造当前板块列表的请求参数和请求地址
	 */
	public void getFeedDataFromNetwork() {
		// Only non-"collect" feeds are sent from here, so "collect" yields no request.
		String URL;
		String FRONTDOOR_URL = "http://api.example:8088";
		
		
		// Every call sends the same body: update flag "0", the current time in milliseconds and a
		// count of "10".
		JSONObject newsRequest = new JSONObject();
		try {
			newsRequest.put("update", "0");
			newsRequest.put("time", System.currentTimeMillis());
			newsRequest.put("count", "10");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//收藏和其他板块不同
		if(!"collect".equals(feedType)) {
			URL = FRONTDOOR_URL + "/frontdoor/" + "api/category/" + feedType;
			// isMore is false here, so a success replaces the list and caches the response instead
			// of appending to it.
			JsonObjectRequest feedRequest = new JsonObjectRequest(Request.Method.POST, URL, newsRequest, updateDataSucceed(false), updateDataFail());
			RequestManager.getInstance(mContext).addToRequestQueue(feedRequest, TAG);
		}
	}
	
	/**
	 * 获取服务端更新数据成功后的回调
	 */
	public Response.Listener<JSONObject> updateDataSucceed(final boolean isMore) {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {

				try {
					Log.d(TAG, "updateDataSucceed response:" + response);
					// In this condition articleList is still the field. The local variable
					// declared below shadows it inside the branch, which is why
					// TravelListAdapter.this names the field. A later page is appended only when
					// the list already holds items; otherwise it is treated as a first page.
					if(isMore && (articleList != null && articleList.getArticles().size() > 0)) {

						ArticleList articleList = new ArticleList(response);
						if(articleList != null && articleList.getArticles().size() > 0) {
							TravelListAdapter.this.articleList.getArticles().addAll(articleList.getArticles());
						}
					} else {
						// A first page replaces the list, and its raw JSON is stored as a cache
						// row of type feedType, which getHeadlineData reads on the next load.
						TravelListAdapter.this.articleList = new ArticleList(response);
						Article newsArticle = new Article();
						newsArticle.setType(feedType);
						newsArticle.setText(response.toString());
						mDatabaseManager.insertArticle(newsArticle);
					}
					notifyDataSetChanged();
				} catch(Exception e) {
					
					e.printStackTrace();
				}
				// Placed after the try, so the loading view is hidden even when parsing throws.
				// Pages after the first leave the loading view alone.
				if(!isMore && mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if(mListView != null) {
					mListView.setVisibility(View.VISIBLE);
					// Only a later page ends a running pull-to-refresh here.
					if(isMore && mListView.isRefreshing()) {
						mListView.onRefreshComplete();
					}

				}
				// The count is taken after the update, so an empty first page or an unparsable
				// response shows the no-data toast.
				if(getCount() == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.no_data), Toast.LENGTH_LONG).show();
					
				}					
			}
		};
	}
	
	/**
	 * 获取服务端更新数据失败后的回调
	 */
	public Response.ErrorListener updateDataFail() {
		// For first and later pages alike, this hides the loading view, ends any refresh and shows
		// the error toast. The list keeps its current items.
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "updateDataFail response:" + error);
				
				if(mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if(mListView != null) {
					mListView.onRefreshComplete();
				}
				Toast.makeText(mContext, mContext.getString(R.string.error_data), Toast.LENGTH_LONG).show();

			}
		};
	}

	@Override
	public int getCount() {
		// A null article list counts as empty.
		return articleList.getArticles() == null ? 0 : articleList.getArticles().size();
	}

	@Override
	public Object getItem(int position) {
		return articleList.getArticles() == null? null : articleList.getArticles().get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// getItemViewType always returns ITEM_NORMAL, so the inflate branch below is the one that
		// runs, and recycled views carry a ViewHolder.
		int type = getItemViewType(position);
		cn.talvizo.silkroad.model.Article article;
		article = (cn.talvizo.silkroad.model.Article) getItem(position);
		ViewHolder holder;
		// ViewHolder pattern: views are looked up once per inflated row and then reused through
		// the tag.
		if(convertView == null) {
			holder = new ViewHolder();
			switch(type) {
			case ITEM_NORMAL:
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_travel, null);
				holder.travelImage = (NetworkImageView) convertView.findViewById(R.id.travel_image);
				holder.travelName = (TextView) convertView.findViewById(R.id.travel_name_text);
				holder.travelTime = (TextView) convertView.findViewById(R.id.travel_time_text);
			    break;

			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if(!TextUtils.isEmpty(article.getName())) {
			holder.travelName.setText(article.getName());

		} else {
			holder.travelName.setText("");
		}
		// String concatenation turns a null text into the word "null".
		holder.travelTime.setText(""+article.getText());
		switch(type) {

		case ITEM_NORMAL://更多图文界面
			// Placeholder and error images are set first. A URL is given only when the image list
			// has at least one entry, and only the first image is shown.
			if(article.getImageList()!=null) {
				holder.travelImage.setDefaultImageResId(R.drawable.small_pic_default);
				holder.travelImage.setErrorImageResId(R.drawable.small_pic_err_default);
				if(article.getImageList().getImage().size()>0) {
					holder.travelImage.setImageUrl(article.getImageList().getImage().get(0), ImageCacheManager.getInstance(mContext).getImageLoader());
				}

			}
		    break;

		}
		
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return ITEM_NORMAL;
	}
	
	@Override
	public int getViewTypeCount(){
		return ITEM_TYPE_COUNT;
	}
	/**
	 * 列表项的控件缓存
	 *
	 */
	class ViewHolder{
		NetworkImageView travelImage;
		TextView travelName;
		TextView travelTime;
	}
	public ArticleList getArticleList() {
		return articleList;
	}
	public void setArticleList(ArticleList articleList) {
		this.articleList = articleList;
	}
	
	/**
	 * 获取本地缓存中的第一条数据的时间戳
	 */
	public long getFirstTime() {
		long firstTime = 0;
		if(articleList != null && articleList.getArticles() != null && 
				articleList.getArticles().size() > 0) {
			cn.talvizo.silkroad.model.Article article = articleList.getArticles().get(0);
			// Parsed with Long.parseLong, so a null or non-numeric time throws
			// NumberFormatException. An empty list gives 0.
			firstTime = Long.parseLong(article.getTime());
		}
		return firstTime;
	}
	
	/**
	 * 获取本地缓存中的最后一条列表数据的时间戳
	 */
	public long getLastTime() {
		long lastTime = 0;
		if(articleList != null && articleList.getArticles() != null && 
				articleList.getArticles().size() > 0) {
			int size = articleList.getArticles().size();
			// Takes the last element at index size - 1; with 3 articles this is index 2.
			cn.talvizo.silkroad.model.Article article = articleList.getArticles().get(size - 1);
			lastTime = Long.parseLong(article.getTime());
		}
		return lastTime;
	}
	
	/**
	 * 图集列表模块头条图片点击监听
	 * @param article
	 * @param imageView
	 * @param index
	 */
	private void setImageListener(final cn.talvizo.silkroad.model.Article  article, ImageView imageView,final int index) {
		Log.d(TAG, "setImageListener:" + article.getStringData());
		if(imageView != null && article != null) {
			// A click opens ImageShowActivity on the article's image show list, starting at index.
			imageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ImageShowActivity.startActivity(mContext, article.getImageShowList(), index);					
				}
			});
		}
	}

}
