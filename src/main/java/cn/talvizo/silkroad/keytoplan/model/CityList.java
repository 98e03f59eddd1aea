/*
 * Holds a list of JourneyInfo entries, one per visited city, with a plain getter and setter.
 */
package cn.talvizo.silkroad.keytoplan.model;

import java.util.ArrayList;

public class CityList {
    private ArrayList<JourneyInfo> cityList;

    public CityList(ArrayList<JourneyInfo> cityList) {
        this.cityList = cityList;
    }

    public ArrayList<JourneyInfo> getCityList() {
        return cityList;
    }

    public void setCityList(ArrayList<JourneyInfo> cityList) {
        this.cityList = cityList;
    }
}
