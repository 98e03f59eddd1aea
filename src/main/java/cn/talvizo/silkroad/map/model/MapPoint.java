/*
 * Wraps either a stored collected point or a map search POI behind one coordinate interface. The
 * constructor used decides the source and records type code 1 or 3, and both coordinate getters
 * switch on that code to read from the wrapped object.
 */
package cn.talvizo.silkroad.map.model;

import cn.talvizo.silkroad.db.MapCollectedPointItem;

import com.amap.api.services.core.PoiItem;

public class MapPoint {
	private int poinType;
	private MapCollectedPointItem  collectItem = null;
	private PoiItem poiItem = null;
	
	public MapPoint(MapCollectedPointItem item) {
		this.collectItem = item;
		// collected point
		poinType = 1;
	}
	
	public MapPoint(PoiItem item) {
		this.poiItem = item;
		// POI search result
		poinType = 3;
	}
	
	public int getPointType() {
		return poinType;
	}
	
	public double getLatitude() {
		double lat = 0;
		switch (poinType) {
		case 1:
			// Stored coordinates are strings, so a non-numeric value throws NumberFormatException
			// here.
			lat = Double.parseDouble(collectItem.getLat());
			break;
		case 3:
			lat = poiItem.getLatLonPoint().getLatitude();
			break;
		}
		
		return lat;
	}
	
	public double getLongitude() {
		double lon = 0;
		switch (poinType) {
		case 1:
			lon = Double.parseDouble(collectItem.getLon());
			break;
		case 3:
			lon = poiItem.getLatLonPoint().getLongitude();
			break;
		}
		
		return lon;
	}
}
