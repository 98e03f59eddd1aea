/*
 * Plain holder for one map point the user collected. It has a nullable Long id that the database
 * fills in, plus text fields for coordinates, time and contact details, which
 * MapCollectedPointItemDao binds and reads in declaration order.
 */
package cn.talvizo.silkroad.db;

import java.io.Serializable;

/**
 * A point the user collected on the map (greenDAO entity of MapCollectedPointItemDao). upLoad 1
 * means not yet sent to the server; serverId is the server's posId.
 */
public class MapCollectedPointItem implements Serializable {

    /**
     * Stays null until the row is inserted; MapCollectedPointItemDao then writes the generated row
     * id back through setId.
     */
    private Long id;
    private String name;
    private String serverId;
    /**
     * Latitude and longitude are kept as strings, exactly as read and written, with no parsing
     * here.
     */
    private String lat;
    private String lon;
    /**
     * A nullable Integer, so an unknown state is stored as NULL rather than as 0.
     */
    private Integer upLoad;
    private String userId;
    private String markTime;
    private String address;
    private String tel;

    /** Id 0 is a point not yet stored: the database gives it its row id. */
    public MapCollectedPointItem(long id, String name, String serverId, String lat, String lon,
            Integer upLoad, String userId, String markTime, String address, String tel) {
        // The parameter is a primitive long and can't carry null, so 0 becomes null here while,
        // for example, 5 stays 5.
        this.id = id != 0 ? id : null;
        this.name = name;
        this.serverId = serverId;
        this.lat = lat;
        this.lon = lon;
        this.upLoad = upLoad;
        this.userId = userId;
        this.markTime = markTime;
        this.address = address;
        this.tel = tel;
    }

    public Long getId() {
        return id;
    }

    /**
     * Called by the DAO after insert with the new row id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public Integer getUpLoad() {
        return upLoad;
    }

    public void setUpLoad(Integer upLoad) {
        this.upLoad = upLoad;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMarkTime() {
        return markTime;
    }

    public void setMarkTime(String markTime) {
        this.markTime = markTime;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getTel() {
        return tel;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }
}
