/*
 * Shows the user's collected items in a three-page ViewPager. Page 0 is a headline fragment
 * created with position -1, and pages 1 and 2 are the language and map fragments held in
 * mFragments. Tab taps and swipes both end in onPageSelected, which records mCurPage, repaints the
 * tab selection and tells the newly shown page to load. The right title button toggles edit mode
 * on the two list fragments.
 */
package cn.talvizo.silkroad.ui.activity;

import android.media.AudioManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.ui.adapter.CollectFragAdapter;
import cn.talvizo.silkroad.ui.fragment.CDBaseFragment;
import cn.talvizo.silkroad.ui.fragment.CollectLangFragment;
import cn.talvizo.silkroad.ui.fragment.CollectMapsFragment;
import cn.talvizo.silkroad.ui.fragment.FragmentHeadline;

import java.util.ArrayList;

public class CollectActivity extends FragmentActivity implements OnClickListener {

	private ViewPager mViewPager;
	private TextView mTitleRight;
	private View mTitleNews;
	private View mTitleLang;
	private View mTitleMaps;
	private int mCurPage = 0;
	/**
	 * Edit mode is toggled only on the fragments in this list, so the headline page, kept apart in
	 * mArticleFragment, is never put into edit mode.
	 */
	private ArrayList<CDBaseFragment> mFragments;
	private FragmentHeadline mArticleFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);

		// 右按钮
		mTitleRight = (TextView) findViewById(R.id.tv_title_right);
		mTitleRight.setText(R.string.title_edit);
		mTitleRight.setVisibility(View.VISIBLE);
		// 标题
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.fragment_btn_collect);
		// 左按钮
		findViewById(R.id.iv_title_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		mViewPager = (ViewPager) findViewById(R.id.viewpager_collect);
		mTitleNews = findViewById(R.id.tv_news);
		mTitleLang = findViewById(R.id.tv_lang);
		mTitleMaps = findViewById(R.id.tv_maps);
		mTitleNews.setOnClickListener(this);
		mTitleLang.setOnClickListener(this);
		mTitleMaps.setOnClickListener(this);
		// The right button starts with the edit label, and onClick reads that label to decide
		// which way to toggle.
		mTitleRight.setOnClickListener(this);

		initViewPager();

		setVolumeControlStream(AudioManager.STREAM_MUSIC);
	}

	public void initViewPager() {
		mFragments = new ArrayList<CDBaseFragment>();
		CDBaseFragment fragLang = new CollectLangFragment();
		CDBaseFragment fragMaps = new CollectMapsFragment();
		mFragments.add(fragLang);
		mFragments.add(fragMaps);
		mArticleFragment = new FragmentHeadline();
		Bundle bundle = new Bundle();
		bundle.putInt("position", -1);
		// Arguments are set before the adapter is created, so FragmentHeadline already has -1
		// under "position" when it is attached.
		mArticleFragment.setArguments(bundle);

		mViewPager.setAdapter(new CollectFragAdapter(this
				.getSupportFragmentManager(), mFragments, mArticleFragment));
		// setCurrentItem(0) runs before the listener is registered, so onPageSelected does not
		// fire for the first page; updateTitleSel below marks the news tab directly instead.
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		updateTitleSel();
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
			if (positon == 0) {
				// The headline page refreshes through its own method with true, not through
				// startLoadData like the list pages.
				mArticleFragment.refreshHeadlineData(true);
				mCurPage = positon;
				updateTitleSel();
			} else {
				mCurPage = positon;
				updateTitleSel();
				// page 0 is the headline fragment, the rest map onto mFragments
				mFragments.get(positon - 1).startLoadData();
			}

		}
	}

	/**
	 * Clears all three tabs, then selects the one matching mCurPage; a value outside 0..2 leaves
	 * none selected.
	 */
	private void updateTitleSel() {

		mTitleNews.setSelected(false);
		mTitleLang.setSelected(false);
		mTitleMaps.setSelected(false);

		if (mCurPage == 0) {
			mTitleNews.setSelected(true);
		} else if (mCurPage == 1) {
			mTitleLang.setSelected(true);
		} else if (mCurPage == 2) {
			mTitleMaps.setSelected(true);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.tv_news:
			// Only moves the pager; when the page actually changes, the listener updates mCurPage,
			// the tabs and the loading.
			mViewPager.setCurrentItem(0, true);
			break;
		case R.id.tv_lang:
			mViewPager.setCurrentItem(1, true);
			break;
		case R.id.tv_maps:
			mViewPager.setCurrentItem(2, true);
			break;
		case R.id.tv_title_right:
			// The current label sets the direction: the edit label turns edit mode on in both list
			// fragments and switches the label to cancel, and any other text turns it off and
			// restores edit.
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
