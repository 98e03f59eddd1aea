/*
 * Shows downloaded items in a two-page ViewPager holding the language and map fragments, passing
 * null to the adapter where the collect screen passes its headline fragment. Tab taps move the
 * pager. Swipes and taps both land in onPageSelected, which records mCurPage and repaints the
 * tabs. The right title button toggles edit mode on both fragments. Unlike the collect screen,
 * selecting a page does not ask a fragment to load.
 */
package cn.talvizo.silkroad.ui.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.ui.adapter.CollectFragAdapter;
import cn.talvizo.silkroad.ui.fragment.CDBaseFragment;
import cn.talvizo.silkroad.ui.fragment.DownloadLangFragment;
import cn.talvizo.silkroad.ui.fragment.DownloadMapsFragment;

import java.util.ArrayList;

public class DownloadActivity extends FragmentActivity implements
		OnClickListener {

	private static final String TAG = "DownloadActivity";

	private ViewPager mViewPager;
	private TextView mTitleRight;
	private View mTitleLang;
	private View mTitleMaps;

	private int mCurPage = 0;
	private ArrayList<CDBaseFragment> mFragments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download);

		// 右按钮
		mTitleRight = (TextView) findViewById(R.id.tv_title_right);
		mTitleRight.setText(R.string.title_edit);
		mTitleRight.setVisibility(View.VISIBLE);
		// 标题
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.fragment_btn_download);
		// 左按钮
		findViewById(R.id.iv_title_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// The pager is looked up by the viewpager_collect id inside the download layout.
		mViewPager = (ViewPager) findViewById(R.id.viewpager_collect);
		mTitleLang = findViewById(R.id.tv_lang);
		mTitleMaps = findViewById(R.id.tv_maps);
		mTitleLang.setOnClickListener(this);
		mTitleMaps.setOnClickListener(this);
		mTitleRight.setOnClickListener(this);

		initViewPager();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

	}

	public void initViewPager() {
		mFragments = new ArrayList<CDBaseFragment>();
		CDBaseFragment fragLang = new DownloadLangFragment();
		CDBaseFragment fragMaps = new DownloadMapsFragment();
		mFragments.add(fragLang);
		mFragments.add(fragMaps);

		mViewPager.setAdapter(new CollectFragAdapter(this
				.getSupportFragmentManager(), mFragments, null));
		// Set before the listener is registered, so the first selection is shown by the direct
		// updateTitleSel call below.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		updateTitleSel();
		Log.d(TAG, "initViewPager");
	}

	public class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int positon) {
			Log.d(TAG, "onPageSelected");
			// Only the tab highlight follows the page; no load call is made here.
			mCurPage = positon;
			updateTitleSel();
		}
	}

	/**
	 * Any mCurPage other than 0 or 1 leaves both tabs unselected.
	 */
	private void updateTitleSel() {
		mTitleLang.setSelected(false);
		mTitleMaps.setSelected(false);

		if (mCurPage == 0) {
			mTitleLang.setSelected(true);
		} else if (mCurPage == 1) {
			mTitleMaps.setSelected(true);
		}
		Log.d(TAG, "updateTitleSel");
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_lang:
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.tv_maps:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.tv_title_right:
			// The label text is the only edit state: the edit label switches both fragments into
			// edit mode and shows cancel, and anything else switches them back.
			if (TextUtils.equals(mTitleRight.getText().toString(),
					getString(R.string.title_edit))) {
				if (mFragments != null) {
					for (CDBaseFragment fragment : mFragments) {
						fragment.setEditMode(true);
					}
				}
				mTitleRight.setText(R.string.title_cancel);
			} else {
				if (mFragments != null) {
					for (CDBaseFragment fragment : mFragments) {
						fragment.setEditMode(false);
					}
				}
				mTitleRight.setText(R.string.title_edit);
			}
		default:
			break;
		}

	}

}
