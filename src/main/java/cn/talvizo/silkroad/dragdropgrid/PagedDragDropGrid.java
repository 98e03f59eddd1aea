/*
 * Lays out the adapter's page-0 item views as a grid, filling each row left to right before moving
 * down, and in edit mode lets a tile be dragged onto another to swap them. notifyDataSetChanged
 * rebuilds every child from the adapter, and setAdapter calls it, so an adapter must be set before
 * the grid is measured. columns() feeds both onMeasure and onLayout. Touches are handled in
 * onInterceptTouchEvent and onTouchEvent: the down event records the tile under the finger, and
 * the up event swaps it with the tile under the finger, both in the adapter and among the child
 * views.
 */
package cn.talvizo.silkroad.dragdropgrid;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * A grid of the adapter's items (page 0), filled row by row. In edit mode a tile dragged onto
 * another swaps places with it, and the adapter is told.
 */
public class PagedDragDropGrid extends ViewGroup {

	private PagedDragDropGridAdapter adapter;
	private boolean editMode;
	/**
	 * Child index of the tile pressed on ACTION_DOWN, or -1 when no drag is under way; it is reset
	 * after every ACTION_UP.
	 */
	private int dragged = -1;

	public PagedDragDropGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(PagedDragDropGridAdapter adapter) {
		this.adapter = adapter;
		notifyDataSetChanged(false);
	}

	/** Rebuilds the tiles from the adapter; editMode turns dragging on. */
	public void notifyDataSetChanged(boolean editMode) {
		this.editMode = editMode;
		removeAllViews();
		for (int i = 0; i < adapter.itemCountInPage(0); i++) {
			addView(adapter.view(0, i));
		}
	}

	private int columns() {
		int childWidth = getChildCount() > 0 ? getChildAt(0).getMeasuredWidth() : 0;
		int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		// A positive adapter column count wins; otherwise, with 320 px of inner width and 100 px
		// wide tiles, this gives 3 columns, and no children, a zero-width first child or a width
		// narrower than one tile gives 1.
		return adapter != null && adapter.columnCount() > 0 ? adapter.columnCount()
				: Math.max(1, childWidth > 0 ? width / childWidth : 1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(width, 0);
		int height = 0;
		int columns = columns();
		// Only the first tile of each row adds its height, so the tiles in a row are taken to
		// share that height; 7 tiles in 3 columns add children 0, 3 and 6.
		for (int i = 0; i < getChildCount(); i += columns) {
			height += getChildAt(i).getMeasuredHeight();
		}
		setMeasuredDimension(width, resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int columns = columns();
		int x = getPaddingLeft(), y = getPaddingTop();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (i > 0 && i % columns == 0) {
				x = getPaddingLeft();
				y += getChildAt(i - 1).getMeasuredHeight();
			}
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	private int tileAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While in edit mode every touch is taken from the tiles and handled here, so the tiles
		// themselves get no touches.
		return editMode;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!editMode) {
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			dragged = tileAt(ev.getX(), ev.getY());
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			int target = tileAt(ev.getX(), ev.getY());
			if (dragged >= 0 && target >= 0 && target != dragged) {
				adapter.swapItems(0, dragged, target);
				int first = Math.min(dragged, target), second = Math.max(dragged, target);
				View a = getChildAt(first), b = getChildAt(second);
				// The higher index is removed first so that the lower index still points at its
				// view, and re-adding at the lower index first keeps the higher index correct.
				removeViewAt(second);
				removeViewAt(first);
				addView(b, first);
				addView(a, second);
			}
			dragged = -1;
		}
		return true;
	}
}
