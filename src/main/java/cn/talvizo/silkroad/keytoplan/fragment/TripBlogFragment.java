/*
 * Shows a scrolling, pull-to-refresh list of travel articles for one or more destinations and
 * pages through them from the server. initData turns the fragment arguments into a map from
 * keyword to paging offset. onCreateView picks one of two adapters by category name, and
 * onViewCreated sends the first request through KeyToPlanController. Each reply writes new offsets
 * into that shared map and appends its articles. The next request, sent when scrolling stops near
 * the end or when the footer is tapped, then resumes where the last one ended. onStart and onStop
 * register and unregister a connectivity receiver as a pair.
 */
package cn.talvizo.silkroad.keytoplan.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.keytoplan.adapter.TravelBlogAdapter;
import cn.talvizo.silkroad.keytoplan.tool.KeyToPlanController;
import cn.talvizo.silkroad.keytoplan.tool.TripInfoListener;
import cn.talvizo.silkroad.model.Article;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshBase;
import cn.talvizo.silkroad.pulltorefresh.PullToRefreshListView;
import cn.talvizo.silkroad.translation.IRequestListener;
import cn.talvizo.silkroad.ui.adapter.HeadlineAdapter;
import cn.talvizo.silkroad.util.TravelInfoRequest;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.CommonLoadMoreView;
import cn.talvizo.silkroad.widget.SwipeListView;
import cn.talvizo.silkroad.wxapi.WXEntryActivity;

import com.nhaarman.listviewanimations.swinginadapters.AnimationAdapter;
import com.nhaarman.listviewanimations.swinginadapters.prepared.ScaleInAnimationAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TripBlogFragment extends TripBaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, IRequestListener {
    private static final String TAG = "TripBlogFragment";
    private View mRootView;
    private PullToRefreshListView mListHeadline;
    private SwipeListView mSwipeListView;
    private TravelBlogAdapter homePageListAdapter;
    private HeadlineAdapter headlineAdapter;
    private View mLoadingView;
    private AnimationAdapter animAdapter;
    private CommonLoadMoreView mFooterView;
    /**
     * Latest scroll state, set by both scroll callbacks and forced to idle when the list is at its
     * end or at its top.
     */
    protected int mScrollState = SCROLL_STATE_IDLE;
    /**
     * True while the visible rows reach the second-to-last or last row of the list, header and
     * footer included; onScroll recomputes it on every call.
     */
    private boolean isEnd;
    /**
     * Values of the interfaceType argument that initData switches on. BLOG and MOREBLOG read the
     * destination list argument, while CITYINFO and CITYBLOG read the host activity's cityName
     * extra.
     */
    private static final int BLOG = 0;
    private static final int MOREBLOG = 1;
    private static final int CITYINFO = 2;
    private static final int CITYBLOG = 3;
    /**
     * Set by onScroll when the list is near its end and the adapter still has content;
     * onScrollStateChanged consumes it, so each stop sends at most one request.
     */
    private boolean retrievable;
    private String mFeedType = "";
    private String categoryName;
    private View.OnClickListener mTitleListener;
    private ArticleList articleList = new ArticleList();
    /**
     * True until the first successful reply. That reply replaces the article list, and later
     * replies append to it.
     */
    private boolean first = true;
    private ArrayList<Article> articleArrayList = new ArrayList<Article>();
    private int interfaceType;
    /**
     * Maps each keyword to its paging offset. initData seeds it, each reply's offsets overwrite
     * it, and it is handed to travelInfoRequest before every request.
     */
    private HashMap<String, Integer> destionations;
    private KeyToPlanController mController;
    private TripInfoListener tripInfoListener;
    private int mCurrentPosition;
    private TravelInfoRequest travelInfoRequest;
    private ConnectReceiver mConnectReceiver;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // If the activity does not implement the listener, the exception is caught and
            // mTitleListener stays null; that null is what the blog adapter later receives.
            mTitleListener = (View.OnClickListener) activity;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // initData must run first, because it fills destionations and categoryName, which both the
        // request and the category check below read.
        initData();
        travelInfoRequest = new TravelInfoRequest(destionations, categoryName, KeyToPlanController.REQUEST_FEED_COUNT);
        mRootView = View.inflate(getActivity(), R.layout.fragment_travel_blog, null);
        mLoadingView = mRootView.findViewById(R.id.ll_waiting_layout);
        mListHeadline = (PullToRefreshListView) mRootView
                .findViewById(R.id.travel_list_view);
        mSwipeListView = (SwipeListView) mListHeadline.getRefreshableView();
        mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Position counts the pull-to-refresh header, so position - 1 is the adapter
                // index, and an index at or past getCount is the footer. With 20 articles, tapping
                // position 21 gives index 20, which loads the next page instead of opening an
                // article.
                if (homePageListAdapter.getCount() <= (position - 1)) {
                    mFooterView.setLoadingMode();
                    mFooterView.setVisibility(View.VISIBLE);
                    travelInfoRequest.setDestination(destionations);
                    mController.getCityInfo(tripInfoListener, travelInfoRequest);

                } else {
                    Intent intent = new Intent(getActivity(),
                            WXEntryActivity.class);
                    intent.putExtra("article",
                            homePageListAdapter.getItem(position - 1));
                    intent.putExtra("mFeedType", mFeedType);
                    startActivity(intent);
                }
            }
        });
        // Category names equal to the travel blog or recommend strings use TravelBlogAdapter, and
        // every other name uses HeadlineAdapter. The same test picks the adapter again in the
        // reply handler and in onScroll, so all three places must stay in step.
        if (categoryName.equals(getResources().getString(R.string.travel_blog)) || categoryName.equals(getResources().getString(R.string.recommend))) {
            homePageListAdapter = new TravelBlogAdapter(getActivity(), null);
            homePageListAdapter.setTitleListener(mTitleListener);
            mFooterView = getLoadMoreView();
            // The footer is added before setAdapter, which is the order ListView expects on older
            // platform versions.
            mSwipeListView.addFooterView(mFooterView);
            animAdapter = new ScaleInAnimationAdapter(homePageListAdapter);
            animAdapter.setAbsListView(mListHeadline.getRefreshableView());
            // The scale-in wrapper stays in place, but its animation is turned off, so rows appear
            // without the effect.
            animAdapter.setShouldAnimate(false);
            mSwipeListView.setAdapter(animAdapter);
            mSwipeListView
                    .setOnDismissCallback(new SwipeListView.OnDismissCallback() {
                        @Override
                        public void onDismiss(View view, int position) {

                        }
                    });
        } else {
            mSwipeListView.setBackgroundResource(R.color.white);
            headlineAdapter = new HeadlineAdapter(mSwipeListView, 0, getActivity(),
                    getLoadMoreView(), mFeedType, null, mLoadingView);
            // This listener replaces the one set above. In this branch a tap always opens an
            // article, and only scrolling can load another page.
            mSwipeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(getActivity(),
                            WXEntryActivity.class);
                    intent.putExtra("article",
                            (Article) headlineAdapter.getItem((position - 1)));
                    intent.putExtra("mFeedType", mFeedType);
                    startActivity(intent);
                }
            });

            headlineAdapter = new HeadlineAdapter(mSwipeListView, 0, getActivity(),
                    getLoadMoreView(), mFeedType, null, mLoadingView);
            mFooterView = getLoadMoreView();
            mSwipeListView.addFooterView(mFooterView);
            animAdapter = new ScaleInAnimationAdapter(headlineAdapter);
            animAdapter.setAbsListView(mListHeadline.getRefreshableView());
            animAdapter.setShouldAnimate(false);
            mSwipeListView.setAdapter(animAdapter);
            mSwipeListView
                    .setOnDismissCallback(new SwipeListView.OnDismissCallback() {
                        @Override
                        public void onDismiss(View view, int position) {

                        }
                    });
        }
        // Scroll events feed onScroll and onScrollStateChanged, which together decide when to
        // fetch the next page.
        mListHeadline.setOnScrollListener(this);
        // pull down refresh event
        mListHeadline.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {
            }
        });
        return mRootView;


    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The controller comes from a shared instance and is fetched only once, so later view
        // creations reuse it.
        if (mController == null)
            mController = KeyToPlanController.getInstance(getActivity());
        tripInfoListener = new TripInfoListener() {
            @Override
            public void OnResult(boolean isSuccess, JSONObject data) {
                // An answer that comes after the fragment left its activity has no screen to fill.
                if (getActivity() == null) {
                    return;
                }
                if (isSuccess && data != null) {
                    if (mFooterView != null)
                        mFooterView.setNormalMode();
                    // The offsets array gives, for each keyword, where its next page starts.
                    // Writing these into destionations is what moves paging forward, since
                    // setDestination passes the map in before each call.
                    JSONObject offsetsObject = data.optJSONObject("data");
                    JSONArray offsets = offsetsObject.optJSONArray("offsets");
                    for (int i = 0; i < offsets.length(); i++) {
                        try {
                            String key = ((JSONObject) offsets.get(i)).getString("keyword");
                            int offset = ((JSONObject) offsets.get(i)).getInt("offset");
                            destionations.put(key, offset);
                            Log.d(TAG, "the destination offset" + offset);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    ArticleList newArticleList = new ArticleList(data);
                    // On the first reply articleArrayList takes the new articles. Later replies
                    // append to it and set it back on articleList, so articleList holds every page
                    // received so far.
                    if (first) {
                        articleList.setArticles(newArticleList.getArticles());
                        articleArrayList = newArticleList.getArticles();
                        first = false;
                    } else {
                        articleArrayList.addAll(newArticleList.getArticles());
                        articleList.setArticles(articleArrayList);
                    }

                    if (categoryName.equals(getResources().getString(R.string.travel_blog)) || categoryName.equals(getResources().getString(R.string.recommend))) {
                        homePageListAdapter.setRecommendList(articleList);
                        homePageListAdapter.notifyDataSetChanged();
                        // The waiting layout is hidden only after a successful reply has reached
                        // the adapter.
                        mLoadingView.setVisibility(View.GONE);
                    } else {
                        headlineAdapter.setArticleList(articleList);
                        headlineAdapter.notifyDataSetChanged();
                        mLoadingView.setVisibility(View.GONE);
                    }

                } else {
                    // On a failed or empty reply the footer is hidden, and the loading view is
                    // left as it was.
                    mFooterView.setVisibility(View.GONE);
                }
            }
        };
        // This is the first page request. The offsets come from initData: 0 for BLOG, CITYINFO and
        // CITYBLOG, and 4 for MOREBLOG, after the home list's 4.
        travelInfoRequest.setDestination(destionations);
        mController.getCityInfo(tripInfoListener, travelInfoRequest);

    }

    public void initData() {
        // Reads the arguments supplied by whoever creates the fragment; position defaults to 0
        // when absent.
        mCurrentPosition = getArguments().getInt("position", 0);
        interfaceType = getArguments().getInt("interfaceType");
        categoryName = getArguments().getString("name");
        ArrayList<String> dest = getArguments().getStringArrayList("destination");
        destionations = new HashMap<String, Integer>();
        // Example: MOREBLOG with destinations A and B gives {A=4, B=4}. An interfaceType outside 0
        // to 3 leaves the map empty, so the request carries no destinations.
        switch (interfaceType) {
            case BLOG:
                for (int i = 0; i < dest.size(); i++) {
                    destionations.put(dest.get(i), 0);
                }
                break;
            case MOREBLOG:
                for (int i = 0; i < dest.size(); i++) {
                    destionations.put(dest.get(i), 4);
                }
                break;
            case CITYINFO:
                // Both city types read the host activity's intent and track that one city,
                // starting from offset 0.
                String cityName = getActivity().getIntent().getStringExtra("cityName");
                destionations.put(cityName, 0);
                break;
            case CITYBLOG:
                String cityName2 = getActivity().getIntent().getStringExtra("cityName");
                destionations.put(cityName2, 0);
                break;
        }
    }

    @Override
    public void onResult(boolean isSuccess, Object result) {
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onStart() {
        super.onStart();
        // A new receiver is made on each start and unregistered in onStop, so these two callbacks
        // must stay paired.
        mConnectReceiver = new ConnectReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        if (getActivity() != null) {
            getActivity().registerReceiver(mConnectReceiver, intentFilter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Logs visibility changes under the shared timing tag, prefixed with the feed type.
        Log.i(TimeAnalysic.TAG, mFeedType + "isVisibleToUser---->" + isVisibleToUser);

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
        // The activity check matches the one in onStart, so unregistering is skipped whenever
        // registering could have been skipped.
        if (mConnectReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mConnectReceiver);
        }
    }

    /**
     * Callback pair for reporting when a load begins and when it completes.
     */
    public static interface onRefreshListener {
        public void onComplete();

        public void onLoading();
    }

    // ///////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////// onClick
    // ////////////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public void onClick(View v) {
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // At the end of the list the recorded state is forced to idle, whatever the actual state
        // is.
        if (isEnd) {
            mScrollState = SCROLL_STATE_IDLE;
        } else {
            mScrollState = scrollState;
        }
        // A load is sent only once scrolling comes to rest. Clearing retrievable first keeps a
        // second idle event from sending a duplicate request before onScroll sets the flag again.
        if (scrollState == SCROLL_STATE_IDLE) {
            if (retrievable) {
                retrievable = false;
                mFooterView.setLoadingMode();
                mFooterView.setVisibility(View.VISIBLE);
                travelInfoRequest.setDestination(destionations);
                // Same request path as the footer tap, so both routes continue from the offsets
                // stored by the last reply.
                mController.getCityInfo(tripInfoListener, travelInfoRequest);
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Example: first visible 10, 8 visible, 19 rows in total gives 18 >= 18, so the end is
        // reached. With 20 rows, 18 < 19, so it is not.
        if ((firstVisibleItem + visibleItemCount) >= totalItemCount - 1) {
            isEnd = true;
        } else {
            isEnd = false;
        }
        // At the top of the list the state is treated as idle as well.
        if (firstVisibleItem == 0) {
            mScrollState = SCROLL_STATE_IDLE;
        }
        if (categoryName.equals(getResources().getString(R.string.travel_blog)) || categoryName.equals(getResources().getString(R.string.recommend))) {

            // Once the adapter's mNoMoreContent is set, further requests stop even at the end of
            // the list.
            if (!homePageListAdapter.mNoMoreContent
                    && (firstVisibleItem + visibleItemCount >= totalItemCount - 1)) {
                retrievable = true;
            } else {
                retrievable = false;
            }
        } else {
            if (!headlineAdapter.mNoMoreContent
                    && (firstVisibleItem + visibleItemCount >= totalItemCount - 1)) {
                retrievable = true;
            } else {
                retrievable = false;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class ConnectReceiver extends BroadcastReceiver {
        /**
         * Receives the connectivity broadcasts registered in onStart and checks the current
         * network state through Utils.
         */
        @Override
        public void onReceive(Context c, Intent arg1) {
            if (Utils.isNetworkConnected(c)) {

            } else {

            }
        }
    }

    /**
     * Callback shapes that take a success flag and the raw JSON reply, the same form as
     * TripInfoListener.OnResult used above.
     */
    public static interface TripBlogListener {
        public void OnResult(boolean isSuccess, JSONObject data);

    }

    public static interface HomeMoreBloglistener {
        public void OnResult(boolean isSuccess, JSONObject data);

    }

    /**
     * Callback for a toast-style message, carrying a success flag, the text and a command code.
     */
    public static interface ShowToastViewListener {
        public void showToastView(boolean isSuccess, String msg, int cmd);
    }
}
