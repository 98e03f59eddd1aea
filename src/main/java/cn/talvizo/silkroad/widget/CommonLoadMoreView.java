package cn.talvizo.silkroad.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

/** The "load more" row at the end of a list: idle, or loading with a progress bar. */
public class CommonLoadMoreView extends LinearLayout {

	private View mProgress;
	private TextView mText;

	public CommonLoadMoreView(Context context) {
		super(context);
		inflate(context, R.layout.merge_loading, this);
		mProgress = findViewById(R.id.llProgressBar);
		mText = (TextView) findViewById(R.id.loadingTxt);
		setNormalMode();
	}

	public void setLoadingMode() {
		mProgress.setVisibility(View.VISIBLE);
		mText.setText(R.string.loading_more);
	}

	public void setNormalMode() {
		mProgress.setVisibility(View.GONE);
		mText.setText(R.string.load_more);
	}
}
