/*
 * Callback interface that receives the grid and its new page number.
 */
package cn.talvizo.silkroad.dragdropgrid;

public interface OnPageChangedListener {
	public void onPageChanged(PagedDragDropGrid pagedDragDropGrid,int page);
}
