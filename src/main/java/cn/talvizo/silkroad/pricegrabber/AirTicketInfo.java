package cn.talvizo.silkroad.pricegrabber;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A ticket result whose fare, tax, logo, transfer list and flight legs are set only by the
 * constructor and read through getters.
 */
public class AirTicketInfo implements Serializable {
    private int price;//票价
    private int tax;//机建费
    private String logo;//航空logo
    private String airline;//航空
    public int getPrice() {
        return price;
    }

    public int getTax() {
        return tax;
    }

    public String getLogo() {
        return logo;
    }

    public String getAirline() {
        return airline;
    }

    public ArrayList<String> getTransfer() {
        return transfer;
    }

    public ArrayList<AirLines> getAirLineses() {
        return airLineses;
    }

    private ArrayList<String> transfer;//中转地
    private ArrayList<AirLines> airLineses;//途中航线


    /**
     * This form leaves price and tax at 0 and transfer null, with an empty list of flight legs.
     */
    public AirTicketInfo() {
        this.airLineses = new ArrayList<AirLines>();
    }

    public AirTicketInfo(int price, int tax, String logo, ArrayList<AirLines> airLineses, ArrayList<String> transfer) {
        this.price = price;
        this.tax = tax;
        this.logo = logo;
        this.airLineses = airLineses;
        this.transfer = transfer;

    }
}
