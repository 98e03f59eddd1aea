/*
 * Backs a single-page drag-and-drop grid of category tiles that the user can switch on and off
 * and, in edit mode, reorder. The constructor takes the first element out of the caller's list and
 * keeps it in tempItem. That item never appears in the grid, but getAllData and getSelectedData
 * always put it first. Outside edit mode, tapping a tile flips its isSelected flag and icon and
 * re-splits data into selected and unselected. setModify(true) narrows data to the selected items.
 * setModify(false, save) either rebuilds data as selected then unselected, or restores the
 * snapshot taken on entering edit mode.
 */
package cn.talvizo.silkroad.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.dragdropgrid.PagedDragDropGridAdapter;
import cn.talvizo.silkroad.model.PagerCategory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CateSelectGridAdapter implements PagedDragDropGridAdapter {

    private Context context;
    private ArrayList<PagerCategory> data, tempItem;
    private boolean isModify;
    
    /**
     * selected and unselected hold the last split made by getSelected; swapItems is the copy of
     * data taken when edit mode starts, used for cancel.
     */
    private ArrayList<PagerCategory> selected=new ArrayList<PagerCategory>(),
				    		 		 unselected=new ArrayList<PagerCategory>(),
				    		 		 swapItems=new ArrayList<PagerCategory>();

    public CateSelectGridAdapter(Context context, List<PagerCategory> data) {
        this.context = context;

        // The argument must really be an ArrayList or this cast throws. The caller's list is
        // edited in place, so it loses its first element here.
        this.data = (ArrayList<PagerCategory>) data;
        // tempItem is only created when the list has at least one element.
        if (this.data != null && this.data.size() > 0) {
            tempItem = new ArrayList<PagerCategory>();
            tempItem.add(this.data.remove(0));
        }
    }

    /**可编辑状态**/
    public boolean isModify() {
        return isModify;
    }
    /**切换是否可编辑状态，需要执行保存或者取消还原**/
    public void setModify(boolean isModify, boolean issave) {
        // With an empty grid the call changes nothing, not even isModify.
        if (itemCountInPage(0) > 0) {
            this.isModify = isModify;
            if (isModify) {
                // Example: data [A✓, B, C✓] gives selected [A, C], unselected [B], swapItems [A,
                // B, C] and a grid of [A, C].
                getSelected();
                swapItems.clear();
                swapItems.addAll(data);
                data.clear();
                data.addAll(selected);
            } else {
                // Save rebuilds data from the split, so after dragging C before A the grid is [C,
                // A, B]. Cancel puts back [A, B, C].
                if (issave) {
                    data.clear();
                    data.addAll(selected);
                    data.addAll(unselected);
                } else {
                    data.clear();
                    data.addAll(swapItems);
                }
            }
        }
    }
    /**获取全部数据，包括选中和未选中的数据**/
    public List<PagerCategory> getAllData() {
    	// Order is tempItem, then selected, then unselected. The split only updates on a tile tap
    	// or on entering edit mode, so before either it is empty.
    	List<PagerCategory> all=new ArrayList<PagerCategory>();
    	all.addAll(tempItem);
    	all.addAll(selected);
    	all.addAll(unselected);
    	return all;
    }
    /**获取选中的实际数据**/
    public List<PagerCategory> getSelectedData() {
    	List<PagerCategory> all=new ArrayList<PagerCategory>();
    	all.addAll(tempItem);
    	all.addAll(selected);
    	return all;
    }
    /**
     * 整理出已勾选的数据并分开
     * */
    public void getSelected() {
    	// The split is rebuilt from scratch each time, so an item moved between states is never
    	// counted twice.
    	selected.clear();
    	unselected.clear();
        for (PagerCategory item : data) {
            if (item.isSelected) {
                selected.add(item);
            } else {
                unselected.add(item);
            }
        }
    }
    @Override
    public int pageCount() {
        return 1;
    }

    @Override
    public int itemCountInPage(int page) {
        // The page argument is ignored because there is only one page.
        return data.size();
    }

    @Override
    public View view(int page, final int index) {
        final PagerCategory item = data.get(index);
        View view = View.inflate(context, R.layout.gvitem_drag_cate, null);
        int item_width,item_height;
        if (isModify) {
            // Example on a 1080-pixel screen: edit mode gives (1074 / 3) = 358 wide and 3 * 358 /
            // 4 = 268 high; normal mode gives 360 by 270.
            item_width = (SilkRoadApplication.mScreenWidth -6) / 3;
            item_height = 3*item_width/4;
        } else {
            item_width = (SilkRoadApplication.mScreenWidth ) / 3;
            item_height = 3*item_width/4;
        }
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(item_width, item_height);
        view.setLayoutParams(lp);
        
        View llCateItem = view.findViewById(R.id.llCateItem);
        TextView tvCateName = (TextView) view.findViewById(R.id.tvCateName);
        final ImageView ivCateIcon = (ImageView) view.findViewById(R.id.ivCateIcon);
        // In edit mode every shown item is a selected one, so the selected icon is used. An icon
        // id of 0 leaves the layout's default image.
        if(isModify){
            if (item.icon_selected_id != 0) {
                ivCateIcon.setImageResource(item.icon_selected_id);
            }
        } else {
            if (item.isSelected) {
                if (item.icon_selected_id != 0) {
                    ivCateIcon.setImageResource(item.icon_selected_id);
                }
            } else {
                if (item.icon_id != 0) {
                    ivCateIcon.setImageResource(item.icon_id);
                }
            }
        }
        ivCateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored in edit mode, so selection cannot change while items are being
                // dragged.
                if (!isModify) {
                    if (item.isSelected) {
                        item.isSelected = false;
                        if (item.icon_id != 0) {
                            ivCateIcon.setImageResource(item.icon_id);
                        }
                    } else {
                        item.isSelected = true;
                        if (item.icon_selected_id != 0) {
                            ivCateIcon.setImageResource(item.icon_selected_id);
                        }
                    }
                    // Re-splitting after each toggle keeps getAllData and getSelectedData current.
                    getSelected();
                }
            }
        });
        llCateItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	// A tap anywhere on the tile goes through the icon's handler, so both behave the
            	// same.
            	ivCateIcon.performClick();
            }
        });
        tvCateName.setText(item.getCatName());
        return view;
    }

    @Override
    public int rowCount() {
        return -1;
    }

    @Override
    public int columnCount() {
        return -1;
    }

    @Override
    public void printLayout() {

    }

    @Override
    public void swapItems(int pageIndex, int itemIndexA, int itemIndexB) {
        // Drags reorder selected, which is the order that save writes back into data.
        Collections.swap(selected, itemIndexA, itemIndexB);
    }

    @Override
    public void moveItemToPreviousPage(int pageIndex, int itemIndex) {

    }

    @Override
    public void moveItemToNextPage(int pageIndex, int itemIndex) {

    }

    @Override
    public void deleteItem(int pageIndex, int itemIndex) {
        // Only data loses the item; selected and unselected keep it until the next getSelected.
        data.remove(itemIndex);
    }

    @Override
    public int deleteDropZoneLocation() {
        return -1;
    }

    @Override
    public boolean showRemoveDropZone() {
        return false;
    }

    @Override
    public int getPageWidth(int page) {
        return 0;
    }

	@Override
	public Object getItemAt(int page, int index) {
		return data.get(index);
	}

	@Override
	public boolean disableZoomAnimationsOnChangePage() {
		return false;
	}

	

}
