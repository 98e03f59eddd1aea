/*
 * Stand-in for AMap's servers (place search, input tips, reverse geocoding, routes, offline maps):
 * a small table of places and cities the search, geocoding and route stand-ins compute from, the
 * distance on the earth between two points, and the main-thread delivery the SDK's callbacks use.
 */
package com.amap.api;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class StandIn {

    /** One place: name, kinds (space-separated, e.g. "酒店 团购"), position, address, phone, city. */
    public static class Place {
        public final String name, kinds, address, tel, city;
        public final double lat, lon;

        Place(String name, String kinds, double lat, double lon, String address, String tel, String city) {
            this.name = name;
            this.kinds = kinds;
            this.lat = lat;
            this.lon = lon;
            this.address = address;
            this.tel = tel;
            this.city = city;
        }
    }

    /** One city: name, province, telephone area code (AMap's city code), centre. */
    public static class City {
        public final String name, province, code;
        public final double lat, lon;

        City(String name, String province, String code, double lat, double lon) {
            this.name = name;
            this.province = province;
            this.code = code;
            this.lat = lat;
            this.lon = lon;
        }
    }

    /**
     * Every answer is worked out from this fixed table of four cities and twenty-one places,
     * unlike AMap's servers, which cover the whole country.
     */
    public static final List<City> CITIES = new ArrayList<City>();
    public static final List<Place> PLACES = new ArrayList<Place>();

    static {
        CITIES.add(new City("北京市", "北京市", "010", 39.9042, 116.4074));
        CITIES.add(new City("西安市", "陕西省", "029", 34.3416, 108.9398));
        CITIES.add(new City("兰州市", "甘肃省", "0931", 36.0611, 103.8343));
        CITIES.add(new City("乌鲁木齐市", "新疆维吾尔自治区", "0991", 43.8256, 87.6168));
        place("天安门", "景区", 39.9087, 116.3975, "东城区长安街", "010-63095745", "北京市");
        place("故宫博物院", "景区", 39.9163, 116.3972, "东城区景山前街4号", "010-85007421", "北京市");
        place("王府井大饭店", "酒店 团购", 39.9147, 116.4108, "东城区王府井大街57号", "010-65221234", "北京市");
        place("北京饭店", "酒店", 39.9096, 116.4103, "东城区东长安街33号", "010-65137766", "北京市");
        place("全聚德烤鸭店", "餐饮 团购", 39.8990, 116.3980, "东城区前门大街30号", "010-67011379", "北京市");
        place("东来顺饭庄", "餐饮", 39.9126, 116.4117, "东城区王府井大街198号", "010-65139661", "北京市");
        place("天安门东公交站", "公交", 39.9081, 116.4017, "东城区东长安街", "", "北京市");
        place("前门公交站", "公交", 39.8996, 116.3978, "东城区前门大街", "", "北京市");
        place("首都电影院", "影院 团购", 39.9070, 116.3740, "西城区西单北大街", "010-66055226", "北京市");
        place("北京站", "火车站", 39.9029, 116.4272, "东城区毛家湾胡同甲13号", "010-51019999", "北京市");
        place("北京西站", "火车站", 39.8949, 116.3215, "丰台区莲花池东路118号", "010-51826273", "北京市");
        place("颐和园", "景区", 39.9999, 116.2755, "海淀区新建宫门路19号", "010-62881144", "北京市");
        place("西安钟楼", "景区", 34.2610, 108.9423, "碑林区东大街", "029-87274771", "西安市");
        place("大雁塔", "景区", 34.2194, 108.9640, "雁塔区雁塔路", "029-85535402", "西安市");
        place("西安钟楼饭店", "酒店 团购", 34.2603, 108.9438, "碑林区南大街110号", "029-87600000", "西安市");
        place("回民街", "餐饮", 34.2636, 108.9405, "莲湖区北院门", "", "西安市");
        place("钟楼公交站", "公交", 34.2616, 108.9430, "碑林区东大街", "", "西安市");
        place("西安站", "火车站", 34.2779, 108.9618, "新城区环城北路44号", "029-82138888", "西安市");
        place("兰州站", "火车站", 36.0330, 103.8510, "城关区火车站东路", "0931-4922222", "兰州市");
        place("中山桥", "景区", 36.0650, 103.8260, "城关区滨河路", "", "兰州市");
        place("国际大巴扎", "景区", 43.7740, 87.6130, "天山区解放南路8号", "0991-2809000", "乌鲁木齐市");
    }

    private static void place(String name, String kinds, double lat, double lon, String address, String tel, String city) {
        PLACES.add(new Place(name, kinds, lat, lon, address, tel, city));
    }

    public static City city(String name) {
        for (City c : CITIES) {
            if (c.name.equals(name)) {
                return c;
            }
        }
        return null;
    }

    public static City nearestCity(double lat, double lon) {
        City best = null;
        for (City c : CITIES) {
            if (best == null || distance(lat, lon, c.lat, c.lon) < distance(lat, lon, best.lat, best.lon)) {
                best = c;
            }
        }
        return best;
    }

    public static Place nearestPlace(double lat, double lon) {
        Place best = null;
        for (Place p : PLACES) {
            if (best == null || distance(lat, lon, p.lat, p.lon) < distance(lat, lon, best.lat, best.lon)) {
                best = p;
            }
        }
        return best;
    }

    /** Metres between two points (haversine). */
    public static double distance(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static Handler main;

    /** Delivers an answer on the main thread later, as the SDK's asynchronous calls do. */
    public static void post(Runnable r) {
        postDelayed(r, 0);
    }

    /** Waits on a thread of its own (as a network answer would), then delivers on the main thread. */
    public static synchronized void postDelayed(final Runnable r, final long ms) {
        if (main == null) {
            main = new Handler(Looper.getMainLooper());
        }
        // With no delay the answer is queued on the main looper at once, with no wait at all,
        // whereas AMap's calls answer only after a round trip to its servers.
        if (ms == 0) {
            main.post(r);
            return;
        }
        new Thread(() -> {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                return;
            }
            main.post(r);
        }).start();
    }
}
