package cn.talvizo.silkroad.pricegrabber;

import org.json.JSONObject;

/** One hotel with its price for the stay, as the hotel price grabber hands it on. */
public class HotelInfo {
	private String name;
	private int price;
	private String addr;
	private String hotelClass;
	private String imageUrl;

	/**
	 * Missing keys read as "" and price as 0, so a price of 0 may mean no price was sent.
	 */
	public HotelInfo(JSONObject json) {
		name = json.optString("name");
		price = json.optInt("price");
		addr = json.optString("addr");
		hotelClass = json.optString("hotelClass");
		imageUrl = json.optString("imageUrl");
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public String getAddr() {
		return addr;
	}

	public String getHotelClass() {
		return hotelClass;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
