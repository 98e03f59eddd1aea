/*
 * Sets up a titled screen with a back button and a two-page ViewPager, filled with a one-way
 * fragment and a return fragment and driven by a SlidingTabLayout. onCreate builds the title bar
 * first, then the pager, and sends the hardware volume keys to the media stream. The lifecycle
 * overrides only log under TimeAnalysic's tag and call super, and the IUiListener and
 * toast-listener callbacks print a word or do nothing.
 */
package cn.talvizo.silkroad.ui.activity;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.analysic.TimeAnalysic;
import cn.talvizo.silkroad.keytoplan.adapter.TripFragmentAdapter;
import cn.talvizo.silkroad.keytoplan.fragment.TripBaseFragment;
import cn.talvizo.silkroad.ui.fragment.FragmentHeadline;
import cn.talvizo.silkroad.ui.fragment.TicketFragment;
import cn.talvizo.silkroad.ui.fragment.TicketSingleFragment;
import cn.talvizo.silkroad.widget.SlidingTabLayout;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * Implements IUiListener and ShowToastViewListener so it can act as a callback target, but in the
 * code shown those callbacks only print or are empty.
 */
public class TicketActivity extends FragmentActivity implements View.OnClickListener, IUiListener,
        FragmentHeadline.ShowToastViewListener {

    private View mBackView;
    private View rlSliding;
    private SlidingTabLayout slidingTabs;
    private TripFragmentAdapter pagerAdapter;
    private ViewPager mViewPager;
    private ArrayList<TripBaseFragment> mFragments;
    private TextView tvTitleText;
    public final String TAG = "TicketActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TimeAnalysic.TAG, "---->onCreate");
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ticket);
        initView();
        initViewPager();
        // 是音量控制键控制 该Activity的媒体音量
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

    }

    public void initView() {
        tvTitleText = (TextView) findViewById(R.id.tv_title);
        mBackView = findViewById(R.id.iv_title_left);
        mBackView.setOnClickListener(this);
        tvTitleText.setText(getString(R.string.lowest_flight));
    }

    /**
     * Each fragment gets a "name" argument, 单程 (one-way) or 返程 (return). The order of the list
     * sets the page order, so setCurrentItem(0) opens the one-way page.
     */
    public void initViewPager() {
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mFragments = new ArrayList<TripBaseFragment>();
        TripBaseFragment singleFragment = new TicketSingleFragment();
        Bundle singleF = new Bundle();
        singleF.putString("name", "单程");
        singleFragment.setArguments(singleF);
        TripBaseFragment returnFragment = new TicketFragment();
        Bundle returnF = new Bundle();
        returnF.putString("name", "返程");
        returnFragment.setArguments(returnF);
        mFragments.add(singleFragment);
        mFragments.add(returnFragment);

        // The adapter is given the support FragmentManager, which FragmentActivity requires for
        // support-library fragments.
        pagerAdapter = new TripFragmentAdapter(this.getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(pagerAdapter);
        mViewPager.setCurrentItem(0);

        rlSliding = findViewById(R.id.rlSliding);
        // The tab strip is looked up inside the rlSliding container, where its id resolves.
        slidingTabs = (SlidingTabLayout) rlSliding.findViewById(R.id.sliding_tabs);
        slidingTabs.setSelectedIndicatorColors(getResources().getColor(R.color.fosdem_purple));
        slidingTabs.setViewPager(mViewPager, 2, 2);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        Log.i(TimeAnalysic.TAG, "---->onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        Log.i(TimeAnalysic.TAG, "---->onPause");
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.i(TimeAnalysic.TAG, "---->onStop");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.i(TimeAnalysic.TAG, "---->onDestroy");
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if (view != null) {
            switch (view.getId()) {
                // The back icon, wired up in initView, closes the screen.
                case R.id.iv_title_left:
                    finish();
                    break;
                case R.id.iv_title_right:
                    // Opens SearchActivity when a view with this id is clicked.
                    Intent searchIntent = new Intent(TicketActivity.this, SearchActivity.class);
                    startActivity(searchIntent);
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Called when the user cancels; it only prints to standard output.
     */
    @Override
    public void onCancel() {
        System.out.println("onCancel");
    }

    @Override
    public void onComplete(Object response) {
        System.out.println("onComplete");
    }

    @Override
    public void onError(UiError error) {
        System.out.println("onError");
    }

    /**
     * Empty, so requests to show a toast view are ignored on this screen.
     */
    @Override
    public void showToastView(boolean showToastView, String text, int position) {

    }
}
