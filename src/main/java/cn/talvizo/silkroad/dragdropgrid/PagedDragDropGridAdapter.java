/*
 * Declares the data source and item operations that a paged drag-and-drop grid relies on. It
 * supplies the grid's rows, columns and page count, the item count, width and view for each page
 * and position, and drop-zone options. Its methods let the grid delete, swap or move an item to a
 * neighbouring page. The three int constants are shared values that implementers and callers can
 * refer to.
 */
package cn.talvizo.silkroad.dragdropgrid;

import android.view.View;

public interface PagedDragDropGridAdapter {

	public static final int TOP = 1;
	public static final int BOTTOM = 2;
	public static final int AUTOMATIC = -1;
	public View view(int page, int position);
	public int rowCount();
	public int columnCount();
	public int pageCount();
	public int itemCountInPage(int page);
	public boolean showRemoveDropZone();
    public int deleteDropZoneLocation();
    public boolean disableZoomAnimationsOnChangePage();
    public void deleteItem(int page, int position);
    public Object getItemAt(int page, int position);
    public void swapItems(int page, int oldPosition, int newPosition);
    public void moveItemToNextPage(int currentPage, int position);
    public void moveItemToPreviousPage(int currentPage, int position);
    public int getPageWidth(int page);
    public void printLayout();
    
}
