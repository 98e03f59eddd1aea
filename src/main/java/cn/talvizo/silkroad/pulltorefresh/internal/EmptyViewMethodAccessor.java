package cn.talvizo.silkroad.pulltorefresh.internal;

import android.view.View;

/**
 * Allows setting the View that shows when the Adapter is empty. In reality the
 * only time the Empty View is shown is when the Adapter is empty.
 * 
 */
public interface EmptyViewMethodAccessor {

	/**
	 * Sets the View to show if the adapter is empty
	 * 
	 * @param emptyView
	 *            - The Empty View
	 */
	public void setEmptyView(View emptyView);

	/**
	 * Sets the Empty View internally.
	 * 
	 * @param emptyView
	 *            - The Empty View to set
	 */
	public void setEmptyViewInternal(View emptyView);
}
