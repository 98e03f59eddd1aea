/*
 * Callback through which a price grabber hands over each parsed ticket result.
 */
package cn.talvizo.silkroad.pricegrabber;

public interface AirPriceGrabberListener {
    public void onPriceLoaded(AirTicketInfo airTicketInfo);
}
