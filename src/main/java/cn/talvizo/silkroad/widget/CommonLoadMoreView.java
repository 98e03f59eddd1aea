package cn.talvizo.silkroad.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The footer row of a list: "load more" normally, a spinner with "loading" while the next page is
 * fetched.
 */
public class CommonLoadMoreView extends LinearLayout {

	private final ProgressBar mProgress;
	private final TextView mText;

	public CommonLoadMoreView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		// At least 48 dp high: 144 px on a screen of density 3.
		setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
		mProgress = new ProgressBar(context);
		addView(mProgress, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mText = new TextView(context);
		addView(mText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// Starts in normal mode, with the spinner gone and "load more" shown.
		setNormalMode();
	}

	public void setLoadingMode() {
		mProgress.setVisibility(VISIBLE);
		mText.setText("正在加载…");
	}

	public void setNormalMode() {
		mProgress.setVisibility(GONE);
		mText.setText("加载更多");
	}
}
