/*
 * Shows one news feed page in a pull-to-refresh swipe list: a category chosen by the "position"
 * argument, or the user's bookmarks when the position is -1. Pulling down asks the server for
 * items newer than the first shown and puts them in front. Stopping a scroll at the end asks for
 * items older than the last shown and appends them, with retrievable and isLoading keeping to one
 * request at a time. Each parsed response is also written to DatabaseManager under the feed type.
 * Viewing time is tracked with TimeAnalysic, started and stopped by the visible hint and the
 * lifecycle. EventBus and a connectivity receiver are registered in onStart and released in
 * onStop. The host activity is expected to implement both listener interfaces.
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
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.db.DatabaseManager;
import cn.talvizo.silkroad.event.OnNetworkErrorEvent;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshBase;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.request.RequestManager;
import cn.talvizo.silkroad.ui.adapter.HeadlineAdapter;
import cn.talvizo.silkroad.util.CategoryData;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.CommonLoadMoreView;
import cn.talvizo.silkroad.widget.SwipeListView;
import cn.talvizo.silkroad.wxapi.WXEntryActivity;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentHeadline extends BaseListFragment implements
        AbsListView.OnScrollListener, View.OnClickListener {
    private final String TAG = "FragmentHeadline";

    public static long mLastUpdateTime;
    private int mCurrentPosition;
    private View mRootView;
    private View mLoadingView;
    private HeadlineAdapter mHeadlineAdapter;
    /**
     * Forced to idle while the list sits at its end or its top; otherwise it holds the last
     * reported scroll state.
     */
    protected int mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private PullToRefreshListView mListHeadline;
    /**
     * True while the last visible row is within one row of the list's total item count.
     */
    private boolean isEnd;
    private CommonLoadMoreView mFooterView;
    /**
     * Set by onScroll when the end is in view and the adapter has not reported that there is no
     * more content; consumed by onScrollStateChanged.
     */
    private boolean retrievable;
    /**
     * True from the start of an older-page request until its success or error listener runs.
     */
    private boolean isLoading;
    private onRefreshListener mRefreshListener;
    private ShowToastViewListener showToastViewListener;
    private View mErrorView;
    private String mFeedType = "";
    private AnimationAdapter animAdapter;
    private TimeAnalysic timeAnalysic;
    private View rlNoNetWork;
    private View llNoNetWork;
    private ConnectReceiver mConnectReceiver;
    private DatabaseManager mDatabaseManager;
    private SwipeListView mSwipeListView;


    public interface onRefreshListener {
        public void onComplete();

        public void onLoading();
    }

    public interface ShowToastViewListener {
        public void showToastView(boolean status, String info, int relatedPosition);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // If the activity does not implement these interfaces, the cast exception is only printed
        // and the listeners stay null. The first is assigned even if the second cast fails;
        // onEvent checks for null before using it.
        try {
            showToastViewListener = (ShowToastViewListener) activity;
            mRefreshListener = (onRefreshListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Requires fragment arguments to be set. Any position other than -1 must be a valid index
        // into the selected drawer categories, whose id becomes the feed type.
        this.mCurrentPosition = getArguments().getInt("position", 0);
        if (mCurrentPosition == -1) {
            mFeedType = "collect";
        } else {
            mFeedType = CategoryData.getSelectedDrawerListData().get(mCurrentPosition).getCatId();
        }
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onCreateView");
        timeAnalysic = TimeAnalysic.getTimeAnalysis(getActivity());
        // Time is recorded under category "NEWS" with the feed type as label.
        timeAnalysic.setCategory("NEWS");
        timeAnalysic.setLable(mFeedType);

        mDatabaseManager = DatabaseManager.getInstance(getActivity());
        mRootView = View.inflate(getActivity(), R.layout.fragment_headline, null);
        mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);
        mListHeadline = (PullToRefreshListView) mRootView.findViewById(R.id.lvHeadline);
        // The refreshable view inside the pull-to-refresh wrapper is a SwipeListView, so it is
        // cast in order to use its dismiss callback.
        mSwipeListView = (SwipeListView) mListHeadline.getRefreshableView();
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                Intent intent = new Intent(getActivity(), WXEntryActivity.class);
                // position 0 is the pull-to-refresh header
                Article article = (Article) mHeadlineAdapter.getItem(position - 1);
                intent.putExtra("article", article);
                intent.putExtra("mFeedType", mFeedType);
                startActivity(intent);
            }
        });
        mFooterView = getLoadMoreView();

        // The footer is added before setAdapter because ListView needs footers before an adapter
        // on older Android versions. It stays hidden until an older page is being loaded.
        mSwipeListView.addFooterView(mFooterView);
        mFooterView.setVisibility(View.GONE);
        mHeadlineAdapter = new HeadlineAdapter(mSwipeListView, 0, getActivity(), getLoadMoreView(), mFeedType, null, mLoadingView);
        // The list shows the animation wrapper, but data is read and changed through
        // mHeadlineAdapter directly. setAbsListView tells the wrapper which list it animates.
        animAdapter = new ScaleInAnimationAdapter(mHeadlineAdapter);
        animAdapter.setAbsListView(mListHeadline.getRefreshableView());
        mSwipeListView.setAdapter(animAdapter);
        mSwipeListView.setOnDismissCallback(new SwipeListView.OnDismissCallback() {

            @Override
            public void onDismiss(View dismissView, int position) {

            }

        });
        mListHeadline.setOnScrollListener(this);
        mListHeadline.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull asks for newer items; refresh mode sends the time of the first shown
                // item.
                refreshHeadlineData(true);
            }
        });

        return mRootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registered here and released in onStop, so events and connectivity broadcasts are
        // handled only while the page is started. The receiver is registered only when an activity
        // is attached.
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
        Log.i(TimeAnalysic.TAG, mFeedType + "---->onResume");
        // Timing starts on resume only for the page the user is actually looking at.
        if (getUserVisibleHint()) {
            timeAnalysic.startAnalysis();
        }
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.i(TimeAnalysic.TAG, mFeedType + "isVisibleToUser---->" + isVisibleToUser);
        // The hint can arrive before onCreateView has created timeAnalysic, so both branches check
        // it for null.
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
        // Stops timing only if this page was the visible one, matching the start in onResume.
        if (getUserVisibleHint()) {
            timeAnalysic.stopAnalysis();
        }
        EventBus.getDefault().unregister(this);
        if (mConnectReceiver != null && getActivity() != null) {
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
    public void onClick(View v) {

    }

    @Override
    protected boolean checkRefreshData() {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isEnd) {
            // At the list end the stored state is forced to idle, whatever the reported state is.
            mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        } else {
            mScrollState = scrollState;
        }
        // Older items load only once the scroll stops at the end of the list, and not while an
        // older page is still loading: onScroll sets retrievable again at the end, so isLoading
        // keeps a second request with the same last time from being sent.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && this.retrievable && !isLoading) {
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
        // Example: first visible 5, 6 visible rows, 12 total items gives 11 >= 11, so the end is
        // reached. The counts include the list's header and footer rows.
        if (firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            isEnd = true;
        } else {
            isEnd = false;
        }
        if (firstVisibleItem == 0) {
            mScrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
        }
        // No more older items are requested once the adapter has set mNoMoreContent.
        if (!mHeadlineAdapter.mNoMoreContent && firstVisibleItem + visibleItemCount >= totalItemCount - 1) {
            retrievable = true;
        } else {
            retrievable = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ConnectReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Utils.isNetworkConnected(context)) {
            }
        }
    }

    /*NetWork Error*/
    public void onEvent(OnNetworkErrorEvent event) {
        if (showToastViewListener != null) {
            // Reports the failure to the host with this page's position, so the host can tell
            // which page failed.
            showToastViewListener.showToastView(false, getString(R.string.network_error), mCurrentPosition);
        }
    }

    /**
     * Update Data From Server Request
     */
    public void refreshHeadlineData(boolean isRefresh) {
        JSONObject body = new JSONObject();
        try {
            // Example body for a pull: update "1", time of the first item, count "10". Loading
            // older items sends update "0" with the last item's time instead. All values are
            // strings.
            if (isRefresh) {
                body.put("update", "1");
                body.put("time", mHeadlineAdapter.getFirstTime());
            } else {
                body.put("update", "0");
                body.put("time", mHeadlineAdapter.getLastTime());
            }
            body.put("count", "10");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url;
        // Bookmarks use their own endpoint; any other feed type is appended to the category path.
        if ("collect".equals(mFeedType)) {
            url = "http://f01.host.example:8088/frontdoor/api/bookmark/doc";
        } else {
            url = "http://f01.host.example:8088/frontdoor/api/category/" + mFeedType;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.POST, url
                , body, updateDataSucceed(isRefresh), updateDataFail()) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // The session id is sent as a PHPSESSID cookie on every feed request.
                HashMap<String, String> headers = new HashMap<String, String>();
                headers.put("Cookie", "PHPSESSID=" + SilkRoadApplication.SESSION_ID);
                return headers;
            }
        };
        RequestManager.getInstance(getActivity()).addToRequestQueue(jsonObjectRequest, "FragmentHeadline");
    }

    public Response.Listener<JSONObject> updateDataSucceed(final boolean isRefresh) {
        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Cleared before parsing, so even a failed parse lets the next older-page load
                // start.
                isLoading = false;
                try {
                    // Bookmarks keep their mark time, which pages them.
                    ArticleList articleList = "collect".equals(mFeedType) ? new ArticleList(response.toString(), "markTime") : new ArticleList(response);
                    if (articleList != null && articleList.getArticles() != null) {
                        if (isRefresh) {
                            // The feed's stored rows are read before they are deleted. The raw
                            // response is then passed to updateArticle under the feed type, and
                            // the earlier rows are inserted back after it.
                            ArrayList<cn.talvizo.silkroad.db.Article> articles = (ArrayList) mDatabaseManager.getArticles(mFeedType);
                            mDatabaseManager.deleteArticle(mFeedType);
                            cn.talvizo.silkroad.db.Article dbArticle = new cn.talvizo.silkroad.db.Article();
                            dbArticle.setType(mFeedType);
                            dbArticle.setText(response.toString());
                            mDatabaseManager.updateArticle(dbArticle);
                            mDatabaseManager.insertArticles(articles);
                            // Fresh items go in front of the ones already shown. For example,
                            // shown [C, B] plus response [E, D] gives [E, D, C, B], and that new
                            // list replaces the adapter's list.
                            articleList.getArticles().addAll(mHeadlineAdapter.getArticleList().getArticles());
                            mHeadlineAdapter.setArticleList(articleList);
                        } else {
                            // An older page with items is appended to the end and its raw response
                            // is passed to updateArticle. An empty page removes the footer from
                            // the list, so no loading footer shows again on this list.
                            if (articleList.getArticles().size() > 0) {
                                mHeadlineAdapter.getArticleList().getArticles().addAll(articleList.getArticles());
                                cn.talvizo.silkroad.db.Article dbArticle = new cn.talvizo.silkroad.db.Article();
                                dbArticle.setType(mFeedType);
                                dbArticle.setText(response.toString());
                                mDatabaseManager.updateArticle(dbArticle);
                            } else {
                                mSwipeListView.removeFooterView(mFooterView);
                            }
                        }
                        // Any parsed response hides the loading footer, whether it was a refresh
                        // or an older page.
                        if (mFooterView.getVisibility() == View.VISIBLE) {
                            mFooterView.setVisibility(View.GONE);
                        }
                        mHeadlineAdapter.notifyDataSetChanged();
                        // Ends the pull-to-refresh state. The catch branch and the error listener
                        // also end it, so the header is released on failure too.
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
                Log.d("FragmentHeadline", "updateDataFail response:" + error);
                // Clears the loading flag on failure, so a later scroll to the end can try again.
                isLoading = false;
                mListHeadline.onRefreshComplete();
            }
        };
    }

}
