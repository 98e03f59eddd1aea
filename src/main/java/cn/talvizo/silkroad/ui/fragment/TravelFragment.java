/*
 * Shows one category's article feed in a pull-to-refresh swipe list, or the bookmarks feed when
 * the position argument is -1, with pages fetched by Volley POST requests keyed on article times.
 * Pulling down calls refreshHeadlineData(true) with the first shown item's time. Scrolling to the
 * end and stopping calls it with false and the last item's time, with isEnd, retrievable and
 * isLoading gating that load-more. Successful responses are merged into TravelListAdapter and
 * cached through DatabaseManager under the feed type. TimeAnalysic measures viewing time while the
 * page is visible, and network-error events from EventBus are passed to the host activity.
 */
package cn.talvizo.silkroad.ui.fragment;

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
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshBase;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.translation.IRequestListener;
import cn.talvizo.silkroad.travelnotes.tool.TravelNotesController;
import cn.talvizo.silkroad.ui.adapter.TravelListAdapter;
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

public class TravelFragment extends BaseListFragment implements AbsListView.OnScrollListener,View.OnClickListener,IRequestListener {
	
	/**
	 * Set by onScroll when the last row or the one before it is in view; it decides both
	 * mScrollState and, with the adapter's no-more flag, retrievable.
	 */
	private boolean isEnd;
	private View mRootView;
	private final String TAG = "TravelFragment";
    private View llNoNetWork;
    private View rlNoNetWork;
    /**
     * True from the moment a load-more request is sent until its success or error listener runs.
     */
    private boolean isLoading;
    private boolean retrievable;
    protected int mScrollState =  AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
	private PullToRefreshListView mListHeadline;
	private SwipeListView mSwipeListView;
	private CommonLoadMoreView mFooterView;
	private TravelListAdapter travelListAdapter;
	private AnimationAdapter animAdapter;
	/**
	 * Static, so one value is shared by every TravelFragment instance.
	 */
	public static long mLastUpdateTime;
	private View mLoadingView;
	private onRefreshListener mRefreshListener;
	private ShowToastViewListener showToastViewListener;
	/**
	 * Either "collect" for bookmarks or a category id; it picks the request URL and is the key for
	 * the DatabaseManager cache.
	 */
	private String mFeedType = "";
	private int mCurrentPosition;
	private TimeAnalysic timeAnalysic;
	private TravelNotesController mController;
	private DatabaseManager mDatabaseManager;
	private View mErrorView;
	private ConnectReceiver mConnectReceiver;
	
	public interface ShowToastViewListener {
		public void showToastView(boolean isShow, String message,
				int currentPosition);
	}

	public interface onRefreshListener {
		public void onLoading();

		public void onComplete();
	}
	
    @Override
    public void onAttach(Activity activity) {
    	super.onAttach(activity);
    	try{
    		// The host activity must implement both interfaces; if it does not, the cast throws,
    		// the error is printed and the listeners stay null, which onEvent checks before use.
    		showToastViewListener = (ShowToastViewListener) activity;
    		mRefreshListener = (onRefreshListener) activity;
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    }
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
    	{
    		// Position -1 selects the bookmarks feed; any other value indexes the selected drawer
    		// categories to get the category id.
    		mCurrentPosition = getArguments().getInt("position", 0);
    		if(mCurrentPosition == -1){
    			mFeedType = "collect";
    		}else{
    			mFeedType = CategoryData.getSelectedDrawerListData().get(mCurrentPosition).getCatId();
    		}
    		Log.i(TimeAnalysic.TAG, mFeedType + "---->onCreateView");
    		timeAnalysic = TimeAnalysic.getTimeAnalysis(getActivity());
    		timeAnalysic.setCategory("NEWS");
    		timeAnalysic.setLable(mFeedType);
    		mDatabaseManager = DatabaseManager.getInstance(getActivity());
    	}
    	mRootView = View.inflate(getActivity(), R.layout.fragment_travel_blog, null);
    	mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);
		mListHeadline = (PullToRefreshListView) mRootView.findViewById(R.id.travel_list_view);
		mSwipeListView = (SwipeListView)mListHeadline.getRefreshableView();
		mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent,
						View view, int position, long id) {
						Intent intent = new Intent(getActivity(),
								WXEntryActivity.class);
						// The list position is one ahead of the adapter index, so it is shifted
						// down by one before the Article is read.
						intent.putExtra("article", (Article) travelListAdapter.getItem(position-1));
						intent.putExtra("mFeedType", mFeedType);
						startActivity(intent);
					}
		});
		
		// The load-more footer is added once but kept hidden until onScrollStateChanged starts a
		// page load.
		mFooterView = getLoadMoreView();
		mSwipeListView.addFooterView(mFooterView);
		mFooterView.setVisibility(View.GONE);
		travelListAdapter = new TravelListAdapter(mSwipeListView,0, getActivity(), getLoadMoreView(), mFeedType, null, mLoadingView);
		// The scale-in wrapper needs the list view set on it to run its item animations.
		animAdapter = new ScaleInAnimationAdapter(travelListAdapter);
		animAdapter.setAbsListView(mListHeadline.getRefreshableView());
		mSwipeListView.setAdapter(animAdapter);
		mSwipeListView.setOnDismissCallback(new SwipeListView.OnDismissCallback() {
		
			@Override
			public void onDismiss(View view, int position) {
			}
		});
		mListHeadline.setOnScrollListener(this);
		mListHeadline.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull-down always asks for newer items, passing the time of the first article
				// already shown.
				refreshHeadlineData(true);	
			}
		});
		if (mController == null) {
			mController = TravelNotesController.getInstance(getActivity());
		}
        return mRootView;
    }
    
    @Override
	public void onResult(boolean isSuccess, Object result) {
	}

    @Override
	public void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so network-error events and connectivity
		// broadcasts are only handled while the fragment is started.
		EventBus.getDefault().register(this);
		{
			mConnectReceiver = new ConnectReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			if (getActivity() == null) {
				return;
			}
			getActivity().registerReceiver(mConnectReceiver, intentFilter);
		}	
	}
    
	@Override
	public void onResume() {
		Log.i(TimeAnalysic.TAG, mFeedType + "---->onResume");
		// Timing starts only for the page the user actually sees; pages kept alive off-screen
		// start and stop through setUserVisibleHint instead.
		if (getUserVisibleHint()) {
			timeAnalysic.startAnalysis();
		}
		super.onResume();
	}
	
	/**
	 * Starts or stops time analysis as the page becomes shown or hidden; before onCreateView
	 * timeAnalysic is null and only the base method runs.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		Log.i(TimeAnalysic.TAG, mFeedType + "isVisibleToUser---->"
				+ isVisibleToUser);
		if (!isVisibleToUser && timeAnalysic != null) {
			timeAnalysic.stopAnalysis();
		} else if (isVisibleToUser && timeAnalysic != null) {
			timeAnalysic.startAnalysis();
		}
		super.setUserVisibleHint(isVisibleToUser);
	};

	@Override
	public void onPause() {
		Log.i(TimeAnalysic.TAG, mFeedType + "---->onPause");
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		Log.i(TimeAnalysic.TAG, mFeedType + "---->onStop");
		// Mirrors onResume: timing is stopped only when it was started for the visible page.
		if (getUserVisibleHint()) {
			timeAnalysic.stopAnalysis();
		}
		EventBus.getDefault().unregister(this);
		if (mConnectReceiver != null) {
			if (getActivity() == null) {
				return;
			}
			getActivity().unregisterReceiver(mConnectReceiver);
		}	
	}

	@Override
	protected void updatePageData() {
	
	}

	@Override
	protected void getDataFromDB() {
	
	}

	@Override
	protected void updatePageView() {
	
	}

	@Override
	protected boolean checkRefreshData() {
		return false;
	}

	@Override
	public void onClick(View v) {
	
	}
	
    @Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// While the end of the list is in view, the stored state is forced to idle whatever the
		// real scroll state is.
		if (isEnd) {
			mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		} else {
			mScrollState = scrollState;
		}
		// Load-more fires once per idle, and not while an older page is still loading: onScroll
		// sets retrievable again while the end is in view, so isLoading keeps a second request with
		// the same last time from being sent before the answer arrives.
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && retrievable && !isLoading) {
			retrievable = false;
			isLoading = true;
			// The footer turns into a loading indicator here and is hidden again by the success
			// handler.
			mFooterView.setLoadingMode();
			mFooterView.setVisibility(View.VISIBLE);
			refreshHeadlineData(false);
		}
	}
    
    @Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
    	// totalItemCount counts header and footer rows too. Example: 12 rows, first visible 5, 6
    	// visible gives 11 >= 11, so the end counts as reached one row early.
    	if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			isEnd = true;
		} else {
			isEnd = false;
		}
		// Being back at the top also resets the stored state to idle.
		if (firstVisibleItem == 0) {
			mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
		}
		
		// Load-more is armed only near the end and only while the adapter has not reported that
		// the server has no more content.
		if (!travelListAdapter.mNoMoreContent
				&& firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
			retrievable = true;
		} else {
			retrievable = false;
		}
	}
    
    public void onDestroy() {
		super.onDestroy();
	}
    
	/**
	 * Called by EventBus on a network error and shown as a toast by the host activity, tagged with
	 * this page's position.
	 */
	public void onEvent(OnNetworkErrorEvent event) {
		if (showToastViewListener != null) {
			showToastViewListener.showToastView(false,
					getString(R.string.network_error), mCurrentPosition);
		}
	}
	
	/**
	 * Gets the controller lazily in case the view has not been created yet, then asks it for
	 * travel notes with no argument.
	 */
	public void getNotes(){
		if (mController == null) {
			mController = TravelNotesController.getInstance(getActivity());
		}
		mController.getTravelNotes(null);
	}
	
	public void refreshHeadlineData(boolean update) {
		JSONObject param = new JSONObject();
		try {
			// update "1" with the first time asks for items newer than the shown list; "0" with
			// the last time asks for the next page after it; each request asks for 10 items.
			if(update){
				param.put("update", "1");
				param.put("time", travelListAdapter.getFirstTime());
			}else{
				param.put("update", "0");
				param.put("time", travelListAdapter.getLastTime());
			}
			param.put("count","10");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String url  = "";
		// Bookmarks and categories use different endpoints; a category's id is added to the end of
		// the path.
		if("collect".equals(mFeedType)){
			url = "http://api.example:8088/frontdoor/api/bookmark/doc";
		}else{
			url = "http://api.example:8088/frontdoor/api/category/" +  mFeedType;
		}
		JsonObjectRequest headlineRequest = new JsonObjectRequest(Request.Method.POST, url, param,
				updateDataSucceed(update), updateDataFail());
		// Requests are queued under the "TravelFragment" tag in the shared RequestManager queue.
		RequestManager.getInstance(getActivity()).addToRequestQueue(
				headlineRequest, "TravelFragment");
	}
	
	public Response.Listener<JSONObject> updateDataSucceed(final boolean update)
	{ 
		return new Response.Listener<JSONObject>() {
			@Override

			@SuppressWarnings("unchecked")
			public void onResponse(JSONObject response) {
				// Cleared before parsing, so a response that throws while being merged still lets
				// the next load-more start.
				isLoading = false;
				try{
				ArticleList articleList = new ArticleList(response);
				if (articleList == null || articleList.getArticles() == null) {
					return;
				}
				if(update){
					// On refresh the feed's cache is rebuilt: the stored rows are read, deleted,
					// the new response is written as one row of raw JSON, and the old rows are
					// inserted back.
					ArrayList<cn.talvizo.silkroad.db.Article> articles = (ArrayList<cn.talvizo.silkroad.db.Article>) mDatabaseManager
							.getArticles(mFeedType);
					mDatabaseManager.deleteArticle(mFeedType);
					cn.talvizo.silkroad.db.Article article = new cn.talvizo.silkroad.db.Article();
					article.setType(mFeedType);
					article.setText(response.toString());
					mDatabaseManager.updateArticle(article);
					mDatabaseManager.insertArticles(articles);
				 
					// New articles are put first and the shown ones appended after them, so the
					// refreshed list keeps newest at the top.
					articleList.getArticles().addAll(travelListAdapter.getArticleList().getArticles());
					travelListAdapter.setArticleList(articleList);
					
				}else{
					// A non-empty page is appended to the shown list and its raw JSON cached; an
					// empty page removes the footer, since the end of the feed has been reached.
					if (articleList.getArticles().size() > 0) {
						travelListAdapter.getArticleList().getArticles().addAll(articleList.getArticles());
						cn.talvizo.silkroad.db.Article article = new cn.talvizo.silkroad.db.Article();
						article.setType(mFeedType);
						article.setText(response.toString());
						mDatabaseManager.updateArticle(article);
					}else{
						mSwipeListView.removeFooterView(mFooterView);
					}
				}
				if(mFooterView.getVisibility() == View.VISIBLE){
					mFooterView.setVisibility(View.GONE);
				}
				travelListAdapter.notifyDataSetChanged();
				// Ends the pull-to-refresh animation on both paths, including when parsing throws.
				mListHeadline.onRefreshComplete();
			}catch(Exception e){
				mListHeadline.onRefreshComplete();
			}}
		};
	}
	
	public Response.ErrorListener updateDataFail(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.d(TAG, "updateDataFail response:" + error);
				// Clears isLoading so a failed page can be tried again by the next idle scroll at
				// the end, and closes the refresh header.
				isLoading = false;
				mListHeadline.onRefreshComplete();
			}
		};

	}
	/**
	 * Registered in onStart for connectivity changes and reads the current connection state each
	 * time one arrives.
	 */
	public class ConnectReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean networkConnected = Utils.isNetworkConnected(context);
			if (networkConnected) {

			} else {

			}
		}
	}
}
