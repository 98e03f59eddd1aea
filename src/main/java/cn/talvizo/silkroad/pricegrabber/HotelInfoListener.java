/*
 * Callback that receives the hotel results as a list once they are loaded.
 */
package cn.talvizo.silkroad.pricegrabber;

import java.util.ArrayList;

public interface HotelInfoListener {
	public void onHotelInfoLoaded(ArrayList<HotelInfo> hotelInfos);
}
