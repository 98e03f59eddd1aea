/*
 * Runs the home screen: a two-screen ScrollLayout whose header lets the user choose a departure
 * city, a destination and a date range, and whose list shows recommended articles. On view
 * creation it shows a cached JSON copy if SPUtil says today's data was already obtained. Otherwise
 * it asks KeyToPlanController for city info, and a good response updates the per-keyword offsets,
 * fills the adapter and is cached on a background thread that then marks the day as obtained.
 * Picks from CityListActivity and CalendarActivity return through onActivityResult, which updates
 * the fields, the header texts and the TripInfoData statics. Calls must run in the order onAttach,
 * initData, initView.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.cache.SerializeObject;
import cn.talvizo.silkroad.keytoplan.tool.KeyToPlanController;
import cn.talvizo.silkroad.keytoplan.tool.TripInfoListener;
import cn.talvizo.silkroad.keytoplan.ui.CityListActivity;
import cn.talvizo.silkroad.keytoplan.ui.PlanActivity;
import cn.talvizo.silkroad.keytoplan.ui.TravelInfoActivity;
import cn.talvizo.silkroad.model.ArticleList;
import cn.talvizo.silkroad.translation.tool.FileUtils;
import cn.talvizo.silkroad.ui.activity.CalendarActivity;
import cn.talvizo.silkroad.ui.adapter.HomePageListAdapter;
import cn.talvizo.silkroad.util.CanvasUtil;
import cn.talvizo.silkroad.util.SPUtil;
import cn.talvizo.silkroad.util.ToastUtil;
import cn.talvizo.silkroad.util.TravelInfoRequest;
import cn.talvizo.silkroad.util.TripInfoData;
import cn.talvizo.silkroad.util.Utils;
import cn.talvizo.silkroad.widget.ScrollLayout;
import cn.talvizo.silkroad.wxapi.WXEntryActivity;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页
 */
public class SilkRoadFragment extends Fragment implements AdapterView.OnItemClickListener
{
    /**
     * Log tag used by every log call in this class except the calendar result log, which uses the
     * literal "TAG".
     */
    private String TAG = "SilkRoadFragment";

    private ListView mListView;
    private HomePageListAdapter mAdapter;
    private ImageView titleLeftImage;
    private ScrollLayout mRootScrollView;
    private View mLoadingView;
    /** Click listener provided by the host activity */
    private View.OnClickListener mTitleListener;
    private FirstHeaderListener mFirstHeaderListener;
    private ImageView ivSearch;
    private TextView tvDest;
    private TextView tvCurLocation;
    private TextView tvMyIntro;
    private TextView tvMakePlan;
    private TextView tvStartTime;
    private TextView tvEndTime;
    private ImageView ivLogo;
    private RelativeLayout rlDest;
    private RelativeLayout rlCurLocation;
    /**
     * Holds exactly one city in every path shown: the constructor adds one, and each later change
     * clears the list before adding one. The header shows element 0.
     */
    private ArrayList<String> destination;
    private String departureCity;
    private String departureDate;
    private String returnDate;

    private int startCityListActivity; //选择城市的请求码！
    private int startCalendarActivity;//选择日历的请求码
    
    private KeyToPlanController mController;
    private TravelInfoRequest travelInfoRequest; 
    private ArticleList recommends;

    private HomePageDatalistener datalistener;
    private TripInfoListener tripInfoListener;
    private ScrollChangedListener scrollChangedListener;

    /**
     * Maps each destination keyword to its offset. It is handed to TravelInfoRequest in initData
     * and again before each request, and tripInfoListener overwrites entries from the response.
     */
    private HashMap<String, Integer> destinationOffsets;

    /**
     * Sets the default destination and departure city, plus request codes 101 and 102, which
     * onActivityResult compares against to route results.
     */
    public SilkRoadFragment()
    {

        destination = new ArrayList<String>()
        {
            {
                add("法国");
            }
        };
        departureCity = "北京";
        startCityListActivity = 101;
        startCalendarActivity = 102;
    }

    /**
     * Builds the listeners, adapter, controller and request. It must run before initView, which
     * installs mAdapter and mFirstHeaderListener on the views. It must also run after onAttach, so
     * that mTitleListener is already set when it is passed to the adapter.
     */
    private void initData()
    {
        mFirstHeaderListener = new FirstHeaderListener();
        // Handed to the adapter so rows can send the layout back to its first screen.
        scrollChangedListener = new ScrollChangedListener()
        {
            @Override
            public void OnResult()
            {
                mRootScrollView.setToScreen(0);
            }
        };
        //目的地
        destinationOffsets = new HashMap<>();
        // Every destination starts at offset 0, so the single default destination gives a map with
        // one key mapped to 0.
        for(int i = 0; i < destination.size(); i++) {
            destinationOffsets.put(destination.get(i), 0);
        }

        mAdapter = new HomePageListAdapter(getActivity(),null, scrollChangedListener);
        mAdapter.setTitleListener(mTitleListener);
        
        mController = KeyToPlanController.getInstance(getActivity());
        travelInfoRequest = new TravelInfoRequest(destinationOffsets, getResources().getString(R.string.recommend), 4);
        
        datalistener = new HomePageDatalistener() {
            @Override
            public void OnResult(boolean isSuccess, JSONObject data) {
                // Fed by readData with the cached copy, which is shown and not saved again.
                if(isSuccess && data != null) {
                    recommends = new ArticleList(data);
                    mAdapter.setRecommendList(recommends);
                } else {
                    ToastUtil.showLong(getActivity(), "fail");
                    readData();
                }
            }
        };

        // Handles the network reply. Each entry of data.offsets updates destinationOffsets, and a
        // malformed entry is skipped by the catch while the rest are still read. A failed or empty
        // reply falls back to the cached copy.
        tripInfoListener = new TripInfoListener() {
            @Override
            public void OnResult(boolean isSuccess, JSONObject ob) {
                if(isSuccess && ob != null){
                    JSONArray array = ob.optJSONObject("data").optJSONArray("offsets");
                    for(int i =0; i < array.length(); i ++){
                        try
                        {
                            String key = ((JSONObject) array.get(i)).getString("keyword");
                            int offset = ((JSONObject) array.get(i)).getInt("offset");
                            destinationOffsets.put(key , offset);
                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    // The ArticleList is built from the whole response, not from its "data"
                    // object. saveData stores this same object, so the cached path in readData
                    // feeds ArticleList the same shape.
                    ArticleList list = new ArticleList(ob);
                    mAdapter.setRecommendList(list);
                    // This is the only place the cache is written, so a day counts as obtained
                    // only after a successful network reply has been saved.
                    saveData(ob);
                }else {
                    readData();
                }
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        super.onCreateView(inflater, container, savedInstanceState);
        initData();
        initView();
        // A cache hit skips the network entirely. If the cache file is missing or unreadable,
        // readData shows nothing and no request is made.
        if(SPUtil.isTodayHomePageDataObtained(getActivity())){
            Log.i(TAG, "TodayHomePageDataObtained");
            readData();
        } else {
            Log.i(TAG, "!!TodayHomePageDataObtained");
            // Refreshes the request with the current offsets map before it is sent.
            travelInfoRequest.setDestination(destinationOffsets);
            mController.getCityInfo(tripInfoListener, travelInfoRequest);
        }
        return mRootScrollView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement View.OnClickListener, or this cast throws
        // ClassCastException. It is stored here because onAttach runs before onCreateView, where
        // initData passes it on.
        mTitleListener = (View.OnClickListener) activity;
    }

    /** Init view, FindViewById */
    @SuppressLint("NewApi")
    private void initView()
    {
        // The ScrollLayout is inflated without a parent and returned as the fragment's root view.
        mRootScrollView = (ScrollLayout) View.inflate(getActivity(), R.layout.fragment_silkroad_main, null);

        titleLeftImage = (ImageView) mRootScrollView.findViewById(R.id.iv_title_left);
        ivSearch = (ImageView) mRootScrollView.findViewById(R.id.tv_search);
        ivLogo = (ImageView) mRootScrollView.findViewById(R.id.iv_logo);
        rlDest = (RelativeLayout) mRootScrollView.findViewById(R.id.rl_dest);
        rlCurLocation = (RelativeLayout) mRootScrollView.findViewById(R.id.rl_cur_location);
        tvDest = (TextView) mRootScrollView.findViewById(R.id.tv_dest);
        tvDest.setText(destination.get(0));
        tvCurLocation = (TextView) mRootScrollView.findViewById(R.id.tv_cur_location);
        tvCurLocation.setText(departureCity);
        mLoadingView = mRootScrollView.findViewById(R.id.ll_waiting_layout);
        tvMakePlan = (TextView) mRootScrollView.findViewById(R.id.tvMakePlan);
        mListView = (ListView) mRootScrollView.findViewById(R.id.lvHome);
        tvMyIntro = (TextView) mRootScrollView.findViewById(R.id.tv_my_intro);
        tvStartTime = (TextView) mRootScrollView.findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) mRootScrollView.findViewById(R.id.tvEndTime);
        // The defaults are today and tomorrow in yyyy/MM/dd, the same pattern onActivityResult
        // uses for calendar results, so the header text always has one format.
        departureDate = Utils.getCurrentDay(new SimpleDateFormat("yyyy/MM/dd"));
        returnDate =  Utils.getNextDay(new SimpleDateFormat("yyyy/MM/dd"));
        tvStartTime.setText(departureDate);
        tvEndTime.setText(returnDate);

        mListView.setAdapter(mAdapter);
        ivSearch.setOnClickListener(mFirstHeaderListener);
        tvMyIntro.setOnClickListener(mFirstHeaderListener);
        tvMakePlan.setOnClickListener(mFirstHeaderListener);
        tvStartTime.setOnClickListener(mFirstHeaderListener);
        tvEndTime.setOnClickListener(mFirstHeaderListener);
        titleLeftImage.setOnClickListener(mFirstHeaderListener);
        rlDest.setOnClickListener(mFirstHeaderListener);
        rlCurLocation.setOnClickListener(mFirstHeaderListener);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // The list reports that it is at the top only when it is idle and its first
                // visible child sits flush with the top. Any scroll callback clears the flag again
                // before then.
                if (scrollState == SCROLL_STATE_IDLE)
                {
                    if (view.getChildAt(0) != null && view.getChildAt(0).getTop() == 0)
                    {
                        mRootScrollView.setIsSecondViewAtTop(true);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                mRootScrollView.setIsSecondViewAtTop(false);

            }
        });

        // Publishes the defaults to TripInfoData so other screens see them before the user picks
        // anything.
        TripInfoData.setDestination(destination);
        TripInfoData.setDepartureCity(departureCity);
        TripInfoData.setDepartureDate(departureDate);
        TripInfoData.setReturnDate(returnDate);

        //设置模糊背景图
        Bitmap image;
        Bitmap newImg;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // A sample size of 2 decodes at half width and half height, a quarter of the pixels, which
        // lowers the cost of the blur that follows.
        options.inSampleSize = 2;
        image= BitmapFactory.decodeResource(getResources(),R.drawable.homepage_bg,options);

        newImg = CanvasUtil.fastblur(getActivity(), image, 12);
        //设置目的地背景图
        mListView.setBackground(new BitmapDrawable(newImg));
    }


    /**
     * Dispatches header clicks by view id. The three city pickers share request code 101 and
     * differ only in the "type" extra. onActivityResult tells their results apart by resultCode.
     */
    private class FirstHeaderListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            Log.i(TAG, "onclick");
            switch (v.getId())
            {
                case R.id.tv_search:
                    Intent intent_title_search = new Intent(getActivity(), CityListActivity.class);
                    intent_title_search.putExtra("type", CityListActivity.DEFAULT);
                    startActivityForResult(intent_title_search, startCityListActivity);
                    break;
                case R.id.tv_my_intro:
                    Log.i(TAG,"我定制");
                    // Moves the ScrollLayout to its second screen, the custom-plan view.
                    mRootScrollView.snapToScreen(1);
                    break;
                case R.id.rl_cur_location:
                    Intent intent_cur_location = new Intent(getActivity(), CityListActivity.class);
                    intent_cur_location.putExtra("type", CityListActivity.CUR_LOCATION);
                    startActivityForResult(intent_cur_location, startCityListActivity);
                    break;
                case R.id.rl_dest:
                    Intent intent_dest = new Intent(getActivity(), CityListActivity.class);
                    intent_dest.putExtra("type", CityListActivity.DEST);
                    startActivityForResult(intent_dest, startCityListActivity);
                    break;
                case R.id.tvEndTime:
                // Both date fields open the same range picker, seeded with the dates currently
                // shown.
                case R.id.tvStartTime:
                    Intent intent_cal = new Intent(getActivity(), CalendarActivity.class);
                    intent_cal.putExtra("returnDataReq", CalendarActivity.START_AND_END_DAY);
                    intent_cal.putExtra("departureTime", tvStartTime.getText());
                    intent_cal.putExtra("returnTime", tvEndTime.getText());
                    startActivityForResult(intent_cal, startCalendarActivity);
                    break;
                case R.id.tvMakePlan:
                    // Rebuilds destination from the displayed text, so the plan uses exactly what
                    // the header shows. All values travel in one Bundle under "param".
                    destination.clear();
                    destination.add(tvDest.getText().toString());
                    Bundle bundle = new Bundle();
                    bundle.putStringArrayList("destination", destination);
                    Log.i(TAG, "departureDate=" + departureDate);
                    bundle.putString("departureDate", departureDate);
                    bundle.putString("returnDate", returnDate);
                    bundle.putString("departureCity", departureCity);
                    Intent intent = new Intent(getActivity(), PlanActivity.class);
                    intent.putExtra("param", bundle);
                    startActivity(intent);
                    break;
                case R.id.iv_title_left:
                    // Forwards the title's left icon click to the host activity.
                    mTitleListener.onClick(v);
                    break;
                default:
                    break;
            }
        }

    }


    /**
     * Serializes and writes on a new thread, then sets the day's flag only after the write. If
     * serialization yields an empty string or the write throws, the flag stays unset and the next
     * launch requests again. Exceptions are only printed.
     */
    private void saveData(final JSONObject data){
        new Thread (new Runnable() {
            @Override
            public void run() {
            try {
                File file = getCacheFile();
                String send = SerializeObject.objectToString(data);
                if(! TextUtils.isEmpty(send)) {
                    SerializeObject.WriteSettings(getActivity(), send, file);
                    SPUtil.setTodayHomePageDataObtained(getActivity());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            }
        }).start();
    }

    /**
     * Runs on the caller's thread. It reads the cache file, deserializes it to a String, parses
     * that as JSON and hands it to datalistener. Any missing file, empty content or parse error
     * ends silently after the stack trace.
     */
    private void readData() {
        try {
            File file = getCacheFile();
            if(file != null) {
                String receive = SerializeObject.ReadSettings(getActivity(), file);
                if (!TextUtils.isEmpty(receive)) {
                    String result = (String) SerializeObject.stringToObject(receive);
                    if (result != null) {
                        JSONObject jsonObject = new JSONObject(result);
                        datalistener.OnResult(true, jsonObject);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Save and read both use this one fixed file name under the app cache path, so each save
     * replaces the previous day's data.
     */
    private File getCacheFile(){
        return new File(FileUtils.getCachePath(getActivity()), "homepage.tmp");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    
        // A null Intent, such as from a cancelled picker, is ignored. The three branches map
        // CUR_LOCATION to the departure city, DEST to the destination, and any other code to the
        // search flow.
        if (requestCode == startCityListActivity && data != null)
        {
            if (CityListActivity.CUR_LOCATION == resultCode)
            {
                departureCity = data.getStringExtra("city");
                tvCurLocation.setText(departureCity);
            } else if (CityListActivity.DEST == resultCode)
            {
                // Replaces the single destination, updates the header and publishes it to
                // TripInfoData.
                destination.clear();
                destination.add(data.getStringExtra("city"));
                tvDest.setText(destination.get(0));
                TripInfoData.setDestination(destination);
            } else
            {
                // A search pick replaces the destination and opens TravelInfoActivity for that
                // city, with an empty country name and an empty Bundle.
                Log.d(TAG, "default choice");
                destination.clear();
                destination.add(data.getStringExtra("city"));

                Bundle bundle = new Bundle();
                // 跳转到旅行信息页面
                Intent intent = new Intent(getActivity(), TravelInfoActivity.class);
                String cityName = data.getStringExtra("city");
                String countryName = "";
                intent.putExtra("cityName", cityName);
                intent.putExtra("coutryName", countryName);
                intent.putExtra("param", bundle);
                startActivity(intent);
                TripInfoData.setDestination(destination);
            }
        }
        // The calendar returns two Date objects inside the "data" bundle. Both are formatted as
        // yyyy/MM/dd and copied to the fields, the header and TripInfoData.
        if (requestCode == startCalendarActivity && data != null)
        {
            String startTime = new SimpleDateFormat("yyyy/MM/dd").format((Date) data.getBundleExtra("data").getSerializable("startDate"));
            String endTime = new SimpleDateFormat("yyyy/MM/dd").format((Date) data.getBundleExtra("data").getSerializable("endDate"));
            Log.i("TAG", startTime + endTime);
            departureDate = startTime;
            returnDate = endTime;
            tvStartTime.setText(startTime);
            tvEndTime.setText(endTime);
            TripInfoData.setDepartureDate(departureDate);
            TripInfoData.setReturnDate(returnDate);

        }

    }

    /**
     * Receives parsed home data. Here readData drives it with the cached JSON.
     */
    public interface HomePageDatalistener {
        /**
         * result return with boolean
         */
        public void OnResult(boolean isSuccess, JSONObject data);
    }

    /**
     * A callback with no arguments, implemented in initData to snap the layout back to screen 0.
     */
    public interface ScrollChangedListener {
        public void OnResult();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 opens nothing. Any other row sends the adapter item as the "article" extra,
        // with an empty feed type.
        if (position != 0){
            Intent intent = new Intent(getActivity(), WXEntryActivity.class);
            intent.putExtra("article", mAdapter.getItem(position));
            intent.putExtra("mFeedType", "");
            startActivity(intent);
        }
    }
}
