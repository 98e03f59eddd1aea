/*
 * Holds one flight's airline name, logo, times, terminals and duration, all as strings set once in
 * the constructor and exposed only through getters. The class is Serializable, so instances can be
 * written out with Java serialization.
 */
package cn.talvizo.silkroad.pricegrabber;

import java.io.Serializable;

/** One flight of a ticket as the grabber reads it from the flight site's page. */
public class AirLines implements Serializable {
    private String name;
    private String logo;
    private String departureTime;
    private String arrivalTime;
    private String departureTerminal;
    private String arrivalTerminal;
    /**
     * Kept as text exactly as passed in; nothing here parses it into a number or time.
     */
    private String duration;

    /**
     * The argument order follows the field order: name, logo, departure and arrival times,
     * departure and arrival terminals, then duration.
     */
    public AirLines(String name, String logo, String departureTime, String arrivalTime,
                    String departureTerminal, String arrivalTerminal, String duration) {
        this.name = name;
        this.logo = logo;
        this.departureTime = departureTime;
        this.arrivalTime = arrivalTime;
        this.departureTerminal = departureTerminal;
        this.arrivalTerminal = arrivalTerminal;
        this.duration = duration;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getDepartureTerminal() {
        return departureTerminal;
    }

    public String getArrivalTerminal() {
        return arrivalTerminal;
    }

    public String getDuration() {
        return duration;
    }
}
