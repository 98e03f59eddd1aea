/*
 * Models one entry of a day's itinerary, such as a sight, a meal, a hotel or a transfer, plus a
 * time-title type code, and is Serializable. The constructors chain to the six-argument one, which
 * sets type, place and day; the others add a name, duration, price, detail, rating or traffic data
 * depending on the type. getRouteUnitList turns one day's JSON array into a list of units. Several
 * getters add Chinese display prefixes to the stored values.
 */
package cn.talvizo.silkroad.keytoplan.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 此为两列表的的首列表的Model Class
 */
public class RouteUnit implements Serializable {

	/**
	 * Type codes checked by the constructors; MEAL is the meal type.
	 */
	public static final int SITE = 1;
	public static final int MEAL = 2;
	public static final int HOTEL = 3;
	public static final int TRANS = 4;
	public static final int TIME_TITLE = 5;
	public static String TAG = "RouteUnit";

	/**
	 * Holds one of the five codes above. getRouteUnitList produces SITE, MEAL, HOTEL and TRANS
	 * units, never TIME_TITLE.
	 */
	private int type;//类型:景点、餐食、宾馆、交通
	private int day;
	private String siteLocalizedName;
	private String localizedName;
	private String site;//景点
	private String meal;//餐食
	private String hotel;//宾馆
	private String traffic;//交通
	private String country;
	private String city;
	private String ccTLD;
	private String duration;//建议时间  4小时
	private String detail;//信息
	/**
	 * price and rate come from optDouble, so they are NaN when the JSON field is missing or not a
	 * number.
	 */
	private double price;//相对价格
	private String trafficDistance;
	private String trafficDuration;
	private double rate;//评价

	public RouteUnit(int type, String country, String city, String localizedName, String ccTLD, int day, String siteName,
	                 String siteLocalizedName, String duration, double price, String detail, double rate) {
		// This chains through the seven-argument constructor, which only sets duration, so a SITE
		// unit keeps its name in site and leaves meal and hotel null.
		this(type, country, city, localizedName, ccTLD, day, duration);
		this.site = siteName;
		this.siteLocalizedName = siteLocalizedName;
		this.price = price;
		this.detail = detail;
		this.rate = rate;
	}

	/**
	 * getRouteUnitList uses this constructor for MEAL and HOTEL units.
	 */
	public RouteUnit(int type, String country, String city, String localizedName, String ccTLD, int day, String site,
	                 String duration) {
		this(type, country, city, localizedName, ccTLD, day);
		// This constructor stores the name as meal only for MEAL; any other type, including SITE,
		// puts it in hotel.
		if (MEAL == type) {
			this.meal = site;
		} else {
			this.hotel = site;
		}
		this.duration = duration;
	}

	public RouteUnit(int type, String country, String city, String localizedName, String ccTLD, int day) {
		this.type = type;
		this.country = country;
		this.city = city;
		this.ccTLD = ccTLD;
		this.day = day;
		this.localizedName = localizedName;
	}

	public RouteUnit(int type, String country, String city, String localizedName, String ccTLD, int day,
	                 String duration) {
		this(type, country, city, localizedName, ccTLD, day);
		this.duration = duration;
	}

	/**
	 * The arguments arrive as traffic, duration, distance, which is the same order setTrafficData
	 * expects.
	 */
	public RouteUnit(int type, String country, String city, String localizedName, String ccTLD, int day,
	                 String traffic, String duration, String distance) {
		this(type, country, city, localizedName, ccTLD, day);
		setTrafficData(traffic, duration, distance);
	}

	public int getType() {
		return type;
	}

	public String getWhichDay() {
		// For day 3 this returns "第3天" ("day 3").
		return "第" + day + "天";
	}

	public int getIntWhichDay() {
		return day;
	}

	public String getWhere() {
		// Country "A" and city "B" give "A-B"; a null part is printed as "null".
		return country + "-" + city;
	}

	public String getSite() {
		return site;
	}

	public String getMeal() {
		return meal;
	}

	public String getHotel() {
		return hotel;
	}

	public String getDetail() {
		// Returns null both for a missing detail and for the text "null", with or without
		// surrounding spaces, which a JSON null read with optString can produce.
		return detail == null || "null".equals(detail.trim()) ? null : detail;
	}

	public String getDuration() {
		// Puts "建议游玩" (suggested visit time) before the raw value, so "4小时" becomes "建议游玩4小时"; a
		// null duration gives "建议游玩null".
		return "建议游玩" + duration;
	}

	public String getTrafficDistance() {
		// Puts "距离- " (distance) before the stored distance, for example "距离- 12km"; the value is
		// not formatted.
		return "距离- " + trafficDistance;
	}

	public double getStarRate() {
		return rate;
	}

	public String getCity() {
		return city;
	}

	public String getLocalizedName() {
		return localizedName;
	}

	public String getSiteLocalizedName() {
		return siteLocalizedName;
	}

	public void setTrafficData(String traffic, String trafficDuration, String trafficDistance) {
		this.traffic = traffic;
		this.trafficDistance = trafficDistance;
		this.trafficDuration = trafficDuration;
	}

	/**
	 * Each array element produces exactly one unit, so the result has one unit per element, in
	 * order. A null or empty array gives an empty list. An element that is not a JSON object makes
	 * getJSONObject throw a JSONException.
	 */
	public static List<RouteUnit> getRouteUnitList(String country, String city, String localizedName, String ccTLD, int day,
	                                               JSONArray sitesArray) throws JSONException {
		List<RouteUnit> routeUnitList = new ArrayList<>();
		if (sitesArray != null && sitesArray.length() > 0) {
			for (int i = 0; i < sitesArray.length(); i++) {
				JSONObject sitesObject = sitesArray.getJSONObject(i);
				String site = sitesObject.optString("site");
				RouteUnit routeUnit;
				// Fields are tried in order: site, then meal, then hotel, then traffic. An element
				// with both "site" and "meal" becomes a SITE unit only.
				if (!TextUtils.isEmpty(site)) {
					String duration = sitesObject.optString("duration");
					String siteLocalizedName = sitesObject.optString("localizedName");
					double price = sitesObject.optDouble("price");
					String detail = sitesObject.optString("intro");
					double rate = sitesObject.optDouble("rating");
					Log.i(TAG, "rating=" + rate);
					routeUnit = new RouteUnit(SITE, country, city, localizedName, ccTLD, day, site, siteLocalizedName,
							duration, price, detail, rate);
					routeUnitList.add(routeUnit);
					Log.i(TAG, "site ->" + site);
				} else {
					String meal = sitesObject.optString("meal");
					String duration;
					if (!TextUtils.isEmpty(meal)) {
						duration = sitesObject.optString("duration");
						routeUnit = new RouteUnit(MEAL, country, city, localizedName, ccTLD, day, meal, duration);
						routeUnitList.add(routeUnit);
						Log.i(TAG, "meal ->" + meal);
					} else {
						String hotel = sitesObject.optString("hotel");
						if (!TextUtils.isEmpty(hotel)) {
							duration = sitesObject.optString("duration");
							routeUnit = new RouteUnit(HOTEL, country, city, localizedName, ccTLD, day, hotel, duration);
							routeUnitList.add(routeUnit);
							Log.i(TAG, "hotel ->" + hotel);
						} else {
							// Any element with no non-empty site, meal or hotel, including an
							// empty object, becomes a TRANS unit. Missing traffic fields are
							// stored as "" because optString returns an empty string.
							RouteUnit transRouteUnit = new RouteUnit(TRANS, country, city, localizedName, ccTLD, day,
									sitesObject.optString("traffic"), sitesObject.optString("duration"), sitesObject.optString
									("distance"));
							Log.i(TAG, "trans ->");
							routeUnitList.add(transRouteUnit);
						}
					}
				}
			}
		}
		return routeUnitList;
	}
}
