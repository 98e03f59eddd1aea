/*
 * Holds one recommended map point as plain mutable fields: an id, name, coordinates, kind,
 * address, phone, description and a mark time. It implements Serializable so whole instances can
 * be written to an object stream or passed wherever Serializable is required.
 */
package cn.talvizo.silkroad.db;

import java.io.Serializable;

public class MapRecommendedPointItem implements Serializable {
	
	private String posId;
	private String name;
	/**
	 * lat and lon are kept as strings, so any numeric use has to parse them first.
	 */
	private String lat;
	private String lon;
	private Integer kindId;
	private String kind;
	private String markTime;
	private String address;
	private String tel;
	private String desc;
	
	
	public MapRecommendedPointItem() {
		super();
	}

	/**
	 * Parameters arrive in a different order from the fields, with markTime and address before
	 * kind and kindId, so callers must follow this signature; kindId is a primitive int here, so
	 * this constructor cannot leave it null, unlike setKindId.
	 */
	public MapRecommendedPointItem(String posId, String name, String lat,
			String lon, String markTime, String address, String kind, int kindId, 
			String tel,String desc) {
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
