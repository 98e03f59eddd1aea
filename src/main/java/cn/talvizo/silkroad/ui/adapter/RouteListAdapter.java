/*
 * Backs a list of route rows with an ArticleList, filled from the local database cache or from
 * JSON POST requests sent through a Volley request queue. The second constructor starts loading at
 * once: getHeadlineData reads the cached responses for the feed type, and it falls back to
 * getFeedDataFromNetwork when nothing is cached or reading fails. Network and search responses
 * reach the listener built by updateDataSucceed. That listener either replaces the list and stores
 * the raw response in the database, or appends a further page. It then refreshes the view and
 * hides the loading indicators. updateDataFail hides the indicators and shows an error toast.
 * getView binds each row through a ViewHolder.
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
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.db.Article;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.ui.activity.ImageShowActivity;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.CommonLoadMoreView;
import cn.talvizo.silkroad.widget.SwipeListView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RouteListAdapter extends BaseAdapter {

	/**
	 * Also passed as the request tag when queuing requests, so every request from this adapter
	 * shares one tag.
	 */
	public final String TAG = "HeadlineAdapter";
	private ArticleList articleList = new ArticleList();
	private Context mContext;
	/**
	 * Key used for database cache lookups and as the last path segment of the category URL; while
	 * it is empty, getHeadlineData skips the cache.
	 */
	private String feedType = "";

	private DatabaseManager mDatabaseManager;
	private SwipeListView mSwipeListView;
	private View mLoadingView;

	private CommonLoadMoreView mLoadmoreItem;
	private PullToRefreshListView mListView;
	/**
	 * View type constants; getItemViewType returns only ITEM_NORMAL, while ITEM_TYPE_COUNT tells
	 * the list view to keep three recycling pools.
	 */
	public static final int ITEM_NORMAL = 0;
	public static final int ITEM_MULTI_PHOTO = 1;
	public static final int ITEM_NO_PIC = 2;
	public static final int ITEM_TYPE_COUNT = 3;
	public boolean mNoMoreContent;
	public boolean isLoadingMore;

	/**
	 * For a pull-to-refresh list: this sets no feed type and starts no request, so the caller
	 * loads data itself, for example through getSearchData. Responses then also show mListView and
	 * end its refresh.
	 */
	public RouteListAdapter(Context context, View loadingView, PullToRefreshListView listView) {
		mContext = context;
		mLoadingView = loadingView;
		mListView = listView;
		mDatabaseManager = DatabaseManager.getInstance(mContext);
	}


	/**
	 * Loading starts at the end of this constructor, so feedType, mDatabaseManager and the empty
	 * article collection must be in place before getHeadlineData runs.
	 */
	public RouteListAdapter(SwipeListView mSwipeListView, int moreWeight, Context context,
			CommonLoadMoreView mLoadmoreItem, String feedType, List<String> list,View loadingView) {
		this.mSwipeListView = mSwipeListView;
		mContext = context;
		this.mLoadmoreItem = mLoadmoreItem;
		this.feedType = feedType;
		mLoadingView = loadingView;
		mDatabaseManager = DatabaseManager.getInstance(mContext);
		// A non-null collection lets the cached pages below be added with addAll.
		articleList.setArticles(new ArrayList<>());

		getHeadlineData();
	}


	public void getHeadlineData() {
		try {
			if (!TextUtils.isEmpty(feedType)) {
				// Each cached Article row holds the text of one raw JSON response, which
				// ArticleList parses. The rows are concatenated in the order the database returns
				// them; for example, two cached responses of 10 items each give 20 rows.
				ArrayList<cn.talvizo.silkroad.db.Article> list = (ArrayList<cn.talvizo.silkroad.db.Article>) mDatabaseManager
						.getArticles(feedType);

				if (list != null && list.size() > 0) {

					for (int i = 0; i < list.size(); i++) {
						ArticleList artList = new ArticleList(list.get(i)
								.getText());
						articleList.getArticles().addAll(artList.getArticles());
					}

					if (mLoadingView != null) {
						mLoadingView.setVisibility(View.GONE);
					}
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


	/**
	 * 根据不同的栏目从网络上加载数据
	 */
	public void getFeedDataFromNetwork() {
		// POST body: update flag "0", the current time in milliseconds and a page size of "10".
		JSONObject params = new JSONObject();
		try {
			params.put("update", "0");
			params.put("time", System.currentTimeMillis());
			params.put("count", "10");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url = "";
		// The "collect" feed type uses its own endpoint. Any other type is appended to the
		// category path, so an empty feedType produces a URL ending in a slash.
		if ("collect".equals(feedType)) {

			url = "http://api.example:8088/frontdoor/api/bookmark/doc";
		} else {
			url = "http://api.example:8088/frontdoor/api/category/" + feedType;
		}
		// updateDataSucceed(false) makes the response replace the list and be cached under
		// feedType.
		JsonObjectRequest headlineRequest = new JsonObjectRequest(
				Request.Method.POST, url, params, updateDataSucceed(false),
				updateDataFail()) {

			// Overridden so that each request carries the PHPSESSID cookie built from the
			// application's SESSION_ID.
			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {

				Map<String, String> headers = new HashMap<String, String>();
				headers.put("Cookie",
						"PHPSESSID=" + SilkRoadApplication.SESSION_ID);
				return headers;
			}

		};

		RequestManager.getInstance(mContext).addToRequestQueue(headlineRequest,
				TAG);

	}


	/**
	 * 请求搜索数据
	 * 
	 * @param content
	 */
	public void getSearchData(String content, boolean first) {
		
		// Blank search text sends nothing and leaves the loading view unchanged.
		if (!TextUtils.isEmpty(content)) {
			JSONObject params = new JSONObject();
			try {
				params.put("imei", SilkRoadApplication.mPhoneInfo.getImei());
				params.put("content", content);
				params.put("userId", "" + SilkRoadApplication.USER_ID);
				params.put("platformVersion",
						SilkRoadApplication.mPhoneInfo.getPlatformVersion());
				params.put("latitude",
						SilkRoadApplication.mPhoneInfo.getLatitude());
				params.put("longitude",
						SilkRoadApplication.mPhoneInfo.getLongitude());
				params.put("appVersion",
						SilkRoadApplication.mPhoneInfo.getAppVersion());
				params.put("count", "10");
				// from is the offset into the results: "0" for a new search, otherwise the number
				// of rows already loaded, e.g. 10 after a first page of 10.
				if (first) {
					params.put("from", "0");
				} else {
					params.put("from", getCount());
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			// A follow-up page (first is false) passes isMore true, so its results are appended
			// rather than replacing the list.
			JsonObjectRequest headlineRequest = new JsonObjectRequest(
					Request.Method.POST, "http://api.example:8088/frontdoor/api/search", params,
					updateDataSucceed(!first), updateDataFail());

			RequestManager.getInstance(mContext).addToRequestQueue(
					headlineRequest, TAG);
			if (first && mLoadingView != null) {
				mLoadingView.setVisibility(View.VISIBLE);
			}

		}

	}

	/**
	 * isMore picks between appending a page and replacing the whole list.
	 */
	public Response.Listener<JSONObject> updateDataSucceed(final boolean isMore) {

		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				try {
					Log.d(TAG, "updateDataSucceed response:" + response);

					// Appending needs existing rows; a more-request on an empty list takes the
					// replace branch and is cached like a fresh load.
					if (isMore && articleList != null
							&& articleList.getArticles().size() > 0) {
						ArticleList temList = new ArticleList(response);
						if (temList != null && temList.getArticles().size() > 0) {
							articleList.getArticles()
									.addAll(temList.getArticles());
							 

						}
					} else {
						// A replacing response is also written to the database under feedType, so
						// a later getHeadlineData can rebuild the list from it.
						articleList = new ArticleList(response);
						Article article = new Article();
						article.setType(feedType);
						article.setText(response.toString());
						mDatabaseManager.insertArticle(article);
					}
					notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}

				// The loading view belongs to first loads, so it is hidden only for them, while
				// the pull-to-refresh state ends only for more-loads.
				if (!isMore && mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}

				if (mListView != null) {
					mListView.setVisibility(View.VISIBLE);
					if (isMore && mListView.isRefreshing()) {

						mListView.onRefreshComplete();
					}
				}

				// Runs after every response, so any response that leaves the list empty shows the
				// no-data toast.
				if (getCount() == 0) {
					Toast.makeText(mContext,
							mContext.getString(R.string.no_data),
							Toast.LENGTH_LONG).show();
				}
			}

		};
	}

	public Response.ErrorListener updateDataFail() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {

				Log.d(TAG, "updateDataFail response:" + error);
				// Both indicators are cleared whatever the request kind was, before the error
				// toast appears.
				if (mLoadingView != null) {
					mLoadingView.setVisibility(View.GONE);
				}
				if (mListView != null) {
					mListView.onRefreshComplete();
				}
				Toast.makeText(mContext,
						mContext.getString(R.string.error_data),
						Toast.LENGTH_LONG).show();

			}
		};
	}

	@Override
	public int getCount() {
		// A null collection counts as zero rows.
		return articleList.getArticles() == null ? 0 : articleList
				.getArticles().size();
	}

	@Override
	public Object getItem(int position) {
		return articleList.getArticles() == null ? null : articleList
				.getArticles().get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The type chooses which layout is inflated and which holder fields are set;
		// getItemViewType gives ITEM_NORMAL for every position.
		int type = getItemViewType(position);
		cn.talvizo.silkroad.model.Article art = (cn.talvizo.silkroad.model.Article) getItem(position);
		ViewHolder holder = null;

		if (convertView == null) {
			holder = new ViewHolder();
			switch (type) {
			case ITEM_NORMAL:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.list_item_trip_route, null);
				holder.dayText = (TextView) convertView.findViewById(R.id.day_route);
				holder.dayPrice = (TextView) convertView.findViewById(R.id.day_price);
				holder.cityName = (TextView) convertView.findViewById(R.id.city_name_route);
				holder.hotelName = (TextView) convertView.findViewById(R.id.hotel_name);
				holder.hotelPrice = (TextView) convertView.findViewById(R.id.hotel_price);
				holder.spotName = (TextView) convertView.findViewById(R.id.spot_name_route);
				holder.spotPrice = (TextView) convertView.findViewById(R.id.spot_price);
				holder.foodName = (TextView) convertView.findViewById(R.id.food_recommend_route);
				holder.foodPrice = (TextView) convertView.findViewById(R.id.food_price);

				
				break;
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Title and time are written on every bind, with empty text when absent, since recycled
		// rows still hold the text of their earlier item.
		if (!Utils.isEmpty(art.getTitle())) {
			holder.foodName.setText(art.getTitle());
		} else {
			holder.foodName.setText("");
		}
		
		if (!Utils.isEmpty(art.getTime())) {
			// The time is a numeric string; Utils.getVirtualDate formats the parsed long for
			// display.
			long time = Long.parseLong(art.getTime());
			holder.spotName.setText(Utils.getVirtualDate(time));
		} else {
			holder.spotName.setText("");
		}
		

		switch (type) {
		case ITEM_NORMAL:

			if (art.getImageList() != null) {

			}

			break;
		case ITEM_MULTI_PHOTO:

			break;
		case ITEM_NO_PIC:

			break;
		}
		return convertView;

	}
	
	
	

	@Override
	public int getItemViewType(int position) {
		return ITEM_NORMAL;
	}

	@Override
	public int getViewTypeCount() {

		return ITEM_TYPE_COUNT;
	}

	class ViewHolder {
		TextView dayText; // 第几天

		TextView dayPrice; // 当天花费
		
		TextView cityName; // 城市名字

		TextView hotelName; // 酒店名字

		TextView hotelPrice; // 酒店价格

		TextView spotName; // 景点名字

		TextView spotPrice; // 景点价格
		
		TextView foodName; // 美食名字

		TextView foodPrice; // 美食价格

	}

	public ArticleList getArticleList() {
		return articleList;
	}

	public void setArticleList(ArticleList articleList) {
		this.articleList = articleList;
	}

	/**
	 * Returns the first row's time parsed as a long, or 0 when the list is empty or missing. A
	 * non-numeric time throws NumberFormatException.
	 */
	public long getFirstTime() {
		long time = 0;
		if (articleList != null && articleList.getArticles() != null
				&& articleList.getArticles().size() > 0) {
			cn.talvizo.silkroad.model.Article article = articleList.getArticles().get(0);
			time = Long.parseLong(article.getTime());
		}

		return time;
	}

	/**
	 * Mirrors getFirstTime for the last row, at index size - 1; for example, with 10 rows it reads
	 * index 9.
	 */
	public long getLastTime() {
		long time = 0;
		if (articleList != null && articleList.getArticles() != null
				&& articleList.getArticles().size() > 0) {
			int size = articleList.getArticles().size();
			cn.talvizo.silkroad.model.Article article = articleList.getArticles().get(size - 1);
			time = Long.parseLong(article.getTime());
		}
		return time;
	}

	/**
	 * On click, opens ImageShowActivity with the article's image list, starting at the given
	 * position; no listener is set when view or article is null.
	 */
	private void setImageListener(final cn.talvizo.silkroad.model.Article article, ImageView view,
			final int position) {

		Log.d(TAG, "setImageListener:" + article.getStringData());
		if (view != null && article != null) {
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					ImageShowActivity.startActivity(mContext,
							article.getImageShowList(), position);
				}
			});
		}
	}

}
