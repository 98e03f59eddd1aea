/*
 * Feeds an expandable list of downloadable offline map regions: each group is a province from
 * provinceList, and its rows are the cities that cityMap holds under the group's index.
 * getGroupView draws the province name with an arrow chosen from isOpen, which the caller keeps in
 * step through setGroupIsOpen. getChildView treats row 0 of each group as a summary of the rows
 * after it, and treats every other row as a single city; in both cases it turns a state code and a
 * completeCode percentage into a label and an icon. setStatus writes a new state into the shared
 * city object, and the change shows the next time that row is drawn.
 */
package cn.talvizo.silkroad.map.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

/**
 * 离线地图可下载列表适配器
 */
public class OfflineMapAdapter extends BaseExpandableListAdapter {

    private List<OfflineMapProvince> provinceList;
    /**
     * Keyed by Object but read with the int group position, which autoboxes to Integer, so the
     * keys must be Integer 0..n-1 in provinceList order; a missing key makes get return null, and
     * the calls after it throw.
     */
    private HashMap<Object, List<OfflineMapCity>> cityMap;
    private Context context;
    /**
     * One expanded flag per province, sized from the province count at construction and all false
     * until setGroupIsOpen sets one.
     */
    private boolean[] isOpen;
    private int completeCode;


    public OfflineMapAdapter(Context _context, List<OfflineMapProvince> _province, HashMap<Object, List<OfflineMapCity>> _map) {
        context = _context;
        provinceList = _province;
        cityMap = _map;
        isOpen = new boolean[_province.size()];
    }

    public void setCompeletCode(int completeCode) {
        this.completeCode = completeCode;
    }

    public void setGroupIsOpen(int groupPosition, boolean _isOpen) {
        isOpen[groupPosition] = _isOpen;
    }

    @Override
    public int getGroupCount() {
        return provinceList.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return provinceList.get(groupPosition).getProvinceName();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count includes row 0, which getChildView draws as the group summary.
        return cityMap.get(groupPosition).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {

        return cityMap.get(groupPosition);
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
        group_text.setText(provinceList.get(groupPosition).getProvinceName());
        // The arrow follows isOpen, not the isExpanded argument, so it is only right if the caller
        // updates the flag when a group opens or closes.
        if (isOpen[groupPosition]) {
            group_image.setImageDrawable(context.getResources().getDrawable(R.drawable.lang_list_arrow));
        } else {
            group_image.setImageDrawable(context.getResources().getDrawable(R.drawable.enter_arrows));
        }
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = (RelativeLayout) RelativeLayout.inflate(context, R.layout.list_item_offlinemap_child, null);
        }
        ViewHolder viewHolder = new ViewHolder(convertView);

        viewHolder.cityName.setText(cityMap.get(groupPosition).get(childPosition).getCity());
        if (childPosition == 0) {
            // Summary pass over rows 1..n-1 sums their sizes in bytes and their percentages;
            // completeTotally stays true only if each of them reports 100, and with no other rows
            // it stays true, so a lone row 0 shows as finished.
            int totalSize = 0;
            int totalCompleteCode = 0;
            boolean completeTotally = true;
            for (int i = 1; i < cityMap.get(groupPosition).size(); i++) {
                totalSize += cityMap.get(groupPosition).get(i).getSize();
                completeTotally = completeTotally && (cityMap.get(groupPosition).get(i).getcompleteCode() == 100);
                totalCompleteCode += cityMap.get(groupPosition).get(i).getcompleteCode();
            }
            // 状态 4 表示下载完毕
            if (4 == cityMap.get(groupPosition).get(childPosition).getState() || completeTotally) {
                //下载完毕
                cityMap.get(groupPosition).get(childPosition).setState(4);
                // The setState call above writes state 4 into row 0's city, so on later binds the
                // finished label stays even if completeTotally turns false.
                viewHolder.citySize.setText("下载完毕");
                viewHolder.cityDown.setBackgroundResource(R.drawable.down_state_complete);

            } else {
                // Order matters: a row 0 in state 0 shows 全部暂停 before the totals are used;
                // otherwise a zero percentage sum means no city has progress, and the combined
                // size is shown.
                if (cityMap.get(groupPosition).get(childPosition).getState() == 0) {
                    viewHolder.citySize.setText("全部暂停");
                    viewHolder.cityDown.setBackgroundResource(R.drawable.down_state_no);
                } else if (totalCompleteCode == 0) {
                    viewHolder.cityDown.setBackgroundResource(R.drawable.down_state_no);
                    // Example: cities of 3,145,728 and 1,048,576 bytes total 4,194,304, and
                    // 4,194,304 / 1024 / 1024 = 4.0, shown as 4.00MB; the pattern has no integer
                    // digit, so 524,288 bytes shows as .50MB.
                    DecimalFormat decimalFormat = new DecimalFormat(".00");
                    viewHolder.citySize.setText(decimalFormat.format(totalSize / 1024f / 1024f) + "MB");
                } else {
                    viewHolder.citySize.setText("全部开始");
                    viewHolder.cityDown.setBackgroundResource(R.drawable.down_state_no);
                }
            }

        } else {
            // For a single city row, state 4 or 100 percent wins over every other state.
            if (4 == cityMap.get(groupPosition).get(childPosition).getState() ||
                    cityMap.get(groupPosition).get(childPosition).getcompleteCode() == 100) {//一个城市子下载完毕
                viewHolder.cityDown.setBackgroundResource(R.drawable.down_state_complete);
                viewHolder.citySize.setText("下载完毕");
            } else {
                if (cityMap.get(groupPosition).get(childPosition).getState() == 0) {
                    viewHolder.cityDown.setBackgroundResource(R.drawable.download_pause);
                    viewHolder.citySize.setText(cityMap.get(groupPosition).get(childPosition).getcompleteCode() + "%");
                } else if (cityMap.get(groupPosition).get(childPosition).getState() == 2) {
                    viewHolder.cityDown.setBackgroundResource(R.drawable.download_cancle);
                    viewHolder.citySize.setText("等待");
                } else if (cityMap.get(groupPosition).get(childPosition).getState() == 1) {
                    viewHolder.citySize.setText("正在解压");
                    viewHolder.cityDown.setBackgroundResource(R.drawable.download_pause);
                } else if (cityMap.get(groupPosition).get(childPosition).getcompleteCode() == 0) {
                    DecimalFormat decimalFormat = new DecimalFormat(".00");
                    viewHolder.citySize.setText(decimalFormat.format(cityMap.get(groupPosition).get(childPosition).getSize() / 1024f / 1024f) + "MB");
                    viewHolder.cityDown.setBackgroundResource(R.drawable.down_state_no);
                } else if (cityMap.get(groupPosition).get(childPosition).getState() == 3) {
                    viewHolder.citySize.setText(cityMap.get(groupPosition).get(childPosition).getcompleteCode() + "%");
                    viewHolder.cityDown.setBackgroundResource(R.drawable.down_state_no);
                } else {
                    viewHolder.citySize.setText(cityMap.get(groupPosition).get(childPosition).getcompleteCode() + "%");
                    viewHolder.cityDown.setBackgroundResource(R.drawable.down_state_no);
                }
            }
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class ViewHolder {
        TextView cityName;
        TextView citySize;
        ImageView cityDown;

        public ViewHolder(View view) {
            cityName = (TextView) view.findViewById(R.id.city_name);
            citySize = (TextView) view.findViewById(R.id.city_size);
            cityDown = (ImageView) view.findViewById(R.id.city_down);
        }
    }


    /**
     * 更改每个城市的状态
     */
    public void setStatus(final int group, final int child, final int status) {
        // Changes only the shared city object and sends no change notice; when used on child 0, it
        // sets the state that the summary row checks first.
        cityMap.get(group).get(child).setState(status);

    }
}
