/*
 * Supplies a SwipeListView with a non-selectable text header as the refreshable view, and uses the
 * first and last visible positions to decide when a pull may start. The header text is the only
 * display of the state: either the refreshing text or the idle prompt that matches the mode.
 */
package cn.talvizo.silkroad.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.widget.SwipeListView;

/** A pull-to-refresh SwipeListView; its header row (position 0) tells the refresh state. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	private TextView mHeader;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		SwipeListView listView = new SwipeListView(context, null);
		// The standard android.R.id.list id lets code that looks up that id find this list.
		listView.setId(android.R.id.list);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setPadding(0, 16, 0, 16);
		mHeader.setText(R.string.pull_to_refresh);
		listView.addHeaderView(mHeader, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		return mRefreshableView.getFirstVisiblePosition() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		// getCount includes the header row, so with 10 items the last index is 10, and the list is
		// ready once that row is visible.
		return mRefreshableView.getLastVisiblePosition() >= mRefreshableView.getCount() - 1;
	}

	@Override
	protected void showRefreshing(boolean refreshing) {
		mHeader.setText(refreshing ? R.string.pull_to_refresh_refreshing
				: getMode() == Mode.PULL_UP_TO_REFRESH ? R.string.pull_to_load_more : R.string.pull_to_refresh);
	}

	public void setAdapter(ListAdapter adapter) {
		mRefreshableView.setAdapter(adapter);
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		mRefreshableView.setOnScrollListener(listener);
	}
}
