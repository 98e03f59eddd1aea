/*
 * Shows the category list in a paged drag-and-drop grid, built from a string array and fixed icon
 * tables with every category selected. The sort button switches the adapter between normal and
 * sort mode and swaps the back view for a cancel button. Tapping the back view stores the
 * adapter's selected categories in CategoryData and closes the screen.
 */
package cn.talvizo.silkroad.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.dragdropgrid.PagedDragDropGrid;
import cn.talvizo.silkroad.model.PagerCategory;
import cn.talvizo.silkroad.ui.adapter.CateSelectGridAdapter;
import cn.talvizo.silkroad.util.CategoryData;
import cn.talvizo.silkroad.widget.TopToastView;

import java.util.ArrayList;
import java.util.List;

public class CateSelectActivity extends Activity {

	private View mDecodeView;

	private Button btnBack;
	private Button btnSort;
	private View ivBack;
	private TopToastView toastView;
	private PagedDragDropGrid gvCate;


	private List<PagerCategory> tempData;
	private CateSelectGridAdapter mAdatper;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_cate_select);
		initLayout();
	}


	private void initLayout() {
		mDecodeView = findViewById(R.id.rlDecodeView);
		btnBack = (Button) findViewById(R.id.btnBack);
		ivBack = findViewById(R.id.select_back_btn_root);
		btnSort = (Button) findViewById(R.id.btnSort);
		toastView = (TopToastView) findViewById(R.id.select_toptoast);

		gvCate = (PagedDragDropGrid) findViewById(R.id.gvCate);
		
		initCategory();
		mAdatper = new CateSelectGridAdapter(this, tempData);
		gvCate.setAdapter(mAdatper);
		
		mAdatper.getSelected();


		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Cancel restores the normal look and leaves sort mode through setModify(false,
				// false).
				mDecodeView.setBackgroundResource(android.R.color.white);
				btnSort.setText("排序");
				btnBack.setVisibility(View.GONE);
				ivBack.setVisibility(View.VISIBLE);

				mAdatper.setModify(false, false);
				
				// The grid is given the adapter's current mode so its cells redraw for it.
				gvCate.notifyDataSetChanged(mAdatper.isModify());
				
			}
		});
		
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// The selection and order picked here become the shown categories.
				mAdatper.getSelected();
				CategoryData.setSelectedDrawerListData(mAdatper.getSelectedData());
				finish();
			}
		});
		
		btnSort.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// If sort mode is on, this tap ends it with setModify(false, true). Otherwise it
				// shows the drag hint and turns sort mode on.
				if(mAdatper.isModify()){
					mDecodeView.setBackgroundResource(android.R.color.white);
					btnSort.setText("排序");
					btnBack.setVisibility(View.GONE);
					ivBack.setVisibility(View.VISIBLE);

					mAdatper.setModify(false, true);
				}else{
					toastView.setContent(true, "拖拽即可排序");
					toastView.show(true, true);

					mAdatper.setModify(true, false);
					
					btnSort.setText("完成");
					btnBack.setVisibility(View.VISIBLE);
					ivBack.setVisibility(View.GONE);
					btnBack.setText("取消");
				}


				// Runs after either branch so the grid follows the new mode.
				gvCate.notifyDataSetChanged(mAdatper.isModify());
			}
		});
	}
	
	/**
	 * Reads the five-entry id and icon tables in parallel by index, so the titles array must not
	 * have more than five entries. For example, the third title gets id "3" with the repast icons.
	 */
	public void initCategory(){
		tempData = new ArrayList<PagerCategory>();
		String[] mTypeTitles = getResources().getStringArray(R.array.types_array);
		int[] cate_id = {1,2,3,4,5};
		int[] icons = {R.drawable.culture,R.drawable.transportation,R.drawable.repast,R.drawable.shopping,R.drawable.entertainment};
		int[] selected_icons = {R.drawable.culture,R.drawable.transportation,R.drawable.repast_on,R.drawable.shopping_pressed,
								R.drawable.entertainment_on};
		for (int i = 0; i < mTypeTitles.length; i++) {
			PagerCategory cate = new PagerCategory();
			cate.catId = String.valueOf(cate_id[i]);
			cate.catName = mTypeTitles[i];
			cate.icon_id = icons[i];
			cate.icon_selected_id = selected_icons[i];
			cate.isSelected = true;
			tempData.add(cate);
		}

	}
	
	

	@Override
	public void onBackPressed() {
		
		// Only the default behavior runs, so the system back key closes the screen without writing
		// the selection to CategoryData.
		super.onBackPressed();
	}
	
}
