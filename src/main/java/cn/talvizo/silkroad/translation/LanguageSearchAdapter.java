/*
 * Expandable list adapter for search results. Each LanguageDetailItem is a group showing its
 * source text and has one child row. That row shows the translated text, a play button that passes
 * the item's audio path to TranslateSupport.playVoice, and a collect toggle. setData keeps a
 * private copy of the list and does not notify, so callers call notifyDataSetChanged afterwards.
 * The toggle calls LanguageController.addCollect or removeCollect and redraws, and each bind sets
 * the icon's selected state from the item's isCollect flag.
 */
package cn.talvizo.silkroad.translation;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.LanguageDetailItem;

import java.util.ArrayList;

/**
 * 文件名：LanguageSearchAdapter.java
 * 描述：搜索界面列表
 */
public class LanguageSearchAdapter extends BaseExpandableListAdapter {
	/**
	 * Private copy of the last non-empty list passed to setData, or null.
	 */
	private ArrayList<LanguageDetailItem> mDataList;
	private Context mContext;
	private LayoutInflater mInflater;
	private float density;
	
	public LanguageSearchAdapter(Context context) {
		this.mContext = context;
		this.mInflater = LayoutInflater.from(mContext);
		density = mContext.getResources().getDisplayMetrics().density;
	}

	private int dpToPx(int dp) {
		// Scales dp by density and truncates, e.g. 12 dp at 2.0 gives 24 px.
		return (int) (dp * density);
	}

	public void setData(ArrayList<LanguageDetailItem> dataList) {
		// Clearing touches only the adapter's own copy, never the caller's list.
		if(mDataList != null){
			mDataList.clear();
			mDataList = null;
		}
		// A null or empty input leaves mDataList null, so setData(empty list) yields 0 groups.
		if(dataList != null && dataList.size() > 0){
			this.mDataList = new ArrayList<LanguageDetailItem>(dataList);
		}
	}

	@Override
	public int getGroupCount() {
		return mDataList != null ? mDataList.size() : 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return 1;
	}

	@Override
	public LanguageDetailItem getGroup(int groupPosition) {
		// Positions at or past the list size give null instead of throwing.
		return mDataList != null && mDataList.size() > groupPosition ? mDataList
				.get(groupPosition) : null;
	}

	@Override
	public LanguageDetailItem getChild(int groupPosition, int childPosition) {
		// The child resolves to the same item as its group, because every group has exactly one
		// child.
		return mDataList != null && mDataList.size() > groupPosition ? mDataList
				.get(groupPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		// 设置ListView的组视图
		TextView textView = new TextView(mContext);
		// A new TextView is built on every call with 12 dp of padding on each side.
		textView.setPadding(dpToPx(12), dpToPx(12), dpToPx(12), dpToPx(12));
		textView.setText(getGroup(groupPosition).getTextSrc());// 主文本
		textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		textView.setTextColor(mContext.getResources().getColor(
				R.color.language_font_color2));
		textView.setBackgroundColor(mContext.getResources().getColor(
				R.color.language_bg_color3));
		return textView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		// 设置ListView的子视图
		ViewHolder holder = null;
		// A recycled view without a tag is inflated anew, otherwise the holder in its tag is
		// reused.
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(
					R.layout.list_item_language_search, null);
			holder = new ViewHolder();
			holder.mCollectView = (ImageView) convertView
					.findViewById(R.id.iv_language_collect);
			holder.mPlayView = (ImageView) convertView
					.findViewById(R.id.iv_language_play);
			holder.mTextView = (TextView) convertView
					.findViewById(R.id.tv_language_des);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final LanguageDetailItem item = getChild(groupPosition, childPosition);
		holder.mTextView.setText(item.getTextDes());
		// Listeners are set again on every bind, so a recycled row acts on its current item.
		holder.mPlayView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("", "mPlayView onClick:" + item.getAudioPath());
				TranslateSupport.playVoice(mContext, item.getAudioPath());
			}
		});
		holder.mCollectView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("", "mCollectView onClick:" + item.getId());
				//处理收藏逻辑
				if(item.getIsCollect() != null && item.getIsCollect()){
					LanguageController.getInstance(mContext).removeCollect(item);
				} else {
					LanguageController.getInstance(mContext).addCollect(item);
				}
				// The redraw reruns getChildView, which reads isCollect again to set the icon.
				LanguageSearchAdapter.this.notifyDataSetChanged();
				
				Log.d("", "mCollectView onClick end");
			}
		});
		// Both branches set the state explicitly, because a recycled row keeps the selected state
		// of the item it showed before.
		if(item.getIsCollect() != null && item.getIsCollect()){
			holder.mCollectView.setSelected(true);
		} else{
			holder.mCollectView.setSelected(false);
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Rows are not selectable, so only the play and collect buttons react to taps.
		return false;
	}

	private class ViewHolder {
		public TextView mTextView;
		public ImageView mCollectView;
		public ImageView mPlayView;
	}
}
