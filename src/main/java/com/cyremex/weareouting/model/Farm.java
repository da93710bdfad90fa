/*
 * Holds one place's identity, type, contact, position, media, counters and owner behind getter and
 * setter pairs, and reports through BaseModel's isCorrect whether it has a usable id. Four fields
 * are public as well, so code can change them without going through the setters.
 */
package com.cyremex.weareouting.model;

import zuo.biao.library.base.BaseModel;

/**
 * A place: scenic spot (framType 0) or shop (framType 1).
 */
public class Farm extends BaseModel {

    private long id;
    private String framName;
    /**
     * framType is public and has a setter too; a direct write and setFramType change the same
     * field.
     */
    public int framType;
    private String framTypename;
    private String framSmalltypename;
    private String general;
    private String mobile;
    public String address;
    private String city;
    private String lon;
    private String lat;
    /**
     * distance, readTotal and likeTotal are Strings, so sorting or adding needs parsing first.
     */
    private String distance;
    private String files;
    /**
     * farmImg and files are plain Strings, not split or resolved here.
     */
    private String farmImg;
    private String readTotal;
    private String likeTotal;
    /**
     * isLike is an int while ismy is a boolean; neither is derived from the other fields.
     */
    private int isLike;
    private boolean ismy;
    private long userid;
    private String account;
    public String username;
    /**
     * userAvatar is a boxed Long and may be null; unboxing it into a long then throws
     * NullPointerException.
     */
    private Long userAvatar;
    /**
     * isaudited is a boxed Boolean, so it can be null as well as true or false, and a plain if on
     * a null value throws.
     */
    private Boolean isaudited;
    /**
     * recommendStatus is public and stays false until set.
     */
    public boolean recommendStatus;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getFramName() {
        return framName;
    }

    public void setFramName(String framName) {
        this.framName = framName;
    }

    public int getFramType() {
        return framType;
    }

    public void setFramType(int framType) {
        this.framType = framType;
    }

    public String getFramTypename() {
        return framTypename;
    }

    public void setFramTypename(String framTypename) {
        this.framTypename = framTypename;
    }

    public String getFramSmalltypename() {
        return framSmalltypename;
    }

    public void setFramSmalltypename(String framSmalltypename) {
        this.framSmalltypename = framSmalltypename;
    }

    public String getGeneral() {
        return general;
    }

    public void setGeneral(String general) {
        this.general = general;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getFarmImg() {
        return farmImg;
    }

    public void setFarmImg(String farmImg) {
        this.farmImg = farmImg;
    }

    public String getReadTotal() {
        return readTotal;
    }

    public void setReadTotal(String readTotal) {
        this.readTotal = readTotal;
    }

    public String getLikeTotal() {
        return likeTotal;
    }

    public void setLikeTotal(String likeTotal) {
        this.likeTotal = likeTotal;
    }

    public int getIsLike() {
        return isLike;
    }

    public void setIsLike(int isLike) {
        this.isLike = isLike;
    }

    public boolean getIsmy() {
        return ismy;
    }

    public void setIsmy(boolean ismy) {
        this.ismy = ismy;
    }

    public long getUserid() {
        return userid;
    }

    public void setUserid(long userid) {
        this.userid = userid;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Long getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(Long userAvatar) {
        this.userAvatar = userAvatar;
    }

    public Boolean getIsaudited() {
        return isaudited;
    }

    public void setIsaudited(Boolean isaudited) {
        this.isaudited = isaudited;
    }

    public boolean getRecommendStatus() {
        return recommendStatus;
    }

    public void setRecommendStatus(boolean recommendStatus) {
        this.recommendStatus = recommendStatus;
    }

    /**
     * An id of 0, the default when none was set, or any negative id gives false; id 12 gives true.
     * Nothing else is checked, so a place with no name still passes.
     */
    @Override
    protected boolean isCorrect() {
        return id > 0;
    }
}
