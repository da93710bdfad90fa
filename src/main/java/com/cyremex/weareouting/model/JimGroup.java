/*
 * Holds one room's id, name, avatar, description, type, members, state flags, creator, position,
 * distance and like count behind getter and setter pairs, with no checks or derived values. The
 * two state flags are boxed Booleans and ismy is public, which changes how callers must read them.
 */
package com.cyremex.weareouting.model;

/**
 * A chat room or live room.
 */
public class JimGroup {

    private long id;
    private String groupName;
    private String groupAvatar;
    private String groupDescribe;
    /**
     * groupType is a bare int; nothing here restricts its values.
     */
    private int groupType;
    /**
     * groupUser is one String; this class does not split it into members.
     */
    private String groupUser;
    /**
     * groupState and liveState are boxed, so each can be null as well as true or false.
     */
    private Boolean groupState;
    private Boolean liveState;
    private String createaccount;
    private String createdUser;
    private String createusername;
    private String city;
    private String lon;
    private String lat;
    /**
     * distance and likeTotal are Strings, so ordering by them needs parsing first.
     */
    private String distance;
    private String likeTotal;
    /**
     * ismy is public, so it can be set directly as well as through setIsmy.
     */
    public boolean ismy;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupAvatar() {
        return groupAvatar;
    }

    public void setGroupAvatar(String groupAvatar) {
        this.groupAvatar = groupAvatar;
    }

    public String getGroupDescribe() {
        return groupDescribe;
    }

    public void setGroupDescribe(String groupDescribe) {
        this.groupDescribe = groupDescribe;
    }

    public int getGroupType() {
        return groupType;
    }

    public void setGroupType(int groupType) {
        this.groupType = groupType;
    }

    public String getGroupUser() {
        return groupUser;
    }

    public void setGroupUser(String groupUser) {
        this.groupUser = groupUser;
    }

    /**
     * Returns a Boolean, not a boolean, so if (group.isGroupState()) throws NullPointerException
     * when the value was never set. Boolean.TRUE.equals on the result avoids that.
     */
    public Boolean isGroupState() {
        return groupState;
    }

    public void setGroupState(Boolean groupState) {
        this.groupState = groupState;
    }

    /**
     * Same as isGroupState: a null liveState throws when unboxed.
     */
    public Boolean isLiveState() {
        return liveState;
    }

    public void setLiveState(Boolean liveState) {
        this.liveState = liveState;
    }

    public String getCreateaccount() {
        return createaccount;
    }

    public void setCreateaccount(String createaccount) {
        this.createaccount = createaccount;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getCreateusername() {
        return createusername;
    }

    public void setCreateusername(String createusername) {
        this.createusername = createusername;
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

    public String getLikeTotal() {
        return likeTotal;
    }

    public void setLikeTotal(String likeTotal) {
        this.likeTotal = likeTotal;
    }

    public boolean getIsmy() {
        return ismy;
    }

    public void setIsmy(boolean ismy) {
        this.ismy = ismy;
    }
}
