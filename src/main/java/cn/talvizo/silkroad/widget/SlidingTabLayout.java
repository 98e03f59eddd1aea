/*
 * Lays out one equal-width text tab per pager page inside a horizontally scrolling strip.
 * setViewPager builds the tabs and installs an internal page listener. That listener moves the
 * indicator, scrolls the row to keep the current tab in view, and passes each event on. TabStrip
 * draws the indicator and the bottom border from the last position and offset it received.
 */
package cn.talvizo.silkroad.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (titles from the adapter's getPageTitle); a tap on a
 * tab selects its page and a line under the selected tab follows the pager.
 */
public class SlidingTabLayout extends HorizontalScrollView {

	private final TabStrip mTabStrip;
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;

	public SlidingTabLayout(Context context) {
		this(context, null);
	}

	public SlidingTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		// Stretches the strip to the view's width so that weighted tabs fill a short row.
		setFillViewport(true);
		mTabStrip = new TabStrip(context);
		addView(mTabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public void setSelectedIndicatorColors(int... colors) {
		// Colors are picked by selected position modulo their count, so at least one must be
		// given.
		mTabStrip.colors = colors;
		mTabStrip.invalidate();
	}

	/** Forwards the pager's page changes, as this view takes the pager's own listener. */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mViewPagerPageChangeListener = listener;
	}

	/**
	 * Builds the tabs of the pager's pages.
	 * @param indicatorDips thickness of the line under the selected tab
	 * @param borderDips thickness of the line under the whole row
	 */
	public void setViewPager(ViewPager viewPager, int indicatorDips, int borderDips) {
		mTabStrip.removeAllViews();
		mViewPager = viewPager;
		float density = getResources().getDisplayMetrics().density;
		mTabStrip.indicatorThickness = (int) (indicatorDips * density);
		mTabStrip.borderThickness = (int) (borderDips * density);
		// With a null pager the old tabs are still cleared and the thicknesses applied, leaving an
		// empty row.
		if (viewPager == null) {
			return;
		}
		viewPager.setOnPageChangeListener(new InternalViewPagerListener());
		// The pager must already have an adapter; its count and titles are read only here, so
		// later adapter changes need another call.
		PagerAdapter adapter = viewPager.getAdapter();
		int padding = (int) (12 * density);
		for (int i = 0; i < adapter.getCount(); i++) {
			TextView tab = new TextView(getContext());
			tab.setGravity(Gravity.CENTER);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tab.setPadding(padding, padding, padding, padding);
			tab.setText(adapter.getPageTitle(i));
			final int position = i;
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(position);
				}
			});
			// Width 0 with weight 1 gives every tab an equal share of the strip.
			mTabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		// Places the indicator on the current page before any scroll event arrives.
		mTabStrip.onPageScrolled(viewPager.getCurrentItem(), 0);
	}

	private class InternalViewPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			mTabStrip.onPageScrolled(position, positionOffset);
			View tab = mTabStrip.getChildAt(position);
			if (tab != null) {
				// Keeps the moving indicator about a third of the view's width from the left: tab
				// left 300, width 120, offset 0.5 and view width 360 give 300 + 60 - 120 = 240.
				scrollTo(tab.getLeft() + (int) (positionOffset * tab.getWidth()) - getWidth() / 3, 0);
			}
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Resets the offset to 0 so the indicator rests fully under the selected tab.
			mTabStrip.onPageScrolled(position, 0);
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if (mViewPagerPageChangeListener != null) {
				mViewPagerPageChangeListener.onPageScrollStateChanged(state);
			}
		}
	}

	private static class TabStrip extends LinearLayout {
		int[] colors = {0xff33b5e5};
		int indicatorThickness;
		int borderThickness;
		private int selectedPosition;
		private float selectionOffset;
		private final Paint paint = new Paint();

		TabStrip(Context context) {
			super(context);
			// LinearLayout skips onDraw by default; this enables it for the indicator and border.
			setWillNotDraw(false);
		}

		void onPageScrolled(int position, float offset) {
			selectedPosition = position;
			selectionOffset = offset;
			for (int i = 0; i < getChildCount(); i++) {
				// Marks only the current tab selected, so tab state drawables follow it.
				getChildAt(i).setSelected(i == position);
			}
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int height = getHeight();
			View tab = getChildAt(selectedPosition);
			paint.setColor(colors[selectedPosition % colors.length]);
			if (tab != null) {
				int left = tab.getLeft();
				int right = tab.getRight();
				View next = getChildAt(selectedPosition + 1);
				if (selectionOffset > 0f && next != null) {
					// Moves linearly toward the next tab: offset 0.25, from a left of 0 toward a
					// next left of 100, gives 25.
					left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
					right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
				}
				canvas.drawRect(left, height - indicatorThickness, right, height, paint);
			}
			// The border spans the full width in the same color as the indicator.
			canvas.drawRect(0, height - borderThickness, getWidth(), height, paint);
		}
	}
}
