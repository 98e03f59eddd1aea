/*
 * Builds a screen for listing and downloading offline map data through the AMap OfflineMapManager.
 * initData splits the manager's provinces into single-city regions (the flat cityList, shown as
 * list header rows) and multi-city provinces (cityMap, shown as expandable groups by the adapter).
 * Row clicks start, pause or cancel downloads: startTask either starts a download and records its
 * row in groupPosition/childPosition, or marks the row waiting (state 2) and appends it to the
 * unLoadMap queue. Manager callbacks reach onDownload, which updates row states through
 * changeOfflineMapTitle. After a completion or pause, waiteRunnable sleeps on a worker thread and
 * then has the main-thread handler call startNextWaitingTask, which takes the head of the queue.
 */
package cn.talvizo.silkroad.map.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.talvizo.silkroad.R;
import cn.talvizo.silkroad.map.adapter.OfflineMapAdapter;

import com.amap.api.maps.AMapException;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapProvince;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class OfflineMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener,
    View.OnClickListener {

  private ExpandableListView expandableListView; // 地图列表控件
  private OfflineMapManager amapManager = null;// 离线地图下载控制器
  private OfflineMapAdapter adapter;
  private List<OfflineMapProvince> provinceList = new ArrayList<OfflineMapProvince>();// 所有省份//分组
  /**
   * Keys are Integers 0..n-1 taken from cityMap.size() at insert time. Each value holds the
   * province summary at index 0, followed by its cities.
   */
  private HashMap<Object, List<OfflineMapCity>> cityMap = new HashMap<Object, List<OfflineMapCity>>();// 所有城市名称
  List<OfflineMapCity> cityList = new ArrayList<OfflineMapCity>();// 四大城市
  private ImageView ivBack;// 返回按钮

  private View curView;// 当前点击的view
  private boolean[] isOpen;// 是否展开下面的item

  /**
   * FIFO queue of rows waiting to download. Each entry maps "cityName" to the city name and
   * "position" to {group, child}, where group -1 means an index into cityList.
   */
  private List<Map<String, int[]>> unLoadMap;// 等待下载

  private int completeCode;
  /**
   * Together with childPosition, names the row of the download the manager last accepted. A value
   * of -1 means childPosition indexes cityList; both start at 0.
   */
  private int groupPosition;
  private int childPosition;
  /**
   * Holds the result of the most recent downloadByCityName call, made from either startTask or
   * startNextWaitingTask.
   */
  private boolean isStart = false;

  /**
   * Created in initData during onCreate, so it is bound to the main thread's looper and its
   * messages are handled there.
   */
  private Handler mHandler;
  private Runnable waiteRunnable;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_offline_map);

    // Must run before initView, which reads provinceList, cityMap and cityList to build the
    // adapter and the header rows.
    initData();
    initView();
  }

  public void initData() {
    /**
     * 运行等待任务所需的handler 和Runnable
     */
    mHandler = new Handler() {
      @Override
      public void handleMessage(Message msg) {
        // Message 0 is the only one sent; it comes from waiteRunnable.
        if (msg.what == 0) {
          startNextWaitingTask();
        }
      }
    };

    // Waits 1.5 s on its own thread, then posts message 0. The handler starts the next queued
    // task on the handler's thread.
    waiteRunnable = new Runnable() {
      public void run() {
        try {
          Thread.sleep(1500);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        mHandler.sendEmptyMessage(0);
      }
    };

    unLoadMap = new ArrayList<Map<String, int[]>>();
    // 获取离线地图下载控制器
    amapManager = new OfflineMapManager(this, this);
    // 获取所有省
    provinceList = amapManager.getOfflineMapProvinceList();

    List<OfflineMapProvince> bigCityList = new ArrayList<OfflineMapProvince>();// 直辖市
    List<OfflineMapCity> gangaoList = new ArrayList<OfflineMapCity>();// 港澳
    List<OfflineMapCity> gaiyaotuList = new ArrayList<OfflineMapCity>();// 概要图
    int i;
    // Example: provinces A (3 cities), B (1 city) and C (5 cities). cityMap becomes {0:
    // [A-summary, A's 3 cities], 1: [C-summary, C's 5 cities]}, cityList becomes [B-summary], and
    // after the removeAll below provinceList is [A, C].
    for (i = 0; i < provinceList.size(); i++) {
      OfflineMapProvince offlineMapProvince = provinceList.get(i);
      List<OfflineMapCity> city = new ArrayList<OfflineMapCity>();// 某省下的某城市
      OfflineMapCity aMapCity = getCity(offlineMapProvince);
      // A province with exactly one city is treated as a standalone region. Its summary goes to
      // cityList and it gets no cityMap entry. Other provinces get the summary at index 0
      // followed by their cities, keyed by their group index after the removal below.
      if (offlineMapProvince.getCityList().size() != 1) {// 省
        city.add(aMapCity);
        city.addAll(offlineMapProvince.getCityList());// 县/县城
        cityMap.put(cityMap.size(), city);// 城市
      } else {// 直辖市/港澳/概要图
        cityList.add(aMapCity);
        bigCityList.add(offlineMapProvince);
      }
    }
    // removeAll keeps the relative order of the remaining provinces, so provinceList index k still
    // lines up with cityMap key k.
    provinceList.removeAll(bigCityList);// 删除四大城市
    Log.i("offline", "provinceList");
    for (i = 0; i < provinceList.size(); i++) {
      Log.i("offline", provinceList.get(i).getProvinceName());
    }
    // 分出港澳和全国概要图
    for (OfflineMapProvince aMapProvince : bigCityList) {
      if (aMapProvince.getProvinceName().contains("香港") || aMapProvince.getProvinceName().contains("澳门")) {// 添加港澳
        gangaoList.add(getCity(aMapProvince));
      } else if (aMapProvince.getProvinceName().contains("全国概要图")) {// 添加全国概要图
        gaiyaotuList.add(getCity(aMapProvince));
      }
    }

    // Drops the last single-city summary, so the header rows show one fewer entry than bigCityList
    // holds. This throws if cityList is empty.
    cityList.remove(cityList.size() - 1);// 删除
    Log.i("offline", "bigCity");
    for (i = 0; i < cityList.size(); i++) {
      Log.i("offline", cityList.get(i).getCity());
      // -2 is the initial state. ViewHolder.setContent and the click handlers treat it like
      // paused, so a click on it starts a download.
      cityList.get(i).setState(-2);// 初始状态 ：显示大小-暂停
    }
    // 设置初始状态
    for (i = 0; i < cityMap.size(); i++) {
      // cityMap.get(i) autoboxes i to an Integer, which matches the Integer keys stored in the
      // loop above.
      for (int j = 0; j < cityMap.get(i).size(); j++) {
        cityMap.get(i).get(j).setState(-2);
      }
    }
    isOpen = new boolean[provinceList.size()];
  }

  private void initView() {
    ivBack = (ImageView) findViewById(R.id.iv_title_back);
    ivBack.setOnClickListener(this);
    expandableListView = (ExpandableListView) findViewById(R.id.offline_map_list);
    expandableListView.setGroupIndicator(null);

    // The adapter only covers provinceList and cityMap. The single-city rows are static header
    // views, so they are redrawn by refreshHeaderView rather than by notifyDataSetChanged.
    adapter = new OfflineMapAdapter(this, provinceList, cityMap);

    // add北京上海
    LinearLayout titleBigCity =
        (LinearLayout) LinearLayout.inflate(this, R.layout.list_item_offline_title, null);
    TextView title = (TextView) titleBigCity.findViewById(R.id.tv_name);
    title.setText(R.string.offline_municipality);
    expandableListView.addHeaderView(titleBigCity);

    // The headers end up as: title at position 0, cityList rows at positions 1..size, and the
    // province title at size+1. This layout is what the item click handler and refreshHeaderView
    // rely on.
    for (int i = 0; i < cityList.size(); i++) {
      RelativeLayout offlineChild =
          (RelativeLayout) RelativeLayout.inflate(this, R.layout.list_item_offlinemap_child, null);
      ViewHolder viewHolder = new ViewHolder(offlineChild);
      viewHolder.setContent(i);

      expandableListView.addHeaderView(offlineChild);
    }

    // add省
    LinearLayout titleProvince =
        (LinearLayout) LinearLayout.inflate(this, R.layout.list_item_offline_title, null);
    ((TextView) titleProvince.findViewById(R.id.tv_name)).setText(R.string.offline_province);
    expandableListView.addHeaderView(titleProvince);
    expandableListView.setAdapter(adapter);

    expandableListView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
      @Override
      public void onGroupCollapse(int groupPosition) {
        // Keeps the adapter's per-group open flag in step with the list, for both collapse and
        // expand.
        adapter.setGroupIsOpen(groupPosition, false);

      }
    });

    expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

      @Override
      public void onGroupExpand(int groupPosition) {
        adapter.setGroupIsOpen(groupPosition, true);
      }
    });

    expandableListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        Log.i("TAG", "item:" + position);
        // ExpandableListView passes only header positions to this listener, so position - 1 is a
        // cityList index. With 4 cities, positions 1-4 map to indexes 0-3, and position 5 is the
        // province title.
        if (0 == position || cityList.size() + 1 == position) {// 标题行
          return;
        }

        else if (4 == cityList.get(position - 1).getState()) { // 已下载 -》不能点击
          return;
        } else if (2 == cityList.get(position - 1).getState()) { // 等待中-》点击 取消下载任务
          cityList.get(position - 1).setState(3);// 停止下载
          // 判断取消的是否是正在下载的
          if (position - 1 != childPosition || -1 != groupPosition) {
            // 将取消的从等待列表中移除
            for (int j = 0; j < unLoadMap.size(); j++) {
              // The cancelled row is not the running one, so it only has to be removed from the
              // queue. Matching is by city name, and only the first match is removed.
              if (cityList.get(position - 1).getCity().equals(unLoadMap.get(j).get("cityName"))) {
                unLoadMap.remove(j);
                break;
              }
            }
          } else {
            // The cancelled row is the running download. The manager is paused, and after the 1.5
            // s delay the head of the queue is tried.
            amapManager.pause();
            // 加载等待中的下一个任务
            new Thread(waiteRunnable).start();

          }
        } else if (cityList.get(position - 1).getState() == 0) {// 正在下载 -》点击 暂停下载
          Log.i("TAG", "正在下载->暂停");
          cityList.get(position - 1).setState(3);// 停止该下载
          // Pausing does not requeue this row. Its state 3 makes the next click restart it through
          // startTask.
          amapManager.pause();
          // 加载等待中的下一个任务
          new Thread(waiteRunnable).start();

        } else if (3 == cityList.get(position - 1).getState()
            || -2 == cityList.get(position - 1).getState()) { // 下载暂停/初始状态
                                                              // -》
                                                              // 点击
                                                              // 开始下载
          curView = parent;
          // Passes -1 as the group so that startTask and changeOfflineMapTitle index cityList
          // instead of cityMap.
          startTask(cityList.get(position - 1).getCity(), -1, position - 1);

        }

        // Header rows are not adapter-backed and have to be refreshed by hand after any state
        // change.
        refreshHeaderView();
      }
    });

    expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

      @Override
      public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
          int childPosition, long id) {
        Log.i("TAG", "group:" + groupPosition + "  childPosition:" + childPosition);
        // Here childPosition 0 is the province summary, and children 1 and up are its cities,
        // which match cityMap's layout.
        if (4 == cityMap.get(groupPosition).get(childPosition).getState()) { // 已下载
                                                                            // -》不能点击
          return false;
        } else if (2 == cityMap.get(groupPosition).get(childPosition).getState()) { // 等待中-》点击
                                                                                    // 取消下载任务
          cityMap.get(groupPosition).get(childPosition).setState(3);// 停止下载
          // 判断取消的是否为正在下载的
          if (OfflineMapActivity.this.childPosition != childPosition
              || OfflineMapActivity.this.groupPosition != groupPosition) {
            // 将取消的从等待列表中移除
            for (int j = 0; j < unLoadMap.size(); j++) {
              // This runs when the waiting row is not the one recorded as running; it removes the
              // first queue entry with the same city name.
              if (cityMap.get(groupPosition).get(childPosition).getCity()
                  .equals(unLoadMap.get(j).get("cityName"))) {
                unLoadMap.remove(j);
                break;
              }
            }
          } else {
            amapManager.pause();
            // 加载等待中的下一个任务
            new Thread(waiteRunnable).start();
          }
        } else if (cityMap.get(groupPosition).get(childPosition).getState() == 0) {// 正在下载
                                                                                  // -》点击
                                                                                  // 暂停下载
          Log.i("TAG", "正在下载->暂停");
          // Pausing from the summary row marks every row of the group as paused and rebuilds the
          // queue without that group's entries. Entries for other groups keep their order.
          if (childPosition == 0) {// 省
            for (int j = 0; j < cityMap.get(groupPosition).size(); j++) {
              cityMap.get(groupPosition).get(j).setState(3);
            }
            List<Map<String, int[]>> tempList = new ArrayList<Map<String, int[]>>();
            for (int i = 0; i < unLoadMap.size(); i++) {
              Log.i(
                  "TAG",
                  "content" + ((Map) unLoadMap.get(i)).get("cityName") + "   groupPosition="
                      + unLoadMap.get(i).get("position")[0]);
              if (unLoadMap.get(i).get("position")[0] != groupPosition) {
                tempList.add(unLoadMap.get(i));
              }
            }
            unLoadMap = tempList;
            Log.i("TAG", "unLoadMap.size=:" + unLoadMap.size());
          } else {// 某省下的某城市
            cityMap.get(groupPosition).get(childPosition).setState(3);
          }
          // The pause is applied to the manager whether the summary or a single city was clicked.
          // The next queued task is then tried after the delay.
          amapManager.pause();
          // 加载等待中的下一个任务
          new Thread(waiteRunnable).start();

        } else if (3 == cityMap.get(groupPosition).get(childPosition).getState()
            || -2 == cityMap.get(groupPosition).get(childPosition).getState()) { // 下载暂停/初始状态
                                                                                 // -》
                                                                                 // 点击
                                                                                 // 开始下载
          if (childPosition == 0) {
            Log.i("TAG", "新下载province");
            // Starting from the summary marks it as downloading and then calls startTask for every
            // city in the group. Any city the manager does not accept at once is queued in order,
            // so a whole province becomes one run plus a queue tail.
            cityMap.get(groupPosition).get(childPosition).setState(0);
            for (int i = 1; i < cityMap.get(groupPosition).size(); i++) {
              startTask(cityMap.get(groupPosition).get(i).getCity(), groupPosition, i);
            }
          } else {
            startTask(cityMap.get(groupPosition).get(childPosition).getCity(), groupPosition,
                childPosition);
          }
        }

        // Child rows are adapter-backed, so notifyDataSetChanged is enough to redraw them.
        adapter.notifyDataSetChanged();
        return false;
      }
    });
  }

  /*
	 * 更新地图下载状态
	 */
  @Override
  public void onDownload(int status, int completeCode, String downName) {
    Log.i("TAG", "status=" + status + "  completeCode=" + completeCode + "  downName" + downName);
    // The status is passed through as the row state. For statuses 2 and 3 the code passes
    // completeCode 0, and changeOfflineMapTitle skips 0, so a waiting or paused row keeps its last
    // percentage.
    switch (status) {
    /*
     * 当unzip时 completecode 代表解压进度
     */
      case 0:
        changeOfflineMapTitle(0, completeCode, downName);
        break;
      case 1:

        changeOfflineMapTitle(1, completeCode, downName);
        break;
      case 2:

        changeOfflineMapTitle(2, 0, downName);
        break;
      case 3:

        changeOfflineMapTitle(3, 0, downName);
        break;
      case 4:

        changeOfflineMapTitle(4, completeCode, downName);
        break;
      default:
        break;
    }
    // A callback can concern either a header row or an adapter row, so both are refreshed.
    refreshHeaderView();
    adapter.notifyDataSetChanged();
  }

  /*
	 * 获取该省城市，直辖市
	 */
  public OfflineMapCity getCity(OfflineMapProvince aMapProvince) {
    // Builds a summary row from a province: its name, size, state and URL. Progress comes from the
    // province's first city, so the city list must not be empty.
    OfflineMapCity aMapCity = new OfflineMapCity();
    aMapCity.setCity(aMapProvince.getProvinceName());
    aMapCity.setSize(aMapProvince.getSize());
    aMapCity.setCompleteCode(aMapProvince.getCityList().get(0).getcompleteCode());
    aMapCity.setState(aMapProvince.getState());
    aMapCity.setUrl(aMapProvince.getUrl());
    return aMapCity;
  }

  /*
	 * 开始下载地图
	 */
  private void startTask(String cityName, int groupPosition, int childPosition) {
    try {
      // If this throws, the method returns with no state change and nothing queued, and the row
      // keeps the state the caller set.
      isStart = amapManager.downloadByCityName(cityName);

      Log.i("TAG", "isStart:" + isStart);
    } catch (Exception e) {
      e.printStackTrace();
      return;
    }

    // 无法立即开始下载时，改为等待状态并加入等待列表
    if (!isStart) {

      if (-1 == groupPosition) {

        // A refused request for a row already at 100 % is neither queued nor marked waiting.
        if (cityList.get(childPosition).getcompleteCode() == 100) {// 已存在的
          return;
        }
        cityList.get(childPosition).setState(2);

      } else {

        if (cityMap.get(groupPosition).get(childPosition).getcompleteCode() == 100) {// 已存在的
          return;
        }
        cityMap.get(groupPosition).get(childPosition).setState(2);

      }

      // Entries are appended to the tail. startNextWaitingTask reads from the head, so waiting
      // rows start in click order.
      Map map = new HashMap();
      map.put("cityName", cityName);
      map.put("position", new int[] { groupPosition, childPosition });
      unLoadMap.add(map);
      for (int i = 0; i < unLoadMap.size(); i++) {
        Log.i("TAG", "content-------->" + unLoadMap.get(i).get("position")[0]);
      }
    } else {
      // Remembers which row the running download belongs to.
      this.groupPosition = groupPosition;
      this.childPosition = childPosition;
    }

  }

  /*
	 * 获取等待下载任务并下载
	 */
  private void startNextWaitingTask() {
    // The head is removed only when the manager accepts it. A refused or failing head stays first
    // and is only retried by the next run of waiteRunnable.
    if (unLoadMap.size() > 0) {
      Log.i("TAG", "unLoadList.size():" + String.valueOf(unLoadMap.get(0).get("cityName")));
      String nextCityName = "" + String.valueOf(unLoadMap.get(0).get("cityName"));
      try {
        isStart = amapManager.downloadByCityName(nextCityName);
        Log.i("TAG", "Next task -->isStart:" + nextCityName + isStart);
        if (isStart) {
          // 保存准备下载任务的位置信息
          groupPosition = unLoadMap.get(0).get("position")[0];
          childPosition = unLoadMap.get(0).get("position")[1];
          // 将准备下载的个数从列表中移除
          unLoadMap.remove(0);
        }
      } catch (AMapException e) {
        e.printStackTrace();
      }
    }
  }

  /**
	 * 根据下载状态更改显示状态
	 */
  private void changeOfflineMapTitle(int status, int completeCode, String cityName) {
    // The row is the one named by the callback; the last started task's row when no row has
    // that name.
    int groupPosition = this.groupPosition, childPosition = this.childPosition;
    // Later matches overwrite earlier ones. If the same name is in both collections, the cityMap
    // match wins; index 0 (the summary) is never matched.
    for (int i = 0; i < cityList.size(); i++) {
      if (cityList.get(i).getCity().equals(cityName)) {
        groupPosition = -1;
        childPosition = i;
      }
    }
    for (Object key : cityMap.keySet()) {
      for (int j = 1; j < cityMap.get(key).size(); j++) {
        if (cityMap.get(key).get(j).getCity().equals(cityName)) {
          groupPosition = (Integer) key;
          childPosition = j;
        }
      }
    }
    Log.i("TAG", "groupPosition=" + groupPosition + ",childPosition=" + childPosition + "status="
        + status);
    // A group of -1 means childPosition indexes cityList.
    if (-1 != groupPosition) {
      // group->child [][]
      cityMap.get(groupPosition).get(childPosition).setState(status);
      // A completeCode of 0 leaves the stored progress untouched. This is how the waiting and
      // paused callbacks keep the last percentage.
      if (0 != completeCode) {
        cityMap.get(groupPosition).get(childPosition).setCompleteCode(completeCode);
      }
      // 更改全部下载状态
      boolean isEmpty = true;
      // This checks whether any queued entry still belongs to this row's group.
      for (int i = 0; i < unLoadMap.size(); i++) {
        if (unLoadMap.get(i).get("position")[0] == groupPosition) {
          isEmpty = false;
          break;
        }
      }
      // This runs on every callback for a group row whose group has nothing queued, whatever the
      // status. Example: a single queued city is started and removed from the queue, so its first
      // progress callback already sets the summary to 3.
      if (isEmpty) { // child下载全部任务失败/停止/
        // 等待队列为空设置全部暂停
        cityMap.get(groupPosition).get(0).setState(3);
      }

    } else {

      // city [] 一维数组
      cityList.get(childPosition).setState(status);
      if (0 != completeCode) {
        cityList.get(childPosition).setCompleteCode(completeCode);
      }

    }
    // 状态为4时，稍等后开始下一个等待任务
    if (4 == status) {
      // Each completion schedules the next queued task after the 1.5 s delay.
      new Thread(waiteRunnable).start();

    }
  }

  /**
   * getChildAt counts only visible list children, with i + 1 skipping the first title. A row is
   * refreshed only when its displayed name matches, so rows scrolled out, shifted or not laid out
   * are left alone.
   */
  private void refreshHeaderView() {
    for (int i = 0; i < cityList.size(); i++) {
      if (null == expandableListView.getChildAt(i + 1)) {
        break;
      }
      // Rows from other layouts, such as the titles, lack city_name. Their ViewHolder gets a null
      // cityName and the check below skips them.
      ViewHolder viewHolder = new ViewHolder(expandableListView.getChildAt(i + 1));
      if (null != viewHolder.cityName
          && viewHolder.cityName.getText().equals(cityList.get(i).getCity())) {
        viewHolder.setContent(i);
      }

    }
  }

  /**
   * Removes each province city's offline data from the manager, skipping index 0 because it is the
   * summary row. The local cityList shadows the field of the same name.
   */
  private void clearOfflineMap() {
    Set<Object> keys = cityMap.keySet();
    for (Iterator<Object> it = keys.iterator(); it.hasNext();) {
      List<OfflineMapCity> cityList = cityMap.get(it.next());
      for (int i = 1; i < cityList.size(); i++) {
        // 总城市为headerView，不参与循环
        String cityName = cityList.get(i).getCity();
        amapManager.getItemByCityName(cityName);
        amapManager.remove(cityName);
      }
    }
  }

  /**
   * Binds one header row's views. It is used both when the header is built and when
   * refreshHeaderView re-reads a visible child.
   */
  class ViewHolder {
    TextView cityName;
    TextView citySize;
    ImageView cityDown;

    public ViewHolder(View view) {
      cityName = (TextView) view.findViewById(R.id.city_name);
      citySize = (TextView) view.findViewById(R.id.city_size);
      cityDown = (ImageView) view.findViewById(R.id.city_down);
    }

    /**
     * @param position 城市在cityList中的位置
     */
    public void setContent(int position) {
      // 这一块复杂了点。逻辑是这样的，先判断是否这个城市完成状态是100(已下载)，
      // 若100则不显示暂停图标，其他不显示城市大小 若不是100 判断具体是等待 暂停 解压 下载
      // 哪个状态大小和图标情况都不一样
      if (cityName == null || citySize == null || cityDown == null) {
        // This happens on title rows and on any view lacking the three ids; such views are left
        // untouched.
        return;
      }
      Log.i("TAG",
          "position=" + position + "completecode=" + cityList.get(position).getcompleteCode());
      cityName.setText(cityList.get(position).getCity());
      // Completion is checked first, so a row at 100 % shows as finished even when its state is
      // waiting or paused.
      if (4 == cityList.get(position).getState() || cityList.get(position).getcompleteCode() == 100) {
        cityDown.setBackgroundResource(R.drawable.down_state_complete);
        citySize.setText("下载完毕");
      } else {
        // States 0, 2, 1 and 3 each get their own text. Any other state with completeCode 0 shows
        // the size in megabytes: 10485760 bytes / 1048576 = 10.0, which the ".00" pattern formats
        // as "10.00MB". 524288 gives ".50MB", because the pattern has no integer digit.
        if (cityList.get(position).getState() == 0) {
          cityDown.setBackgroundResource(R.drawable.download_pause);
          citySize.setText(cityList.get(position).getcompleteCode() + "%");
        }

        else if (cityList.get(position).getState() == 2) {
          cityDown.setBackgroundResource(R.drawable.download_cancle);
          citySize.setText("等待");
        }

        else if (cityList.get(position).getState() == 1) {
          citySize.setText("正在解压");
          cityDown.setBackgroundResource(R.drawable.download_pause);
        }

        else if (3 == cityList.get(position).getState()) {// 暂停
          citySize.setText(cityList.get(position).getcompleteCode() + "%");
          cityDown.setBackgroundResource(R.drawable.down_state_no);
        }

        else if (0 == cityList.get(position).getcompleteCode()) {
          // -2
          citySize.setText(new DecimalFormat(".00").format((float) cityList.get(position).getSize()
              / (1024 * 1024))
              + "MB");
          cityDown.setBackgroundResource(R.drawable.down_state_no);
        }

        else {
          citySize.setText(cityList.get(position).getcompleteCode() + "%");
          cityDown.setBackgroundResource(R.drawable.down_state_no);

        }
      }
    }
  }

  @Override
  public void onClick(View v) {
    // The back arrow is the only view that registers this listener; it closes the screen.
    switch (v.getId()) {
      case R.id.iv_title_back: // 返回按钮
        finish();
        break;

      default:
        break;
    }
  }
}
