/*
 * Holds one day of a plan: its day number and the list of sites visited on that day, each set at
 * construction and replaceable through setters.
 */
package cn.talvizo.silkroad.keytoplan.model;

import java.util.ArrayList;

/**
 * 每天的行程计划单元
 */
public class DailyJurney {
    private int day;
    private ArrayList<DailyJurneySites> sites;

    public DailyJurney(int day, ArrayList<DailyJurneySites> sites) {
        this.day = day;
        this.sites = sites;
    }

    public ArrayList<DailyJurneySites> getSites() {
        return sites;
    }

    public void setSites(ArrayList<DailyJurneySites> sites) {
        this.sites = sites;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }
}
