/*
 * Mutable route request holding start and end names and coordinates, all zero by default, plus a
 * route type and a separate mode choice for bus, driving and walking.
 */
package cn.talvizo.silkroad.map.model;

import java.io.Serializable;

public class RouteParams implements Serializable{
	public static String conn_flag = "  -  ";
	public String strStart;//起始站名
	public String strEnd;//目的站名
	public double startLat = 0.0;
	public double endLat = 0.0;
	public double startLon = 0.0;
	public double endLon = 0.0;
	public int routeType = 1;
	public int busMode = 0;
	public int drivingMode = 0;
	public int walkMode = 0;
	public RouteParams() {
		
	}
}
