/*
 * Stacks its children as full-size screens and pages between them by vertical scroll offset, with
 * screen n at n times the layout height. onInterceptTouchEvent decides whether a vertical drag
 * belongs to the layout rather than a child. Once it does, onTouchEvent moves the content with the
 * finger and on release snaps to a screen through the Scroller, which computeScroll steps frame by
 * frame.
 */
package cn.talvizo.silkroad.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Screens stacked vertically, each as high as the layout. A drag up on the first screen moves to
 * the second; a drag down on the second moves back while its content is at the top.
 */
public class ScrollLayout extends ViewGroup {

	private Scroller mScroller;
	private int mCurScreen;
	private int mTouchSlop;
	private float mLastY;
	private float mDownY;
	private boolean mDragging;
	private boolean mIsSecondViewAtTop;

	public ScrollLayout(Context context) {
		this(context, null);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		for (int i = 0; i < getChildCount(); i++) {
			// Each child is forced to exactly the layout's size, which the paging math relies on.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int top = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(0, top, child.getMeasuredWidth(), top + child.getMeasuredHeight());
			top += child.getMeasuredHeight();
		}
		// Skipped while a snap is animating, so a relayout does not jump to the end of it.
		if (mScroller.isFinished()) {
			scrollTo(0, mCurScreen * getHeight());
		}
	}

	/** Shows the screen at once. */
	public void setToScreen(int whichScreen) {
		mScroller.forceFinished(true);
		// Clamped to the child range: with 3 children, 5 becomes 2 and -1 becomes 0.
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		scrollTo(0, mCurScreen * getHeight());
	}

	/** Scrolls to the screen. */
	public void snapToScreen(int whichScreen) {
		mCurScreen = Math.max(0, Math.min(whichScreen, getChildCount() - 1));
		int dy = mCurScreen * getHeight() - getScrollY();
		mScroller.startScroll(0, getScrollY(), 0, dy, 400);
		invalidate();
	}

	public int getCurScreen() {
		return mCurScreen;
	}

	/** Whether the second screen's content is scrolled to its top, so a drag down may go back. */
	public void setIsSecondViewAtTop(boolean isSecondViewAtTop) {
		mIsSecondViewAtTop = isSecondViewAtTop;
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(0, mScroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mLastY = ev.getY();
				// A touch during a snap animation is taken at once.
				mDragging = !mScroller.isFinished();
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - mDownY;
				if (Math.abs(dy) > mTouchSlop) {
					// Past the touch slop, screen 0 takes only upward drags (the finger moving up,
					// dy < 0); other screens take only downward drags, and only while
					// setIsSecondViewAtTop reports their content at its top.
					mDragging = mCurScreen == 0 ? dy < 0 : (dy > 0 && mIsSecondViewAtTop);
				}
				break;
			default:
				mDragging = false;
				break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mDownY = mLastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				int max = (getChildCount() - 1) * getHeight();
				// Moving the finger up raises the scroll offset; the result is clamped between the
				// first and last screens.
				int y = (int) (getScrollY() + mLastY - ev.getY());
				scrollTo(0, Math.max(0, Math.min(y, max)));
				mLastY = ev.getY();
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float moved = mDownY - ev.getY();
				int target = mCurScreen;
				// Moving more than a sixth of the height changes screen: with a 600 px layout, a
				// 150 px upward move passes 100 and goes to the next screen, while a smaller move
				// snaps back; snapToScreen clamps the target.
				if (Math.abs(moved) > getHeight() / 6) {
					target = moved > 0 ? mCurScreen + 1 : mCurScreen - 1;
				}
				snapToScreen(target);
				mDragging = false;
				return true;
		}
		return super.onTouchEvent(ev);
	}
}
