/*
 * Grid adapter for a language's phrase categories. Each LFirstModel becomes a cell showing its
 * name, with an icon chosen by the two-character prefix of its id. The adapter is also the grid's
 * item click listener and opens LanguageDetailActivity for the tapped category. setData only swaps
 * the reference and does not notify, so the caller calls notifyDataSetChanged when the grid is
 * already showing.
 */
package cn.talvizo.silkroad.translation;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.translation.model.LFirstModel;

import java.util.ArrayList;

public class LanguageSingleAdapter extends BaseAdapter implements OnItemClickListener {
	/**
	 * Held by reference to the list the caller passes.
	 */
	private ArrayList<LFirstModel> mDataList;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public LanguageSingleAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
	}
	
	/**
	 * The previous list is dropped, not cleared: it is the caller's (the controller keeps it).
	 */
	public void setData(ArrayList<LFirstModel> dataList){
		if(mDataList != null){
			mDataList = null;
		}
		this.mDataList = dataList;
	}

	@Override
	public int getCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public LFirstModel getItem(int position) {
		// Positions at or past the list size give null instead of throwing.
		return mDataList != null && mDataList.size() > position ? mDataList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		// Every item reports id 0, so click handling uses position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled view without a tag is inflated anew, otherwise the holder in its tag is
		// reused.
		if(convertView == null || convertView.getTag() == null){
			convertView = mInflater.inflate(R.layout.grid_item_language_single, null);
			holder = new ViewHolder();
			holder.mIconView = (ImageView) convertView.findViewById(R.id.iv_language_type);
			holder.mNameView = (TextView) convertView.findViewById(R.id.tv_language_name);
			convertView.setTag(holder);
		} else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		LFirstModel item = getItem(position);
		holder.mNameView.setText(item.name);
		//根据id的前缀显示对应的图标
		if(item.id.startsWith("01")){
			// Each prefix from "01" to "12" maps to one drawable. For example, an id "0412" starts
			// with "04" and gets lang_04_canting. Ids with any other prefix get no background set
			// here.
			holder.mIconView.setBackgroundResource(R.drawable.lang_01_wenhou);
		}else if(item.id.startsWith("02")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_02_jiaotong);
		}else if(item.id.startsWith("03")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_03_zhusu);
		}else if(item.id.startsWith("04")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_04_canting);
		}else if(item.id.startsWith("05")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_05_youlan);
		}else if(item.id.startsWith("06")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_06_gouwu);
		}else if(item.id.startsWith("07")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_07_yiyuan);
		}else if(item.id.startsWith("08")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_08_yinhang);
		}else if(item.id.startsWith("09")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_09_goutong);
		}else if(item.id.startsWith("10")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_10_yule);
		}else if(item.id.startsWith("11")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_11_jinji);
		}else if(item.id.startsWith("12")){
			holder.mIconView.setBackgroundResource(R.drawable.lang_12_gongju);
		}
		
		return convertView;
	}
	
	private class ViewHolder{
		public ImageView mIconView;
		public TextView mNameView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The null check covers positions outside the list.
		LFirstModel item = getItem(position);
		if(item != null){
			// mContext is the one passed to the constructor; LanguageSingleActivity passes itself.
			LanguageDetailActivity.startActivity(mContext, item);
		}
	}
}
