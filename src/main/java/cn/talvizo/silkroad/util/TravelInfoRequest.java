package cn.talvizo.silkroad.util;

import java.util.HashMap;
import java.util.Map;

/** What a travel-info request asks for: each keyword with the offset to read from, the category and how many. */
public class TravelInfoRequest {

	/**
	 * Keyed by keyword; each value is the offset that keyword's results are read from.
	 */
	private HashMap<String, Integer> destination;
	private String category;
	private int count;

	public TravelInfoRequest(HashMap<String, Integer> destination, String category, int count) {
		this.destination = destination;
		this.category = category;
		this.count = count;
	}

	public void setDestination(HashMap<String, Integer> destination) {
		this.destination = destination;
	}

	/**
	 * Returns the map held, not a copy, so changes made through it change this request.
	 */
	public Map<String, Integer> getDestination() {
		return destination;
	}

	public String getCategory() {
		return category;
	}

	public int getCount() {
		return count;
	}
}
