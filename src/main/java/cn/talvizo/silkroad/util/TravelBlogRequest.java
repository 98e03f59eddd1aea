package cn.talvizo.silkroad.util;

import java.util.HashMap;

/**
 * A request for travel notes: the destinations with the offset to read each one from, and the
 * departure date.
 */
public class TravelBlogRequest {
	/**
	 * Keyed by destination; each value is the offset that destination's notes are read from.
	 */
	private HashMap<String, Integer> destination;
	private String departureDate;

	/**
	 * Keeps the map it is given, not a copy, so later changes to it show through getDestination.
	 */
	public TravelBlogRequest(HashMap<String, Integer> destination, String departureDate) {
		this.destination = destination;
		this.departureDate = departureDate;
	}

	public HashMap<String, Integer> getDestination() {
		return destination;
	}

	public String getDepartureDate() {
		return departureDate;
	}
}
