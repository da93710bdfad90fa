/*
 * Holds one user's id, account and password, name, avatar, sex, city, position and two more id
 * Strings, openid and zfbUid. Each is read and written through plain getter and setter pairs with
 * no checks or derived values.
 */
package com.cyremex.weareouting.model;

/**
 * A user of the app; the logged-in one is kept as JSON in pref "userinfo".
 */
public class ImUser {

    /**
     * id is a long, so a missing value reads as 0.
     */
    private long id;
    private String account;
    private String password;
    private String name;
    /**
     * avatar is a long while avatarurl is a String; setting one does not update the other.
     */
    private long avatar;
    private String avatarurl;
    /**
     * sex is a boxed Integer and may be null; unboxing a null value throws NullPointerException.
     */
    private Integer sex;
    private String city;
    /**
     * lon and lat are Strings, parsed by whoever uses them.
     */
    private String lon;
    private String lat;
    /**
     * openid and zfbUid stay null until set.
     */
    private String openid;
    private String zfbUid;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getAvatar() {
        return avatar;
    }

    public void setAvatar(long avatar) {
        this.avatar = avatar;
    }

    public String getAvatarurl() {
        return avatarurl;
    }

    public void setAvatarurl(String avatarurl) {
        this.avatarurl = avatarurl;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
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

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getZfbUid() {
        return zfbUid;
    }

    public void setZfbUid(String zfbUid) {
        this.zfbUid = zfbUid;
    }
}
