package cn.talvizo.silkroad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** A layout that reports its size changes, e.g. when the soft keyboard opens or closes. */
public class ResizeLayout extends LinearLayout {

	public interface OnResizeListener {
		void onResize(int w, int h, int oldw, int oldh);
	}

	/**
	 * A single listener: setting another replaces it, and null stops the reports.
	 */
	private OnResizeListener mListener;

	public ResizeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnResizeListener(OnResizeListener listener) {
		mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Told after the layout's own handling; on the first layout oldw and oldh are 0.
		if (mListener != null) {
			mListener.onResize(w, h, oldw, oldh);
		}
	}
}
