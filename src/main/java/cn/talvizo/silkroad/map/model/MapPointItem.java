/*
 * Holds a map point as strings and boxed numbers so it can be passed around serialized, and
 * converts it to the two database item types. Each constructor fills a different subset of fields,
 * and any field it skips keeps its default of an empty string or zero. Each getMap...Item method
 * copies only the fields its target type takes, so kind, kindId and desc are dropped going to a
 * collected item, and id, upLoad and userId going to a recommended one.
 */
package cn.talvizo.silkroad.map.model;

import cn.talvizo.silkroad.db.MapCollectedPointItem;
import cn.talvizo.silkroad.db.MapRecommendedPointItem;

import java.io.Serializable;

public class MapPointItem implements Serializable{
	private int pointType = 0;
	private String name = "";
	private String lat = "";
	private String lon = "";
	private String posId = "";
	private String markTime = "";
	private String address = "";
	private String tel = "";
	private String kind = "";
	/**
	 * Boxed, so unlike id it can become null through setKindId.
	 */
	private Integer kindId = 0;
	private String desc = "";
	private long id = 0;
	private Integer upLoad = 0;
	private String userId = "";
	
	public MapPointItem() {
		
	}
	
	/**
	 * Recommended-point shape: id, upLoad and userId stay at 0, 0 and empty.
	 */
	public MapPointItem(int pointType,String posId, String name, String lat,
			String lon, String markTime, String address, String kind,int kindId, String tel, String desc) {
		this.pointType = pointType;
		this.posId = posId;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
		this.kind = kind;
		this.kindId = kindId;
		this.markTime = markTime;
		this.address = address;
		this.tel = tel;
		this.desc = desc;
	}
	
	/**
	 * Sets every field; posId comes before name here.
	 */
	public MapPointItem(int pointType, long id, Integer upload,String userId,String posId, String name, String lat,
			String lon, String markTime, String address, String kind,int kindId, String tel, String desc) {
		this.pointType = pointType;
		this.posId = posId;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
		this.kind = kind;
		this.kindId = kindId;
		this.markTime = markTime;
		this.address = address;
		this.tel = tel;
		this.desc = desc;
		this.id = id;
		this.upLoad = upload;
		this.userId = userId;
	}
	
	/**
	 * Collected-point shape, matching the fields getMapCollectedPointItem copies; name comes
	 * before posId here, the reverse of the other constructors, so swapped string arguments still
	 * compile.
	 */
	public MapPointItem(int pointType, long id,String name, String posId,
			String lat, String lon,Integer upLoad, String userId, String markTime, String address, String tel) {
		this.pointType = pointType;
		this.id = id;
		this.name = name;
		this.posId = posId;
		this.lat = lat;
		this.lon = lon;
		this.upLoad = upLoad;
		this.userId = userId;
		this.markTime = markTime;
		this.address = address;
		this.tel = tel;
	}
	
	/**
	 * Minimal form for a point known only by name, coordinates, address and phone; posId and
	 * markTime stay empty.
	 */
	public MapPointItem(int pointType, String name, String lat,
			String lon, String address, String tel) {
		this.pointType = pointType;
		this.name = name;
		this.lat = lat;
		this.lon = lon;
		this.address = address;
		this.tel = tel;
	}
	
	public MapCollectedPointItem getMapCollectedPointItem() {
		return new MapCollectedPointItem(id, name, posId, lat, lon,upLoad, userId, markTime, address, tel);
	}
	
	public MapRecommendedPointItem getMapRecommendedPointItem() {
		return new MapRecommendedPointItem(posId, name, lat, lon, markTime, address, kind, kindId, tel, desc);
	}

	public int getPointType() {
		return pointType;
	}
	
	/**
	 * The primitive id is autoboxed, so this never returns null.
	 */
	public Long getId() {
		return id;
	}
	
	/**
	 * Can be null if a constructor or setUpload was given null, since the field is an Integer.
	 */
	public Integer getUpLoad() {
		return upLoad;
	}
	
	public String getUserId() {
		return userId;
	}

	public String getPosId() {
		return posId;
	}

	public String getName() {
		return name;
	}

	public String getLat() {
		return lat;
	}

	public String getLon() {
		return lon;
	}

	public String getMarkTime() {
		return markTime;
	}
	
	public String getAddress() {
		return address;
	}
	
	public String getKind() {
		return kind;
	}
	
	public Integer getKindId() {
		return kindId;
	}
	
	public String getTel() {
		return tel;
	}
	
	public String getDesc() {
		return desc;
	}
	
	public void setPointType(int pointType) {
		this.pointType = pointType;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setUpload(Integer upload) {
		this.upLoad = upload;
	}
	
	public void setPosId(String posId) {
		this.posId = posId;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	
	public void setLat(String lat) {
		this.lat = lat;
	}
	
	public void setLon(String lon) {
		this.lon = lon;
	}
	
	public void setKindId(Integer kindId) {
		this.kindId = kindId;
	}
	
	public void setKind(String kind) {
		this.kind = kind;
	}
	
	public void setMarkTime(String markTime) {
		this.markTime = markTime;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}
	
	public void setTel(String tel) {
		this.tel = tel;
	}
	
	public void setDesc(String desc) {
		this.desc = desc;
	}
	
}
