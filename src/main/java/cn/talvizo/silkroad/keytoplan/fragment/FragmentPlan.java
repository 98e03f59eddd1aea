/*
 * Shows a pull-to-refresh article list for one category, or for bookmarks when the position
 * argument is -1. Pages come from POST requests carrying update, time and count. Pulling down
 * calls refreshHeadlineData(true), anchored on the adapter's first time; stopping a scroll near
 * the bottom calls it with false, anchored on the last time. Responses are merged into
 * FragmentPlanAdapter's article list, and the raw JSON is cached through DatabaseManager under the
 * feed type. onScroll and onScrollStateChanged share retrievable, isEnd and isLoading so that at
 * most one load-more request is in flight, while TimeAnalysic times the page whenever it is
 * visible.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.event.OnNetworkErrorEvent;
import cn.talvizo.silkroad.keytoplan.adapter.FragmentPlanAdapter;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshBase;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.ui.fragment.BaseListFragment;
import cn.talvizo.silkroad.util.CategoryData;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.CommonLoadMoreView;
import cn.talvizo.silkroad.widget.SwipeListView;
import cn.talvizo.silkroad.wxapi.WXEntryActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentPlan extends BaseListFragment implements
		AbsListView.OnScrollListener, View.OnClickListener {
	private final String TAG = "FragmentPlan";

	private DatabaseManager mDatabaseManager;
	private View mRootView;
	private CommonLoadMoreView mFooterView;
	private View mLoadingView;
	private View mErrorView;

	private FragmentPlanAdapter mHeadlineAdapter;

	private SwipeListView mSwipeListView;
	private PullToRefreshListView mListHeadline;

	private View rlNoNetWork, llNoNetWork;

	/**
	 * Index into the selected drawer categories, or -1 for bookmarks; it is also passed back with
	 * toast requests.
	 */
	private int mCurrentPosition;

	/**
	 * Last scroll state; forced to idle at the end of the list or when the first item is visible.
	 */
	protected int mScrollState = 0;

	/**
	 * Set by onScroll when the list is within one row of its end and the adapter still has
	 * content; cleared when a load-more starts.
	 */
	private boolean retrievable;
	private boolean isEnd;
	/**
	 * True from the start of a load-more request until its response or error; refresh requests
	 * never set it.
	 */
	private boolean isLoading;

	private ShowToastViewListener showToastViewListener;
	private onRefreshListener mRefreshListener;
	/**
	 * Category id used both as the request path segment and as the database cache key; "collect"
	 * selects bookmarks.
	 */
	private String mFeedType = "";
	private ConnectReceiver mConnectReceiver;
	
    private TimeAnalysic timeAnalysic;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity should implement both interfaces. If the first cast fails, the second
		// is skipped and both listeners stay null, a case onEvent tolerates.
		try {
			showToastViewListener = (ShowToastViewListener) activity;
			mRefreshListener = (onRefreshListener) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// getArguments must be non-null, and any position other than -1 must be a valid index into
		// the selected drawer categories.
		mCurrentPosition = getArguments().getInt("position", 0);
		if (mCurrentPosition == -1) {
			mFeedType = "collect";
		} else {
			mFeedType = CategoryData.getSelectedDrawerListData()
					.get(mCurrentPosition).getCatId();
		}
		Log.i(TimeAnalysic.TAG, "" + mFeedType + "---->onCreateView");
		
		timeAnalysic = TimeAnalysic.getTimeAnalysis(getActivity());
		timeAnalysic.setCategory("NEWS");
		timeAnalysic.setLable(mFeedType);	
		mDatabaseManager = DatabaseManager.getInstance(getActivity());
		mRootView = View.inflate(getActivity(), R.layout.fragment_plan, null);
		mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);
		mListHeadline = (PullToRefreshListView) mRootView
				.findViewById(R.id.lvHeadline);
		mSwipeListView = (SwipeListView) mListHeadline.getRefreshableView();
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getActivity(), WXEntryActivity.class);
				// Subtracts one before asking the adapter, so list position 1 maps to adapter item
				// 0.
				intent.putExtra("article",
						(Article) mHeadlineAdapter.getItem(position - 1));
				intent.putExtra("mFeedType", mFeedType);
				startActivity(intent);
			}
		});
		mFooterView = getLoadMoreView();
		mSwipeListView.addFooterView(mFooterView);
		// Stays hidden until a load-more starts in onScrollStateChanged.
		mFooterView.setVisibility(View.GONE);
		mHeadlineAdapter = new FragmentPlanAdapter(mSwipeListView, 0, getActivity(),
				getLoadMoreView(), mFeedType, null, mLoadingView);

		// The list shows a scale-in animation wrapper around the adapter; data changes still go
		// through mHeadlineAdapter.
		animAdapter = new ScaleInAnimationAdapter(mHeadlineAdapter);
		animAdapter.setAbsListView(mListHeadline.getRefreshableView());
		mSwipeListView.setAdapter(animAdapter);

		mSwipeListView
				.setOnDismissCallback(new SwipeListView.OnDismissCallback() {
					@Override
					public void onDismiss(View view, int position) {

					}
				});
		mListHeadline.setOnScrollListener(this);
		mListHeadline.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshHeadlineData(true);
			}
		});
		return mRootView;
	}
	
	private AnimationAdapter animAdapter;

	

	@Override
	public void onStart() {
		super.onStart();
		// Pairs with unregistration in onStop, so network error events reach onEvent only while
		// the fragment is started.
		EventBus.getDefault().register(this);
		mConnectReceiver = new ConnectReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		if (getActivity() != null) {
			getActivity().registerReceiver(mConnectReceiver, intentFilter);
		}
	}

	@Override
	public void onResume() {
		Log.i(TimeAnalysic.TAG, "" + mFeedType + "---->onResume");
		// Timing starts only for the page the user actually sees; setUserVisibleHint handles later
		// page switches.
		if(getUserVisibleHint()) {
			timeAnalysic.startAnalysis();
		}
		super.onResume();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.i(TimeAnalysic.TAG, "" + mFeedType + "isVisibleToUser---->" + isVisibleToUser);
		// timeAnalysic is null until onCreateView runs, so visibility changes before then are not
		// timed.
		if(!isVisibleToUser && timeAnalysic != null) {
			timeAnalysic.stopAnalysis();
		} else if (isVisibleToUser && timeAnalysic != null){
			timeAnalysic.startAnalysis();
		} 
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onPause() {
		
		Log.i(TimeAnalysic.TAG, "" + mFeedType + "---->onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i(TimeAnalysic.TAG, "" + mFeedType + "---->onStop");
		// Mirrors onResume by stopping timing only for the visible page.
		if(getUserVisibleHint()) {
			timeAnalysic.stopAnalysis();
		}		
		EventBus.getDefault().unregister(this);
		if (mConnectReceiver != null && getActivity() != null) {
			getActivity().unregisterReceiver(mConnectReceiver);
		}
	}

	public class ConnectReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			if (Utils.isNetworkConnected(context)) {

			}
		}
	}

	protected void updatePageData() {

	}

	protected void getDataFromDB() {
	}

	protected void updatePageView() {
	}

	protected boolean checkRefreshData() {
		return false;
	}

	@Override
	public void onClick(View v) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// At the end of the list the stored state is pinned to idle, whatever the reported state.
		if (isEnd) {
			mScrollState = SCROLL_STATE_IDLE;
		} else {
			mScrollState = scrollState;
		}

		// A next-page load starts only once scrolling stops near the end, and not while one is
		// still loading: onScroll sets retrievable again, so only isLoading keeps a second idle
		// event from sending a duplicate request.
		if (scrollState == SCROLL_STATE_IDLE && retrievable && !isLoading) {
			retrievable = false;
			isLoading = true;
			mFooterView.setLoadingMode();
			mFooterView.setVisibility(View.VISIBLE);
			refreshHeadlineData(false);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Near the end means the last visible row reaches the second-to-last row. With 20 rows and
		// 8 visible starting at index 11, 11 + 8 = 19 >= 19, so isEnd is true.
		if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			isEnd = true;
		} else {
			isEnd = false;
		}
		if (firstVisibleItem == 0) {
			mScrollState = SCROLL_STATE_IDLE;
		}
		// Paging stays off once the adapter reports no more content, even at the end of the list.
		if (!mHeadlineAdapter.mNoMoreContent
				&& firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			retrievable = true;
		} else {
			retrievable = false;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onEvent(OnNetworkErrorEvent event) {
		if (showToastViewListener != null) {
			showToastViewListener.showToastView(false,
					getString(R.string.network_error), mCurrentPosition);
		}
	}

	/** 刷新头条中的新闻 */
	public void refreshHeadlineData(final boolean isRefresh) {

		JSONObject params = new JSONObject();

		try {
			// Both modes ask for 10 items. A refresh sends update 1 with the first item's time; a
			// load-more sends update 0 with the last item's time.
			if (isRefresh) {
				params.put("update", "1");
				params.put("time", mHeadlineAdapter.getFirstTime());
			} else {
				params.put("update", "0");
				params.put("time", mHeadlineAdapter.getLastTime());
			}

			params.put("count", "10");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		String url;
		// Bookmarks and categories use different endpoints; for a category, its id is appended to
		// the path.
		if ("collect".equals(mFeedType)) {
			url = "http://api.example:8088/frontdoor/api/bookmark/doc";
		} else {
			url = "http://api.example:8088/frontdoor/api/category/" + mFeedType;
		}
		JsonObjectRequest headlineRequest = new JsonObjectRequest(Request.Method.POST,
				url, params, updateDataSucceed(isRefresh), updateDataFail());
		RequestManager.getInstance(getActivity()).addToRequestQueue(
				headlineRequest, TAG);
	}

	public Response.Listener<JSONObject> updateDataSucceed(
			final boolean isRefresh) {
		return new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// Only load-more responses clear isLoading, because only load-more sets it.
				if (!isRefresh) {
					isLoading = false;
				}
				try {
					ArticleList articleList = new ArticleList(response);
					cn.talvizo.silkroad.db.Article data;
					ArrayList<cn.talvizo.silkroad.db.Article> datas;
					if (articleList != null
							&& articleList.getArticles() != null) {
						if (isRefresh) {
							// The order matters: the cached rows for this feed are read first,
							// then deleted, then the new raw response is written, then the
							// snapshot is inserted again. The newest response is stored alongside
							// the older rows rather than replacing them.
							datas = (ArrayList) mDatabaseManager
									.getArticles(mFeedType);
							mDatabaseManager.deleteArticle(mFeedType);
							data = new cn.talvizo.silkroad.db.Article();
							data.setType(mFeedType);
							data.setText(response.toString());
							mDatabaseManager.updateArticle(data);
							mDatabaseManager.insertArticles(datas);
							// New articles go first and the current ones are appended after them,
							// then the merged list replaces the adapter's list.
							articleList
									.getArticles()
									.addAll(mHeadlineAdapter.getArticleList()
											.getArticles());
							mHeadlineAdapter.setArticleList(articleList);
						} else {
							// An empty page removes the footer from the list entirely instead of
							// just hiding it.
							if (articleList.getArticles().size() > 0) {
								mHeadlineAdapter
										.getArticleList()
										.getArticles()
										.addAll(articleList.getArticles());
								data = new cn.talvizo.silkroad.db.Article();
								data.setType(mFeedType);
								data.setText(response.toString());
								// The raw JSON of each non-empty page is also cached under the
								// feed type.
								mDatabaseManager.updateArticle(data);
							} else {
								mSwipeListView.removeFooterView(mFooterView);
							}
						}
						if (mFooterView.getVisibility() == View.VISIBLE) {
							mFooterView.setVisibility(View.GONE);
						}
						mHeadlineAdapter.notifyDataSetChanged();
						// Ends the pull-to-refresh indicator for both kinds of request.
						mListHeadline.onRefreshComplete();

					}
				} catch (Exception e) {
					// A parse or merge failure still ends the refresh indicator, but the footer
					// keeps its current visibility.
					mListHeadline.onRefreshComplete();
				}
			}
		};
	}

	public Response.ErrorListener updateDataFail() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d("FragmentPlan", "updateDataFail response:" + error);
				// Clears isLoading for any failure, so the next idle scroll near the end can
				// retry.
				isLoading = false;
				mFooterView.setVisibility(View.GONE);
				mListHeadline.onRefreshComplete();
			}
		};
	}

	public static long mLastUpdateTime;

	/**
	 * Implemented by the host activity to show a message for the page at the given position.
	 */
	public interface ShowToastViewListener {
		void showToastView(boolean isEntire, String message, int position);
	}

	public interface onRefreshListener {
		void onLoading();

		void onComplete();
	}
}
