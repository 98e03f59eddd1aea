/*
 * Backs a two-level ExpandableListView: each group is an LSecondModel and its children are the
 * LanguageDetailItem phrases it holds. At most one child position at a time shows its detail area,
 * with the translation text and the play and collect buttons. That position is kept in
 * mExpandChild and applies to whichever group is shown. Tapping a row's source text toggles that
 * position and redraws the list. Collect taps add or remove the phrase through LanguageController
 * and redraw, so the collect icon's selected state follows the item's flag.
 */
package cn.talvizo.silkroad.translation;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.db.LanguageDetailItem;
import cn.talvizo.silkroad.translation.model.LSecondModel;

import java.util.ArrayList;

public class LanguageDetailTopAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ArrayList<LSecondModel> mDataList;
    /**
     * -1 means no row is expanded; any other value is the child position whose detail area is
     * shown, since no group is stored with it.
     */
    private int mExpandChild = -1;
    
    public LanguageDetailTopAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(mContext);
    }
    
    /**
     * Copies the list, so later changes to the caller's list do not reach the adapter. A null or
     * empty list leaves mDataList null, which gives 0 groups. Observers are not notified, so
     * callers must set data before the adapter is attached or redraw afterwards.
     */
    public void setData(ArrayList<LSecondModel> list) {
        if(mDataList != null) {
            mDataList.clear();
            mDataList = null;
        }
        if(list != null && list.size() > 0) {
            mDataList = new ArrayList<LSecondModel>(list);
        }
    }

    @Override
    public int getGroupCount() {
        return mDataList != null ? mDataList.size() : 0;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        LSecondModel model = getGroup(groupPosition);
        return model != null && model.itemList != null ? model.itemList.size() : 0;
    }

    @Override
    public LSecondModel getGroup(int groupPosition) {
        // A position at or past the end returns null instead of throwing, which also makes
        // getChildrenCount return 0.
        return mDataList != null && mDataList.size() > groupPosition ? mDataList.get(groupPosition) : null;
    }

    @Override
    public LanguageDetailItem getChild(int groupPosition, int childPosition) {
        LSecondModel secondModel = getGroup(groupPosition);
        return secondModel != null && secondModel.itemList != null && secondModel.itemList.size() > childPosition ? 
                secondModel.itemList.get(childPosition) : null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Every group and child id is 0, and hasStableIds returns false, so the list does not rely
        // on these ids.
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
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A new header is inflated on every call and convertView is ignored; the list only asks
        // for positions below getGroupCount, so getGroup returns a model here.
        View view = mInflater.inflate(R.layout.list_item_language_detail_head, null);
        TextView textView = (TextView)view.findViewById(R.id.tv_language_type);
        textView.setText(getGroup(groupPosition).name);
        return view;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {
        ViewHolder holder;
        // convertView is reused only when it carries a ViewHolder tag; otherwise a new row is
        // inflated and tagged.
        if(convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.list_item_language_detail_top, null);
            holder = new ViewHolder();
            holder.mDesLayout = convertView.findViewById(R.id.ll_des_layout);
            holder.mCollectView = (ImageView)convertView.findViewById(R.id.iv_language_collect);
            holder.mPlayView = (ImageView)convertView.findViewById(R.id.iv_language_play);
            holder.mDesView = (TextView)convertView.findViewById(R.id.tv_language_des);
            holder.mSrcView = (TextView)convertView.findViewById(R.id.tv_language_src);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final LanguageDetailItem item = getChild(groupPosition, childPosition);
        final ViewHolder oHolder = holder;
        // Only the child position is compared: with mExpandChild 2, the third row of whichever
        // group is drawn shows its details.
        if(mExpandChild == childPosition) {
            oHolder.mDesLayout.setVisibility(View.VISIBLE);
            oHolder.mDesView.setText(item.getTextDes());
            // The listeners are set again on every bind because a recycled row may have held
            // another item.
            oHolder.mPlayView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Log.d("", "mPlayView onClick:" + item.getAudioPath());
                    TranslateSupport.playVoice(mContext, item.getAudioPath());
                }
            });
            
            oHolder.mCollectView.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    Log.d("", "mCollectView onClick:" + item.getId());
                    // getIsCollect returns a Boolean that can be null; null counts as not
                    // collected, so the tap adds the item.
                    if(item.getIsCollect() != null && item.getIsCollect()) {
                        LanguageController.getInstance(mContext).removeCollect(item);
                    } else {
                        LanguageController.getInstance(mContext).addCollect(item);
                    }
                    // The redraw re-reads the item's flag, which updates the icon's selected
                    // state.
                    LanguageDetailTopAdapter.this.notifyDataSetChanged();
                    Log.d("", "mCollectView onClick end");
                }
            });
            
            if(item.getIsCollect() != null && item.getIsCollect()) {
                oHolder.mCollectView.setSelected(true);
            } else {
                oHolder.mCollectView.setSelected(false);
            }
            
        } else {
            oHolder.mDesLayout.setVisibility(View.GONE);
        }  
        // The source text and its toggle listener are bound on every row, whether it is expanded
        // or not.
        holder.mSrcView.setText(item.getTextSrc());
        holder.mSrcView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A hidden detail area makes this row the expanded one, which closes any other
                // open row on redraw. For example, tapping row 1 while row 3 is open sets
                // mExpandChild to 1. Tapping the open row resets mExpandChild to -1 and closes it.
                if(oHolder.mDesLayout.getVisibility() == View.GONE) {
                    mExpandChild = childPosition;
                } else {
                    resetExpandChild();
                }
                LanguageDetailTopAdapter.this.notifyDataSetChanged();
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable, so taps are handled only by the listeners set on the row's own
        // views.
        return false;
    }
    
    /**
     * Called when a group expands; it does not redraw the list by itself.
     */
    public void resetExpandChild() {
        mExpandChild = -1;
    }
    
    /**
     * Keeps a row's child views in its tag, so a recycled row skips the findViewById lookups.
     */
    private class ViewHolder {
        public ImageView mCollectView;
        public ImageView mPlayView;
        public TextView mSrcView;
        public TextView mDesView;
        public View mDesLayout;
    }

}
