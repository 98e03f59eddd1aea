/*
 * Lists the user's saved map points by name and address, and in edit mode shows a delete icon on
 * each row. Tapping it, when a session id is present, asks MapController to cancel the saved
 * point, then removes the point from the list and refreshes. The list passed in is held by
 * reference, so removals also change the caller's list.
 */
package cn.talvizo.silkroad.map.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.SilkRoadApplication;
import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.map.tool.MapController;
import cn.talvizo.silkroad.util.ToastUtil;

import java.util.List;

public class CollectMapPointAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts out of edit mode; setEditMode rebinds every visible row so the delete icons appear or
     * hide at once.
     */
    private boolean editMode = false;
    private List<MapCollectedPointItem> collectedPoints;
    private MapController mController ;

    public CollectMapPointAdapter(Context context, List<MapCollectedPointItem> collectedPoints) {
        this.mContext = context;
        this.collectedPoints = collectedPoints;
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return collectedPoints == null ? 0: collectedPoints.size();
    }

    @Override
    public MapCollectedPointItem getItem(int position) {
        return collectedPoints == null ? null: collectedPoints.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            convertView = (RelativeLayout) RelativeLayout.inflate(mContext, R.layout.list_item_collect_mappoint, null);

        }
        // A new holder is built on each bind and not stored on the view, so the lookups repeat
        // every time.
        ViewHolder viewHolder = new ViewHolder(convertView);
        viewHolder.tvName.setText(collectedPoints.get(position).getName());
        viewHolder.tvAddress.setText(collectedPoints.get(position).getAddress());
        if(editMode) {
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
        } else {
            viewHolder.ivDelete.setVisibility(View.GONE);
        }
        // Reassigned on each bind so a recycled row always deletes the item at its current
        // position.
        viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleCollect(position);
            }
        });

        return convertView;
    }

    private void cancleCollect(int position) {
        // Without a session the user is told to log in first and nothing is removed.
        if(TextUtils.isEmpty(SilkRoadApplication.SESSION_ID)) {
            ToastUtil.showShort(mContext, "请先登陆");
            return;
        }
        if(mController == null) {
            // Obtained lazily on the first delete.
            mController = MapController.getInstance(mContext);
        }
        mController.cancleCollectedPoint(mContext, null, collectedPoints.get(position));
        // The local removal follows the controller call directly, without checking any result from
        // it.
        collectedPoints.remove(position);
        notifyDataSetChanged();
    }

    public static class ViewHolder{
        public TextView tvName;
        public TextView tvAddress;
        public ImageView ivDelete;

        public ViewHolder(View converView) {
            this.tvAddress = (TextView) converView.findViewById(R.id.tv_address);
            this.ivDelete = (ImageView) converView.findViewById(R.id.iv_delete);
            this.tvName = (TextView) converView.findViewById(R.id.tv_name);;
        }
    }
}
