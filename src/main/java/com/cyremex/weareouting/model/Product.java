/*
 * Bean for a product listing in which nearly every field has a getter and setter that store values
 * unchecked, with two exceptions. proFeature is also reachable under a second property name,
 * productFeature. The boxed isundercarriage flag is also reachable as undercarriage, which reads
 * it as a primitive boolean. Prices, coordinates, distance and read count are strings, so any
 * arithmetic on them needs parsing, and the long and int fields read 0 until set.
 */
package com.cyremex.weareouting.model;

/**
 * A product of a place or shop.
 */
public class Product {

    private long id;
    private String proName;
    private String proImg;
    /**
     * proPrice and rebatePrice are text, so comparing or subtracting them needs parsing first.
     * String order ranks "100" below "20".
     */
    private String proPrice;
    private String rebatePrice;
    private String saleUnit;
    private String proDescribe;
    private String proFeature;
    private String aftermarket;
    /**
     * proType and proSource are primitive ints that read 0 when unset.
     */
    private int proType;
    private int proSource;
    /**
     * framId is a primitive long, so an unset value and an id of 0 look the same.
     */
    private long framId;
    private String framName;
    private String oldProId;
    private String city;
    /**
     * lon, lat and distance are all strings, and nothing in this class computes distance from the
     * coordinates.
     */
    private String lon;
    private String lat;
    private String distance;
    /**
     * readCount is text, not a counter, so incrementing it needs parsing and re-formatting.
     */
    private String readCount;
    private String userName;
    private String userAvatar;
    private String pushUser;
    private String pushAccount;
    private String createdUser;
    private String createdTime;
    /**
     * ismy, status and isundercarriage are boxed and may be null. Test them with
     * Boolean.TRUE.equals(...) rather than unboxing them directly, which throws
     * NullPointerException on null.
     */
    private Boolean ismy;
    private Boolean status;
    private Boolean isundercarriage;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getProImg() {
        return proImg;
    }

    public void setProImg(String proImg) {
        this.proImg = proImg;
    }

    public String getProPrice() {
        return proPrice;
    }

    public void setProPrice(String proPrice) {
        this.proPrice = proPrice;
    }

    public String getRebatePrice() {
        return rebatePrice;
    }

    public void setRebatePrice(String rebatePrice) {
        this.rebatePrice = rebatePrice;
    }

    public String getSaleUnit() {
        return saleUnit;
    }

    public void setSaleUnit(String saleUnit) {
        this.saleUnit = saleUnit;
    }

    public String getProDescribe() {
        return proDescribe;
    }

    public void setProDescribe(String proDescribe) {
        this.proDescribe = proDescribe;
    }

    public String getProFeature() {
        return proFeature;
    }

    public void setProFeature(String proFeature) {
        this.proFeature = proFeature;
    }

    /** The old screens' name for proFeature (the new form sets proFeature, the publish request sends this). */
    public String getProductFeature() {
        // Reads and writes the same field as getProFeature and setProFeature, so whichever setter
        // runs last decides the value.
        return proFeature;
    }

    public void setProductFeature(String productFeature) {
        // Writes proFeature, so a later setProFeature call overwrites this value, and this call
        // overwrites an earlier setProFeature.
        this.proFeature = productFeature;
    }

    public String getAftermarket() {
        return aftermarket;
    }

    public void setAftermarket(String aftermarket) {
        this.aftermarket = aftermarket;
    }

    public int getProType() {
        return proType;
    }

    public void setProType(int proType) {
        this.proType = proType;
    }

    public int getProSource() {
        return proSource;
    }

    public void setProSource(int proSource) {
        this.proSource = proSource;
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

    public String getOldProId() {
        return oldProId;
    }

    public void setOldProId(String oldProId) {
        this.oldProId = oldProId;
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

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getPushUser() {
        return pushUser;
    }

    public void setPushUser(String pushUser) {
        this.pushUser = pushUser;
    }

    public String getPushAccount() {
        return pushAccount;
    }

    public void setPushAccount(String pushAccount) {
        this.pushAccount = pushAccount;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public Boolean getIsmy() {
        return ismy;
    }

    public void setIsmy(Boolean ismy) {
        this.ismy = ismy;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }

    public Boolean getIsundercarriage() {
        return isundercarriage;
    }

    public void setIsundercarriage(Boolean isundercarriage) {
        this.isundercarriage = isundercarriage;
    }

    /** The old screens' name for isundercarriage (on the shelf). */
    public boolean getUndercarriage() {
        // Null maps to false, so an unset flag reads as false here while getIsundercarriage()
        // still returns null.
        return Boolean.TRUE.equals(isundercarriage);
    }

    public void setUndercarriage(boolean undercarriage) {
        // Autoboxes to a non-null Boolean, so after this call getIsundercarriage() no longer
        // returns null.
        this.isundercarriage = undercarriage;
    }
}
