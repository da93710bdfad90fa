/*
 * Holds a city's name and its longitude and latitude, the two coordinates kept as Strings that
 * callers must parse before use.
 */
package com.cyremex.weareouting.model;

/**
 * A city with its position.
 */
public class City {

    private String cityname;
    private String lon;
    private String lat;

    public String getCityname() {
        return cityname;
    }

    public void setCityname(String cityname) {
        this.cityname = cityname;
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
