/*
 * Holds one trip's departure city, departure and return dates and destination list in static
 * fields, so every caller in the process shares one copy through these static accessors.
 */
package cn.talvizo.silkroad.util;

import java.util.ArrayList;

public class TripInfoData {

	public static String departureCity, departureDate, returnDate;
	/**
	 * Null until setDestination runs; the setter keeps the caller's list reference, so later edits
	 * to that list show here.
	 */
	public static ArrayList<String> destination = null;

	public static String getDepartureCity() {
		return departureCity;
	}

	public static void setDepartureCity(String departureCity) {
		TripInfoData.departureCity = departureCity;
	}

	public static ArrayList<String> getDestination() {
		return destination;
	}

	public static void setDestination(ArrayList<String> destination) {
		TripInfoData.destination = destination;
	}

	public static String getDepartureDate() {
		return departureDate;
	}

	public static void setDepartureDate(String departureDate) {
		TripInfoData.departureDate = departureDate;
	}

	public static String getReturnDate() {
		return returnDate;
	}

	public static void setReturnDate(String returnDate) {
		TripInfoData.returnDate = returnDate;
	}

}
