/*
 * Describes the stay in one city: the country and city names, a ccTLD code, and the journey, which
 * is the list of DailyJurney days spent there. All values are passed to the constructor and can be
 * replaced through setters.
 */
package cn.talvizo.silkroad.keytoplan.model;

import java.util.ArrayList;

public class JourneyInfo {
    private String country;
    private String city;
    private String ccTLD;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCcTLD() {
        return ccTLD;
    }

    public void setCcTLD(String ccTLD) {
        this.ccTLD = ccTLD;
    }

    /**
     * One DailyJurney entry for each day spent in this city.
     */
    private ArrayList<DailyJurney> journey;

    public JourneyInfo(String country, String city, ArrayList<DailyJurney> journey, String ccTLD) {
        this.country = country;
        this.city = city;
        this.journey = journey;
        this.ccTLD = ccTLD;
    }

    public ArrayList<DailyJurney> getJourney() {
        return journey;
    }

    public void setJourney(ArrayList<DailyJurney> journey) {
        this.journey = journey;
    }
}
