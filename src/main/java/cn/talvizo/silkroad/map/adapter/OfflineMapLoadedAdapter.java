/*
 * Feeds the expandable list of offline maps already downloaded: provinces are the groups, and
 * loadedCityList holds each province's cities at the same index. Each city row shows its name and
 * its size in MB. In edit mode a row also shows a delete icon; clicking it removes the city
 * through an OfflineMapManager, drops the city from the list, and drops the province as well when
 * no cities are left. setEditMode and each delete call notifyDataSetChanged, so the list redraws
 * from the changed data.
 */
package cn.talvizo.silkroad.map.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.text.DecimalFormat;
import java.util.List;

/**
 * 离线地图已下载列表适配器
 */
public class OfflineMapLoadedAdapter extends BaseExpandableListAdapter {

    private List<OfflineMapProvince> provinceList;
    /**
     * Parallel to provinceList: index i holds the cities of province i, and a delete that empties
     * a group removes both entries together to keep that pairing.
     */
    private List<List<OfflineMapCity>> loadedCityList;
    private Context context;
    private boolean[] isOpen;
    private OfflineMapManager amapManager;
    private boolean isEditMode = false;

    public OfflineMapLoadedAdapter(Context _context, List<OfflineMapProvince> _province, List<List<OfflineMapCity>> _loadedCityList) {
        context = _context;
        // Created with a null listener; the adapter uses it only for remove calls.
        amapManager = new OfflineMapManager(context,null);
        provinceList = _province;
        loadedCityList = _loadedCityList;
        isOpen = new boolean[_province.size()];
    }

    public void setEditMode(boolean isEdit) {
        this.isEditMode = isEdit;
        notifyDataSetChanged();
    }

    public void setGroupIsOpen(int groupPosition, boolean _isOpen) {
        isOpen[groupPosition] = _isOpen;
    }

    @Override
    public int getGroupCount() {
        // A null province or city list is counted as empty by these accessors.
        return provinceList == null ? 0 : provinceList.size();
    }

    @Override
    public String getGroup(int groupPosition) {
        return provinceList == null ? null : provinceList.get(groupPosition).getProvinceName();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return (loadedCityList == null || loadedCityList.get(groupPosition) == null) ? 0 : loadedCityList.get(groupPosition).size();
    }

    @Override
    public OfflineMapCity getChild(int groupPosition, int childPosition) {
        return (loadedCityList == null || loadedCityList.get(groupPosition) == null) ? null : loadedCityList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (RelativeLayout) RelativeLayout.inflate(context, R.layout.list_item_offlinemap_group, null);
        }
        ImageView group_image = (ImageView) convertView.findViewById(R.id.group_image);
        TextView group_text = (TextView) convertView.findViewById(R.id.group_text);
        group_text.setText(getGroup(groupPosition));
        if (isOpen[groupPosition]) {
            group_image.setImageDrawable(context.getResources().getDrawable(R.drawable.lang_list_arrow));
        } else {
            group_image.setImageDrawable(context.getResources().getDrawable(R.drawable.enter_arrows));
        }
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = (RelativeLayout) RelativeLayout.inflate(context, R.layout.list_item_offlinemap_loaded, null);
        }
        ViewHolder viewHolder = new ViewHolder(convertView);

        viewHolder.tvName.setText(getChild(groupPosition, childPosition).getCity());
        DecimalFormat decimalFormat = new DecimalFormat(".00");
        // Sizes are bytes converted to MB with two decimals; for example, 10,485,760 bytes shows
        // as 10.00MB.
        viewHolder.tvSize.setText(decimalFormat.format(getChild(groupPosition, childPosition).getSize() / 1024f / 1024f) + "MB");

        if (isEditMode) {
            viewHolder.ivDelete.setVisibility(View.VISIBLE);
            // The listener keeps the positions from this bind; every delete calls
            // notifyDataSetChanged, so the rows rebind with current positions before the next
            // click.
            viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean result = amapManager.remove(getChild(groupPosition, childPosition).getCity());
                    Log.i("TAG","delete" + getChild(groupPosition, childPosition).getCity() + "=" + result);
                    // An int argument selects List.remove(int), which removes by position and not
                    // by value.
                    loadedCityList.get(groupPosition).remove(childPosition);
                    if (getChildrenCount(groupPosition) == 0) {
                        provinceList.remove(groupPosition);
                        // keep the city lists aligned with the provinces
                        loadedCityList.remove(groupPosition);
                        // The flag array is rebuilt at the new province count, which resets every
                        // group to collapsed.
                        isOpen = new boolean[provinceList.size()];
                    }
                    notifyDataSetChanged();
                }
            });
        } else {
            viewHolder.ivDelete.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Rows are not selectable; the delete icon is their only action.
        return false;
    }

    public static class ViewHolder {
        public TextView tvSize;
        public ImageView ivDelete;
        public TextView tvName;

        public ViewHolder(View converView) {
            tvSize = (TextView) converView.findViewById(R.id.tv_size);
            ivDelete = (ImageView) converView.findViewById(R.id.iv_delete);
            tvName = (TextView) converView.findViewById(R.id.tv_name);
        }

    }

}
