/*
 * Bean pairing a product id with the place fields framId, framName, city and coordinates; the
 * setters store values unchecked. lon and lat are strings, so distance math needs parsing first.
 * Both ids are primitive longs that read 0 until set, which cannot be told apart from a real 0.
 */
package com.cyremex.weareouting.model;

/**
 * A product taken for rebate resale, with the place it is sold at.
 */
public class ProductRebat {

    private long id;
    private long framId;
    private String framName;
    private String city;
    private String lon;
    private String lat;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFramId() {
        return framId;
    }

    public void setFramId(long framId) {
        this.framId = framId;
    }

    public String getFramName() {
        return framName;
    }

    public void setFramName(String framName) {
        this.framName = framName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
