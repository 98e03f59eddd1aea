/*
 * Shows the news pages in a ViewPager with sliding tabs. The title's left icon closes the screen
 * and the right icon opens the category picker. When the picker returns, a fresh adapter rebuilds
 * the pages and tabs.
 */
package cn.talvizo.silkroad.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.ui.adapter.FragmentAdapter;
import cn.talvizo.silkroad.widget.SlidingTabLayout;

/** News by category: one feed page per shown category; the right title icon picks the categories. */
public class NewsListActivity extends FragmentActivity implements View.OnClickListener {

	private static final int REQUEST_CATEGORIES = 1;

	private ViewPager mViewPager;
	private SlidingTabLayout mTabs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		((TextView) findViewById(R.id.tv_title)).setText(R.string.fragment_btn_news);
		findViewById(R.id.iv_title_left).setOnClickListener(this);
		ImageView pick = (ImageView) findViewById(R.id.iv_title_right);
		pick.setImageResource(R.drawable.bar_button_add);
		pick.setVisibility(View.VISIBLE);
		pick.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		mTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
		showPages();
	}

	private void showPages() {
		// Setting a new adapter, rather than notifying the old one, makes the pager drop and
		// recreate its pages.
		mViewPager.setAdapter(new FragmentAdapter(getSupportFragmentManager()));
		// The two numbers are handed straight to SlidingTabLayout.
		mTabs.setViewPager(mViewPager, 3, 1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_title_left) {
			finish();
		} else if (v.getId() == R.id.iv_title_right) {
			// The request code marks the picker's reply in onActivityResult.
			startActivityForResult(new Intent(this, CateSelectActivity.class), REQUEST_CATEGORIES);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads for any result code, including a cancel, so the pages always reflect the current
		// choice.
		if (requestCode == REQUEST_CATEGORIES) {
			showPages();
		}
	}
}
