/*
 * Wraps one child view made by the subclass and watches every touch. A refresh starts when a
 * finger is lifted after a long enough vertical drag, provided the subclass reports that its view
 * is ready. Starting a refresh sets mRefreshing, asks the subclass to show it, and calls the
 * single-callback listener if one is set, otherwise the two-callback listener for that direction.
 * onRefreshComplete clears the flag. Subclasses supply the view, the two readiness checks and the
 * display of the state.
 */
package cn.talvizo.silkroad.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A view that holds a refreshable view: a pull down at its top (or up at its end, by mode) starts a
 * refresh, which the caller ends with onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public enum Mode {
		PULL_DOWN_TO_REFRESH, PULL_UP_TO_REFRESH, BOTH
	}

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnRefreshListener2 {
		void onPullDownToRefresh();

		void onPullUpToRefresh();
	}

	protected T mRefreshableView;
	private Mode mMode = Mode.PULL_DOWN_TO_REFRESH;
	private boolean mRefreshing;
	/**
	 * The Y position of the last ACTION_DOWN; the drag is measured from it on ACTION_UP.
	 */
	private float mDownY;
	private OnRefreshListener mOnRefreshListener;
	private OnRefreshListener2 mOnRefreshListener2;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mRefreshableView = createRefreshableView(context);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	/** Shows the refreshing (true) or the idle state. */
	protected abstract void showRefreshing(boolean refreshing);

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP && !mRefreshing) {
			float pulled = ev.getY() - mDownY;
			// The threshold is 60 dp: at density 2 a drag must pass 120 px, so lifting after
			// pulling down 150 px at the top starts a pull-down refresh.
			float min = 60 * getResources().getDisplayMetrics().density;
			if (pulled > min && mMode != Mode.PULL_UP_TO_REFRESH && isReadyForPullDown()) {
				startRefresh(true);
			} else if (-pulled > min && mMode != Mode.PULL_DOWN_TO_REFRESH && isReadyForPullUp()) {
				startRefresh(false);
			}
		}
		// Every touch is still passed on, so the wrapped view keeps scrolling and clicking while
		// it is watched.
		return super.dispatchTouchEvent(ev);
	}

	private void startRefresh(boolean pullDown) {
		mRefreshing = true;
		showRefreshing(true);
		if (mOnRefreshListener != null) {
			mOnRefreshListener.onRefresh();
		} else if (mOnRefreshListener2 != null) {
			if (pullDown) {
				mOnRefreshListener2.onPullDownToRefresh();
			} else {
				mOnRefreshListener2.onPullUpToRefresh();
			}
		}
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		showRefreshing(false);
	}

	public boolean isRefreshing() {
		return mRefreshing;
	}

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public Mode getMode() {
		return mMode;
	}

	public void setMode(Mode mode) {
		mMode = mode;
		// Redraws the current state, so a mode change updates the idle text at once.
		showRefreshing(mRefreshing);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mOnRefreshListener = listener;
	}

	public void setOnRefreshListener(OnRefreshListener2 listener) {
		mOnRefreshListener2 = listener;
	}
}
