/*
 * Tracks each touch from down to up and reports a dismiss for the row it started on when the
 * release is far enough sideways; scrolling and clicks still reach ListView.
 */
package cn.talvizo.silkroad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/** A ListView whose rows can be swiped sideways; a row swiped over half the width is dismissed. */
public class SwipeListView extends ListView {

	public interface OnDismissCallback {
		void onDismiss(View dismissView, int position);
	}

	private OnDismissCallback mCallback;
	private float mDownX, mDownY;
	private int mDownPosition = INVALID_POSITION;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDismissCallback(OnDismissCallback callback) {
		mCallback = callback;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
			// INVALID_POSITION when the touch starts off any row, which suppresses the dismiss.
			mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
		} else if (ev.getAction() == MotionEvent.ACTION_UP && mCallback != null && mDownPosition != INVALID_POSITION) {
			float dx = Math.abs(ev.getX() - mDownX);
			// Needs more than half the width and over twice the vertical travel: on a 480 px list,
			// 300 across and 100 down qualifies.
			if (dx > getWidth() / 2 && dx > 2 * Math.abs(ev.getY() - mDownY)) {
				View row = getChildAt(mDownPosition - getFirstVisiblePosition());
				mCallback.onDismiss(row, mDownPosition);
			}
		}
		return super.onTouchEvent(ev);
	}
}
