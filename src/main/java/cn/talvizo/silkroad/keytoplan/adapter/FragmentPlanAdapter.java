/*
 * Adapter that fills a list of articles and renders each as one of three row layouts. Data comes
 * first from the database cache stored under the feed type; when that is empty or fails, a POST to
 * the feed endpoint fetches it instead. Search requests page through results by sending the
 * current row count as the offset. The Volley success listener either replaces the shared
 * articleList and caches the raw response, or appends a further page, then calls
 * notifyDataSetChanged. getView then uses getItemViewType to pick a layout by how many images an
 * article has.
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
import android.widget.Toast;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.cache.ImageCacheManager;
import cn.talvizo.silkroad.db.Article;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.util.Utils;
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

public class FragmentPlanAdapter extends BaseAdapter {
	public final String TAG = "HeadlineAdapter";
	private Context mContext;
	private DatabaseManager mDatabaseManager;
	private SwipeListView mSwipeListView;
	private View mLoadingView;
	private PullToRefreshListView mListView;
	private CommonLoadMoreView mLoadmoreItem;
	/**
	 * Shared list state: replaced or extended by the success listener, appended to from the cache,
	 * and read by getCount, getItem, getItemViewType and getView.
	 */
	private ArticleList articleList;
	public boolean mNoMoreContent;
	public boolean isLoadingMore;
	public static final int ITEM_NORMAL = 0;
	public static final int ITEM_MULTI_PHOTO = 1;
	public static final int ITEM_NO_PIC = 2;
	public static final int ITEM_TYPE_COUNT = 3;
	/**
	 * Used both as the database cache key and as the last path segment of the feed URL.
	 */
	private String feedType = "";
	/**
	 * Starts with an empty article list and loads data right away, so the cache-or-network lookup
	 * runs before the adapter is attached.
	 */
	public FragmentPlanAdapter(SwipeListView listView,int normalLeftViewWidth, Context context,CommonLoadMoreView loadmoreItem, String feedTypeP, List<String> heightList, View loadingView) {
		articleList = new ArticleList();
		mSwipeListView = listView;
		mContext = context;
		mLoadmoreItem = loadmoreItem;
		feedType = feedTypeP;
		mLoadingView = loadingView;
		mDatabaseManager = DatabaseManager.getInstance(mContext);
		articleList.setArticles(new ArrayList<cn.talvizo.silkroad.model.Article>());
		getHeadlineData();
	}
	/**
	 * Leaves feedType empty and starts no load, so data only arrives through the callers' own
	 * calls such as getSearchData.
	 */
	public FragmentPlanAdapter(Context context,View loadingView, PullToRefreshListView listView){
		articleList = new ArticleList();
		mContext = context;
		mLoadingView = loadingView;
		mListView = listView;
		mDatabaseManager = DatabaseManager.getInstance(mContext);
	}
	/**
	 * Each cached row holds the full text of one earlier response; every row is parsed back into
	 * an ArticleList and its articles appended in stored order.
	 */
	public void getHeadlineData(){
		try {
			if (!TextUtils.isEmpty(feedType)) {
				
				ArrayList<Article> articles = (ArrayList<Article>) mDatabaseManager.getArticles(feedType);
				if (articles != null && articles.size() > 0) {
					for (int index = 0;index < articles.size(); index++) {
						ArticleList list = new ArticleList(articles.get(index).getText());
						articleList.getArticles().addAll(list.getArticles());
					}
					
					// The loading view is hidden only when cached rows exist; the network path
					// hides it in its own listeners.
					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
					notifyDataSetChanged();
				}else{
					getFeedDataFromNetwork();
				}
			}else{
				getFeedDataFromNetwork();
			}
		} catch (Exception e) {
			getFeedDataFromNetwork();
		}
	}
	/**
	 * Asks for the first 10 items of the feed, stamped with the current time in milliseconds.
	 */
	public void getFeedDataFromNetwork(){
		JSONObject param = new JSONObject();
		try {
			param.put("update", "0");
			param.put("time", System.currentTimeMillis());
			param.put("count", "10");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For the "collect" feed type no request is sent, so neither listener runs and the loading
		// view keeps its state.
		if (!"collect".equals(feedType)) {
			String url = "http://api.example:8088/frontdoor/api/category/" + feedType;
			// Passing false makes the response replace the list and be written to the cache.
			JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, url, param, updateDataSucceed(false), updateDataFail());
			RequestManager.getInstance(mContext).addToRequestQueue(request, TAG);
		}
	}
	
	/**
	 * Does nothing for an empty keyword. On refresh the offset is 0; otherwise it is the rows
	 * already shown, so with 20 articles loaded the next page starts at 20.
	 */
	public void getSearchData(String keyword, final boolean isRefresh) {
		if (!TextUtils.isEmpty(keyword)) {
			JSONObject param = new JSONObject();
			try {
				param.put("imei", SilkRoadApplication.mPhoneInfo.getImei());
				param.put("content", keyword);
				param.put("userId", "" + SilkRoadApplication.USER_ID);
				param.put("platformVersion", SilkRoadApplication.mPhoneInfo.getPlatformVersion());
				param.put("latitude", SilkRoadApplication.mPhoneInfo.getLatitude());
				param.put("longitude", SilkRoadApplication.mPhoneInfo.getLongitude());
				param.put("appVersion", SilkRoadApplication.mPhoneInfo.getAppVersion());
				param.put("count", "10");
				if (isRefresh) {
					param.put("from", "0");
				}else {
					param.put("from", getCount());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JsonObjectRequest request = null;
					request = new JsonObjectRequest(Request.Method.POST,"http://api.example:8088/frontdoor/api/search", param,
							updateDataSucceed(!isRefresh), updateDataFail());
			RequestManager.getInstance(mContext).addToRequestQueue(request, TAG);
			// The loading view is shown only for a refresh, after the request is queued.
			if (isRefresh && mLoadingView != null) {
				mLoadingView.setVisibility(View.VISIBLE);
			}
		}
		
	}
	/**
	 * Builds the success callback; isLoadmore chooses between replacing and appending.
	 */
	public Response.Listener<JSONObject> updateDataSucceed(final boolean isLoadmore){
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.d(TAG, "updateDataSucceed response:" + response);
					// A load-more against an empty list also takes this branch, so the first page
					// is never appended to nothing; only replacing responses are cached.
					if (!isLoadmore || articleList == null || articleList.getArticles().size()<=0) {
						articleList = new ArticleList(response);
						Article article = new Article();
						article.setType(feedType);
						article.setText(response.toString());
						mDatabaseManager.insertArticle(article);
					}else{
						// An empty page leaves the list unchanged, so getCount stays where it was.
						ArticleList tempList = new ArticleList(response);
						if (tempList != null && tempList.getArticles().size() > 0) {
							articleList.getArticles().addAll(tempList.getArticles());
						}
					}
					// Parse or database errors are swallowed here, but the view updates below
					// still run, so the loading view and refresh header are still closed.
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!isLoadmore && mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if (mListView != null) {
					mListView.setVisibility(View.VISIBLE);
					// The pull-to-refresh header is closed after a refresh and after a load-more.
					if (mListView.isRefreshing()) {
						mListView.onRefreshComplete();
					}
				}
				// Counts the whole list after the update, so an empty load-more page only shows
				// the message when nothing is listed at all.
				if (getCount() == 0) {
					Toast.makeText(mContext, mContext.getString(R.string.no_data), Toast.LENGTH_LONG).show();
				}

			}
		};
	}
	/**
	 * On a network failure, hides the loading view, closes the refresh header unconditionally and
	 * shows the error message; the current list is left as is.
	 */
	public Response.ErrorListener updateDataFail(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "updateDataFail response:" + error);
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
		// A null article list counts as zero rows.
		return articleList.getArticles() == null ? 0 : articleList.getArticles().size();
	}

	@Override
	public Object getItem(int position) {
		return articleList.getArticles() == null ?null:articleList.getArticles().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public int getViewTypeCount() {
		// Must match the three distinct values getItemViewType returns, 0 to 2, so ListView
		// recycles rows only into a layout of the same type.
		return ITEM_TYPE_COUNT;
	}
	
	/**
	 * Which fields are filled depends on the layout: ivThumb only for the one-image row, ivLeft,
	 * ivMiddle and ivRight only for the multi-photo row, and neither for the no-picture row.
	 */
	class ViewHolder {
		TextView tvTitle;
		TextView tvCommentsCount;
		TextView tvFrom;
		TextView tvTime;
		NetworkImageView ivThumb;
		NetworkImageView ivLeft,ivMiddle,ivRight;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The type is computed before the recycling check so a new row gets the right layout; a
		// recycled convertView already has the matching layout and holder.
		int itemType = getItemViewType(position);
		ViewHolder viewHolder = null;
		final cn.talvizo.silkroad.model.Article article = (cn.talvizo.silkroad.model.Article) getItem(position);
		if (convertView == null) {
			viewHolder = new ViewHolder();
			switch (itemType) {
			case ITEM_NORMAL: {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_headline_list_item_normal, null);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				viewHolder.tvCommentsCount = (TextView) convertView.findViewById(R.id.tvCommentsCount);
				viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.ivThumb = (NetworkImageView) convertView.findViewById(R.id.ivCardWeiboThumb);
				break;
			}
			case ITEM_MULTI_PHOTO: {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_headline_list_item_multi_photo, null);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				viewHolder.tvCommentsCount = (TextView) convertView.findViewById(R.id.tvCommentsCount);
				viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.ivLeft = (NetworkImageView) convertView.findViewById(R.id.ivLeft);
				viewHolder.ivMiddle = (NetworkImageView) convertView.findViewById(R.id.ivMiddle);
				viewHolder.ivRight = (NetworkImageView) convertView.findViewById(R.id.ivRight);
				break;
			}
			case ITEM_NO_PIC: {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vw_headline_list_item_nopic, null);
				viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				viewHolder.tvCommentsCount = (TextView) convertView.findViewById(R.id.tvCommentsCount);
				viewHolder.tvFrom = (TextView) convertView.findViewById(R.id.tvFrom);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				break;
			}
			default:
				break;
			}
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		if (!TextUtils.isEmpty(article.getCommentCount())) {
			viewHolder.tvCommentsCount.setText(article.getCommentCount()+mContext.getString(R.string.opinion));
		}
		
		// The title is cleared when empty, so a recycled row does not show the previous article's
		// title.
		if (!Utils.isEmpty(article.getTitle())) {
			viewHolder.tvTitle.setText(article.getTitle());
		}else {
			viewHolder.tvTitle.setText("");
		}
		
		if (!Utils.isEmpty(article.getTime())) {
			// The time string is parsed as a long and formatted by Utils.getVirtualDate.
			final long d = Long.parseLong(article.getTime());
			viewHolder.tvTime.setText(Utils.getVirtualDate(d));
		}else {
			viewHolder.tvTime.setText("");
		}
		
		if (!TextUtils.isEmpty(article.getFrom())) {
			viewHolder.tvFrom.setText(article.getFrom());
		}
			
		switch (itemType) {
		case ITEM_NORMAL: {
			// A row of this type has exactly one image, so index 0 exists.
			if (article.getImageList() != null) {
				viewHolder.ivThumb.setVisibility(View.VISIBLE);
				viewHolder.ivThumb.setDefaultImageResId(R.drawable.small_pic_default);
				viewHolder.ivThumb.setErrorImageResId(R.drawable.small_pic_err_default);
				viewHolder.ivThumb.setImageUrl(article.getImageList().getImage().get(0), ImageCacheManager.getInstance(mContext).getImageLoader());
			}
			break;
		}
		case ITEM_MULTI_PHOTO: {
			// The multi-photo type is chosen only for three or more images, so indexes 0, 1 and 2
			// all exist; images past the third are not shown.
			viewHolder.ivLeft.setDefaultImageResId(R.drawable.small_pic_default);
			viewHolder.ivLeft.setErrorImageResId(R.drawable.small_pic_err_default);
			viewHolder.ivMiddle.setDefaultImageResId(R.drawable.small_pic_default);
			viewHolder.ivMiddle.setErrorImageResId(R.drawable.small_pic_err_default);
			viewHolder.ivRight.setDefaultImageResId(R.drawable.small_pic_default);
			viewHolder.ivRight.setErrorImageResId(R.drawable.small_pic_err_default);
			viewHolder.ivLeft.setImageUrl(article.getImageList().getImage().get(0), ImageCacheManager.getInstance(mContext).getImageLoader());
			viewHolder.ivMiddle.setImageUrl(article.getImageList().getImage().get(1), ImageCacheManager.getInstance(mContext).getImageLoader());
			viewHolder.ivRight.setImageUrl(article.getImageList().getImage().get(2), ImageCacheManager.getInstance(mContext).getImageLoader());
			break;
		}
		default:
			break;
		}

		return convertView;
	}

	// One image: normal layout; three or more: multi-photo layout; otherwise no picture.
	@Override
	public int getItemViewType(int position) {
		int itemType;
		// When there is no list or no article at this position, the BaseAdapter default of 0
		// applies, which equals ITEM_NORMAL.
		if (articleList.getArticles() == null || articleList.getArticles().get(position) == null) {
			itemType = super.getItemViewType(position);
		}else {
			final cn.talvizo.silkroad.model.Article article = articleList.getArticles().get(position);
			if (article.getImageList() == null|| article.getImageList().getImage() == null) {
				itemType = ITEM_NO_PIC;
			}else {
				// A null image list counts as no picture. With two images the size is 2, which is
				// not 1, so the row also gets ITEM_NO_PIC.
				if (article.getImageList().getImage().size() <= 2) {
					if (article.getImageList().getImage().size() == 1) {
						itemType = ITEM_NORMAL;
					}else {
						itemType = ITEM_NO_PIC;
					}
				}else {
					itemType = ITEM_MULTI_PHOTO;
				}
			}
		}
		return itemType;
	}

	public ArticleList getArticleList() {
		return articleList;
	}

	public void setArticleList(ArticleList articleList) {
		this.articleList = articleList;
	}
	
	/**
	 * Gives the time of the first article, or 0 when the list is empty or missing.
	 */
	public long getFirstTime(){
		long time = 0;
		if (articleList != null && articleList.getArticles() != null && articleList.getArticles().size() > 0) {
			cn.talvizo.silkroad.model.Article article = articleList.getArticles().get(0);
			time = Long.parseLong(article.getTime());
		}
		return time;
	}
	
	/**
	 * Gives the time of the last article, at index size - 1, or 0 when there is none.
	 */
	public long getLastTime(){
		long time = 0;
		if (articleList != null && articleList.getArticles() != null && articleList.getArticles().size() > 0) {
			int size = articleList.getArticles().size();
			cn.talvizo.silkroad.model.Article article = articleList.getArticles().get(size-1);
			time = Long.parseLong(article.getTime());
		}
		return time;
	}
	
	/**
	 * Tapping the view opens ImageShowActivity on the article's image list, starting at the given
	 * index; nothing is attached when the view or article is null.
	 */
	private void setImageListener(final cn.talvizo.silkroad.model.Article article,ImageView view,final int index){
		Log.d(TAG, "setImageListener:"+article.getStringData());
		if (view != null && article != null) {
			view.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImageShowActivity.startActivity(mContext, article.getImageShowList(), index);
				}
			});
		}
	}
}
