/*
 * Lists the offline maps whose download has finished, grouped by province in an expandable list.
 * loadData asks a new OfflineMapManager for every province, keeps only cities whose complete code
 * is 100, and fills two parallel lists; the adapter is then built from them. Group expand and
 * collapse events go back to the adapter, and edit mode is passed straight through to it.
 */
package cn.talvizo.silkroad.ui.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.adapter.OfflineMapLoadedAdapter;

import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示已下载完成的离线地图列表
 */
public class DownloadMapsFragment extends CDBaseFragment {
    private ExpandableListView expandableListView;
    private OfflineMapLoadedAdapter mAdapter;     // 已下载的离线地图适配器(列表适配器)
    private OfflineMapManager amapManager = null;// 离线地图下载控制器
    /**
     * Group models, kept index-aligned with loadedCityList: the cities at loadedCityList.get(i)
     * belong to the group at loadedProvinceList.get(i).
     */
    private List<OfflineMapProvince> loadedProvinceList = new ArrayList<OfflineMapProvince>();
    private List<List<OfflineMapCity>> loadedCityList = new ArrayList<List<OfflineMapCity>>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View parent = View.inflate(getActivity(), R.layout.fragment_loaded_offlinemap, null);
        expandableListView = (ExpandableListView) parent.findViewById(R.id.offline_map_list);
        expandableListView.setGroupIndicator(null);//去掉指示标签

        // Runs before the adapter is created, so the adapter is given lists that are already
        // filled.
        loadData();     // 加载数据

        mAdapter = new OfflineMapLoadedAdapter(getActivity(), loadedProvinceList, loadedCityList);
        expandableListView.setAdapter(mAdapter);

        // 一个group收起的时候调用
        expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Keeps the adapter's record of which groups are open in step with the list's own
                // expand state.
                mAdapter.setGroupIsOpen(groupPosition, false);
            }
        });

        // 一个group展开的时候调用
        expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                mAdapter.setGroupIsOpen(groupPosition, true);
            }
        });

        return parent;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // mWaitingView belongs to the base class; it can only be looked up once the view exists,
        // and ctrlWaitingView is then called with false for it.
        mWaitingView = view.findViewById(R.id.ll_waiting_layout);
        ctrlWaitingView(false);
    }

    @Override
    protected void loadData() {
        // Both lists are cleared first, so calling loadData again rebuilds the groups instead of
        // appending duplicates.
        loadedProvinceList.clear();
        loadedCityList.clear();
        // 初始化离线地图下载控制器
        amapManager = new OfflineMapManager(getActivity(), null);
        // 得到离线地图的数据
        List<OfflineMapProvince> provinceList = amapManager.getOfflineMapProvinceList();

        List<OfflineMapCity> loadedBigCityList = new ArrayList<OfflineMapCity>();

        for (int i = 0; i < provinceList.size(); i++) {
            OfflineMapProvince offlineMapProvince = provinceList.get(i);
            // A province with any city count other than one becomes a normal group. It is added
            // only if at least one city has finished; a province with no cities also falls here
            // and is skipped because its filtered list stays empty.
            if (offlineMapProvince.getCityList().size() != 1) {
                List<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();
                for (int j = 0; j < offlineMapProvince.getCityList().size(); j++) {
                    if (offlineMapProvince.getCityList().get(j).getcompleteCode() == 100) {
                        Log.i("TAG", offlineMapProvince.getCityList().get(j).getCity() + "done");
                        cityList.add(offlineMapProvince.getCityList().get(j));
                    }
                }
                if (cityList.size() != 0) {
                    Log.i("TAG", offlineMapProvince.getProvinceName() + "done");
                    loadedCityList.add(cityList);
                    loadedProvinceList.add(offlineMapProvince);
                }
            } else             // 是直辖市或者特别行政区
                // 下载完成的较大城市
                if (offlineMapProvince.getCityList().get(0).getcompleteCode() == 100) {
                    // Single-city provinces get no group of their own; each finished one is pooled
                    // into the combined group built below.
                    loadedBigCityList.add(offlineMapProvince.getCityList().get(0));
                }
        }

        // 是否有较大城市？
        if (loadedBigCityList.size() > 0) {
            // 添加"直辖市"组
            loadedCityList.add(0, loadedBigCityList);        // 城市列表
            // The combined group goes in at index 0 of both lists, so it shows first and the lists
            // stay aligned. For example, provinces A (three cities, two finished), B (one city,
            // finished) and C (two cities, none finished) give [直辖市: B's city] followed by [A: its
            // two finished cities], and C is left out.
            OfflineMapProvince bigCity = new OfflineMapProvince();            // "直辖市"组的数据模型
            bigCity.setProvinceName("直辖市");                        // 设置组的名字
            loadedProvinceList.add(0, bigCity);            // 组列表
        }
    }

    @Override
    public void setEditMode(boolean isEdit) {
        // mAdapter is assigned only in onCreateView, so this must not be called before the view
        // has been created.
        mAdapter.setEditMode(isEdit);
    }
}
