/*
 * One page of an article feed, either the category whose id the drawer data gives for the page
 * position, or bookmarks when the position is -1. Pulling down requests newer articles and
 * scrolling to the end requests older ones, ten at a time, by POST. Responses are merged into
 * RouteListAdapter, and the raw response is cached in DatabaseManager under the feed type. onStart
 * and onStop register and unregister the EventBus subscription and the connectivity receiver in
 * pairs. Visibility together with resume and stop drives reading-time tracking in TimeAnalysic,
 * and network error events become a toast through the host activity.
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
import cn.talvizo.silkroad.ui.adapter.RouteListAdapter;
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

public class RouteFragment extends BaseListFragment implements AbsListView.OnScrollListener, View.OnClickListener {

    public static long mLastUpdateTime;
    private final String TAG = getClass().getSimpleName();
    protected int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private PullToRefreshListView mListHeadline;
    private SwipeListView mSwipeListView;
    /**
     * Page position in the pager, with -1 for the bookmark feed; it picks the feed type and is
     * passed back with toast requests.
     */
    private int mCurrentPosition;
    private CommonLoadMoreView mFooterView;
    private RouteListAdapter mHeadlineAdapter;
    private AnimationAdapter animAdapter;
    /**
     * Set by onScroll when the list nears its end and the adapter still expects more content;
     * onScrollStateChanged clears it before loading, so each stop near the end starts one
     * load-more request.
     */
    private boolean retrievable;
    /**
     * Either "collect" or a category id; it picks the request URL, keys the cached rows in
     * DatabaseManager and is passed to the adapter and the detail screen.
     */
    private String mFeedType = "";
    private onRefreshListener mRefreshListener;
    private boolean isEnd;
    private View mLoadingView;
    private ConnectReceiver mConnectReceiver;
    private View rlNoNetWork;
    private View llNoNetWork;
    private boolean isLoading;
    private View mRootView;
    private ShowToastViewListener showToastViewListener;
    private TimeAnalysic timeAnalysic;
    private View mErrorView;
    private DatabaseManager mDatabaseManager;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the host does not implement these interfaces the cast throws and is only printed;
            // a failure on the first cast skips the second, and a null showToastViewListener is
            // checked in onEvent.
            showToastViewListener = (ShowToastViewListener) activity;
            mRefreshListener = (onRefreshListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // getArguments must not be null; a missing position reads as 0, the first entry of the
        // selected drawer list.
        mCurrentPosition = getArguments().getInt("position", 0);
        if (mCurrentPosition == -1) {
            mFeedType = "collect";
        } else {
            mFeedType = CategoryData.getSelectedDrawerListData().get(mCurrentPosition).getCatId();
        }
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onCreateView");
        timeAnalysic = TimeAnalysic.getTimeAnalysis(getActivity());
        timeAnalysic.setCategory("NEWS");
        timeAnalysic.setLable(mFeedType);
        mDatabaseManager = DatabaseManager.getInstance(getActivity());
        mRootView = View.inflate(getActivity(), R.layout.fragment_route, null);
        mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);
        mListHeadline = (PullToRefreshListView) mRootView.findViewById(R.id.route_list_view);
        mSwipeListView = (SwipeListView) mListHeadline.getRefreshableView();
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(),
                        WXEntryActivity.class);
                // The tapped list position is shifted down by one before indexing the adapter, so
                // the row at position 1 opens adapter item 0.
                intent.putExtra("article", (Article) mHeadlineAdapter.getItem(position - 1));
                intent.putExtra("mFeedType", mFeedType);
                startActivity(intent);
            }
        });
        // Added before setAdapter, which older ListView versions require for footers; it stays
        // hidden until a load-more starts.
        mFooterView = getLoadMoreView();
        mSwipeListView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        mHeadlineAdapter = new RouteListAdapter(mSwipeListView, 0, getActivity(),
                getLoadMoreView(), mFeedType, null, mLoadingView);
        // The scale-in animation wraps the real adapter and is given the list view it animates
        // before being set as its adapter.
        animAdapter = new ScaleInAnimationAdapter(mHeadlineAdapter);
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
                // Pull-down asks for articles newer than the adapter's first one.
                refreshHeadlineData(true);
            }
        });
        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // greenrobot EventBus rejects a second register of the same subscriber, so this must stay
        // paired with the unregister in onStop.
        EventBus.getDefault().register(this);
        // A new receiver on each start; onStop unregisters this same instance.
        mConnectReceiver = new ConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (getActivity() != null)
            getActivity().registerReceiver(mConnectReceiver, intentFilter);
    }

    @Override
    public void onResume() {
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onResume");
        // Timing starts here only for the page the user sees; setUserVisibleHint handles later
        // page switches.
        if (getUserVisibleHint()) {
            timeAnalysic.startAnalysis();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i(TimeAnalysic.TAG, mFeedType + "isVisibleToUser---->" + isVisibleToUser);
        // This can be called before onCreateView, while timeAnalysic is still null, hence the null
        // checks.
        if (!isVisibleToUser && timeAnalysic != null) {
            timeAnalysic.stopAnalysis();
        } else if (isVisibleToUser && timeAnalysic != null) {
            timeAnalysic.startAnalysis();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }


    @Override
    public void onPause() {
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onPause");
        super.onPause();
    }


    @Override
    public void onStop() {
        super.onStop();
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onStop");
        // Mirrors onResume: only a visible page had its timing started.
        if (getUserVisibleHint()) {
            timeAnalysic.stopAnalysis();
        }
        EventBus.getDefault().unregister(this);
        if (mConnectReceiver != null && getActivity() != null)
            getActivity().unregisterReceiver(mConnectReceiver);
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
        if (isEnd) {
            mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        } else {
            mScrollState = scrollState;
        }
        // Load-more fires when scrolling comes to rest, not during a fling, and only if onScroll
        // has marked the list as near its end.
        if ((scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) && retrievable) {
            retrievable = false;
            mFooterView.setLoadingMode();
            mFooterView.setVisibility(View.VISIBLE);
            refreshHeadlineData(false);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
        // Example: first item 5 with 6 visible out of 12 gives 11 >= 11, so the end counts as
        // reached while the last row is still off screen; the total also counts the header and
        // footer rows.
        if ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1)) {
            isEnd = true;
        } else {
            isEnd = false;
        }
        if (firstVisibleItem == 0) {
            mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }
        // Once the adapter reports no more content, reaching the end no longer marks the list for
        // loading.
        if (!mHeadlineAdapter.mNoMoreContent
                && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1))) {
            retrievable = true;
        } else {
            retrievable = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Delivered by EventBus only while registered, that is between onStart and onStop.
     */
    public void onEvent(OnNetworkErrorEvent event) {
        if (showToastViewListener != null)
            showToastViewListener.showToastView(false, getString(R.string.network_error), mCurrentPosition);
    }

    /**
     * true asks for items newer than the first one shown (update "1" with the first item's time);
     * false asks for older ones after the last shown (update "0" with the last item's time); count
     * is "10" either way.
     */
    public void refreshHeadlineData(boolean isRefresh) {
        JSONObject params = new JSONObject();
        try {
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
        // Bookmarks and categories use different paths on the same host, with the category id
        // appended to the path.
        if ("collect".equals(mFeedType)) {
            url = "http://frontdoor.example:8088/frontdoor/api/bookmark/doc";
        } else {
            url = "http://frontdoor.example:8088/frontdoor/api/category/" + mFeedType;
        }
        JsonObjectRequest headlineRequest = new JsonObjectRequest(Request.Method.POST, url, params,
                updateDataSucceed(isRefresh),
                updateDataFail());
        // The request is queued in the shared RequestManager queue under this class's simple name
        // as its tag.
        RequestManager.getInstance(getActivity()).addToRequestQueue(headlineRequest, TAG);
    }

    public Response.Listener<JSONObject> updateDataSucceed(final boolean isRefresh) {
        return new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(final JSONObject response) {
                try {
                    // Any exception while parsing or merging is caught below and only ends the
                    // pull-to-refresh state, leaving the list unchanged.
                    ArticleList articleList = new ArticleList(response);
                    if (articleList != null && articleList.getArticles() != null) {
                        if (isRefresh) {
                            // The cache for this feed type is read, cleared, given one row holding
                            // the whole new response, and then the earlier rows are put back.
                            ArrayList<cn.talvizo.silkroad.db.Article> articles = (ArrayList<cn.talvizo.silkroad.db.Article>) mDatabaseManager.getArticles(mFeedType);
                            mDatabaseManager.deleteArticle(mFeedType);
                            cn.talvizo.silkroad.db.Article newsArticle = new cn.talvizo.silkroad.db.Article();
                            newsArticle.setType(mFeedType);
                            newsArticle.setText(response.toString());
                            mDatabaseManager.updateArticle(newsArticle);
                            mDatabaseManager.insertArticles(articles);
                            // New articles come first and the ones already shown follow them, so
                            // the newest stay on top.
                            articleList.getArticles().addAll(mHeadlineAdapter.getArticleList().getArticles());
                            mHeadlineAdapter.setArticleList(articleList);
                        } else {
                            if (articleList.getArticles().size() > 0) {
                                // Older articles are appended after the current ones, and the
                                // cached text for this feed is replaced by this response.
                                mHeadlineAdapter.getArticleList().getArticles().addAll(articleList.getArticles());
                                cn.talvizo.silkroad.db.Article newsArticle = new cn.talvizo.silkroad.db.Article();
                                newsArticle.setType(mFeedType);
                                newsArticle.setText(response.toString());
                                mDatabaseManager.updateArticle(newsArticle);
                            } else {
                                // An empty page removes the footer row from the list, and nothing
                                // in this class adds it back.
                                mSwipeListView.removeFooterView(mFooterView);
                            }
                        }
                        // Hides the footer that onScrollStateChanged showed when this load-more
                        // started.
                        if (mFooterView.getVisibility() == View.VISIBLE)
                            mFooterView.setVisibility(View.GONE);
                        mHeadlineAdapter.notifyDataSetChanged();
                        mListHeadline.onRefreshComplete();
                        mListHeadline.onRefreshComplete();
                    }
                } catch (Exception e) {
                    mListHeadline.onRefreshComplete();
                }
            }
        };
    }

    public Response.ErrorListener updateDataFail() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.d(TAG, "updateDataFail response:" + error);
                // A failed request is only logged and ends the pull-to-refresh state; the list
                // stays as it was.
                mListHeadline.onRefreshComplete();
            }

        };
    }

    public interface ShowToastViewListener {
        /**
         * pagerPos receives mCurrentPosition, so the host can tell which page the message is for.
         */
        void showToastView(boolean isSuccess, String msg, int pagerPos);
    }

    public interface onRefreshListener {
        void onLoading();

        void onComplete();
    }


    public class ConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.isNetworkConnected(context)) {

            }
        }
    }

}
