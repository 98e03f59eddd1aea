/*
 * Stand-in for AMap's offline maps (com.amap.api.maps.offlinemap), whose downloads come from AMap's
 * servers: a fixed table of provinces and cities (municipalities, Hong Kong, Macau and the country
 * overview each a one-city province) whose downloads advance over time on the main thread, one at
 * a time, and are kept in the app's preferences. Only the members the app calls.
 */
package com.amap.api.maps.offlinemap;

import android.content.Context;
import android.content.SharedPreferences;

import com.amap.api.StandIn;
import com.amap.api.maps.AMapException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * States: 0 downloading, 1 unzipping, 2 waiting, 3 paused, 4 done, 6 not downloaded. A download
 * takes 8 MB a tick of 100 ms, then two unzip ticks; the bytes had are kept per city.
 */
public class OfflineMapManager {
    private static final long STEP = 8L * 1024 * 1024;
    /** Province -> cities with their sizes in bytes. */
    private static final Map<String, Object[]> TABLE = new LinkedHashMap<String, Object[]>();

    static {
        TABLE.put("北京市", new Object[] {"北京市", 52L});
        TABLE.put("上海市", new Object[] {"上海市", 47L});
        TABLE.put("天津市", new Object[] {"天津市", 28L});
        TABLE.put("重庆市", new Object[] {"重庆市", 35L});
        TABLE.put("香港特别行政区", new Object[] {"香港特别行政区", 12L});
        TABLE.put("澳门特别行政区", new Object[] {"澳门特别行政区", 3L});
        TABLE.put("陕西省", new Object[] {"西安市", 31L, "宝鸡市", 9L, "咸阳市", 11L});
        TABLE.put("甘肃省", new Object[] {"兰州市", 14L, "酒泉市", 6L, "天水市", 7L});
        TABLE.put("新疆维吾尔自治区", new Object[] {"乌鲁木齐市", 16L, "吐鲁番市", 4L, "喀什地区", 8L});
        TABLE.put("全国概要图", new Object[] {"全国概要图", 5L});
    }

    private static String active;
    private static OfflineMapManager activeManager;
    private static int unzip;
    private final Context context;
    private final OfflineMapDownloadListener listener;

    public OfflineMapManager(Context context, OfflineMapDownloadListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    private SharedPreferences store() {
        return context.getSharedPreferences("amap_offline", Context.MODE_PRIVATE);
    }

    private static long size(String city) {
        for (Object[] cities : TABLE.values()) {
            for (int i = 0; i < cities.length; i += 2) {
                if (cities[i].equals(city)) {
                    return (Long) cities[i + 1] * 1024 * 1024;
                }
            }
        }
        return -1;
    }

    private int code(String city) {
        return (int) (Math.min(store().getLong(city, 0), size(city)) * 100 / size(city));
    }

    public ArrayList<OfflineMapProvince> getOfflineMapProvinceList() {
        ArrayList<OfflineMapProvince> provinces = new ArrayList<OfflineMapProvince>();
        for (Map.Entry<String, Object[]> e : TABLE.entrySet()) {
            OfflineMapProvince province = new OfflineMapProvince();
            province.setProvinceName(e.getKey());
            province.setUrl("offline/" + e.getKey() + ".zip");
            boolean done = true;
            for (int i = 0; i < e.getValue().length; i += 2) {
                OfflineMapCity city = getItemByCityName((String) e.getValue()[i]);
                done &= city.getcompleteCode() == 100;
                province.getCityList().add(city);
            }
            province.setState(done ? 4 : 6);
            provinces.add(province);
        }
        return provinces;
    }

    public OfflineMapCity getItemByCityName(String name) {
        if (size(name) < 0) {
            return null;
        }
        OfflineMapCity city = new OfflineMapCity();
        city.setCity(name);
        city.setSize(size(name));
        city.setUrl("offline/" + name + ".zip");
        city.setCompleteCode(code(name));
        city.setState(name.equals(active) ? 0 : code(name) == 100 ? 4 : code(name) > 0 ? 3 : 6);
        return city;
    }

    /** Starts the city's download; false while another one runs or when it is already done. */
    public boolean downloadByCityName(String name) throws AMapException {
        if (size(name) < 0) {
            throw new AMapException("无此城市: " + name);
        }
        if (active != null || code(name) == 100) {
            return false;
        }
        active = name;
        activeManager = this;
        unzip = 0;
        StandIn.postDelayed(() -> tick(name), 100);
        return true;
    }

    private void tick(String name) {
        if (!name.equals(active) || activeManager != this) {
            return;
        }
        long had = store().getLong(name, 0);
        if (had < size(name)) {
            store().edit().putLong(name, Math.min(size(name), had + STEP)).commit();
            int code = code(name);
            report(0, code == 100 ? 99 : code, name);
        } else if (unzip < 100) {
            unzip += 50;
            report(1, unzip, name);
        } else {
            active = null;
            activeManager = null;
            report(4, 100, name);
            return;
        }
        StandIn.postDelayed(() -> tick(name), 100);
    }

    private void report(int status, int code, String name) {
        if (listener != null) {
            listener.onDownload(status, code, name);
        }
    }

    /** Pauses the running download, keeping what it has. */
    public void pause() {
        if (active != null) {
            String name = active;
            OfflineMapManager manager = activeManager;
            active = null;
            activeManager = null;
            manager.report(3, 0, name);
        }
    }

    /** Deletes the city's map (stopping its download); false if there was nothing of it. */
    public boolean remove(String name) {
        if (name.equals(active)) {
            active = null;
            activeManager = null;
        }
        boolean had = store().getLong(name, 0) > 0;
        store().edit().remove(name).commit();
        return had;
    }

    public interface OfflineMapDownloadListener {
        void onDownload(int status, int completeCode, String downName);
    }
}
