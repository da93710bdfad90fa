/*
 * Holds one task's id, type, content, links and images, counts, state, money, timing, publisher,
 * ownership flag and position behind getter and setter pairs. No field is checked or computed from
 * another, so totals, remaining time and money are whatever the setters received.
 */
package com.cyremex.weareouting.model;

/**
 * A published share task.
 */
public class MainTask {

    /**
     * id is a String here, while Farm, Essay and Comment use long ids.
     */
    private String id;
    /**
     * taskType and taskState are bare ints; nothing here limits their values.
     */
    private int taskType;
    private String taskContent;
    private String taskUrl;
    /**
     * taskUrlImg and taskSampleImg are plain Strings that this class does not resolve.
     */
    private String taskUrlImg;
    private String taskSampleImg;
    /**
     * taskTotal is an int but taskfinishtotal is a String, so comparing done against total needs
     * parsing, e.g. "3" against 10.
     */
    private int taskTotal;
    private String taskfinishtotal;
    private int taskState;
    /**
     * oneMoney and totalMoney are Strings; totalMoney is not derived from oneMoney and taskTotal
     * here.
     */
    private String oneMoney;
    private String totalMoney;
    /**
     * finishDatatime and surplustime are separate Strings; surplustime is not computed from
     * finishDatatime.
     */
    private String finishDatatime;
    private String surplustime;
    /**
     * pushUser, pushAccount and createdUser are separate Strings, each set on its own.
     */
    private String pushUser;
    private String pushAccount;
    /**
     * ismytask is an int, not a boolean, while Farm and JimGroup use a boolean ismy.
     */
    private int ismytask;
    private String createdUser;
    private String createdTime;
    /**
     * distance, lon and lat are Strings that callers parse themselves.
     */
    private String distance;
    private String lon;
    private String lat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public String getTaskContent() {
        return taskContent;
    }

    public void setTaskContent(String taskContent) {
        this.taskContent = taskContent;
    }

    public String getTaskUrl() {
        return taskUrl;
    }

    public void setTaskUrl(String taskUrl) {
        this.taskUrl = taskUrl;
    }

    public String getTaskUrlImg() {
        return taskUrlImg;
    }

    public void setTaskUrlImg(String taskUrlImg) {
        this.taskUrlImg = taskUrlImg;
    }

    public String getTaskSampleImg() {
        return taskSampleImg;
    }

    public void setTaskSampleImg(String taskSampleImg) {
        this.taskSampleImg = taskSampleImg;
    }

    public int getTaskTotal() {
        return taskTotal;
    }

    public void setTaskTotal(int taskTotal) {
        this.taskTotal = taskTotal;
    }

    public String getTaskfinishtotal() {
        return taskfinishtotal;
    }

    public void setTaskfinishtotal(String taskfinishtotal) {
        this.taskfinishtotal = taskfinishtotal;
    }

    public int getTaskState() {
        return taskState;
    }

    public void setTaskState(int taskState) {
        this.taskState = taskState;
    }

    public String getOneMoney() {
        return oneMoney;
    }

    public void setOneMoney(String oneMoney) {
        this.oneMoney = oneMoney;
    }

    public String getTotalMoney() {
        return totalMoney;
    }

    public void setTotalMoney(String totalMoney) {
        this.totalMoney = totalMoney;
    }

    public String getFinishDatatime() {
        return finishDatatime;
    }

    public void setFinishDatatime(String finishDatatime) {
        this.finishDatatime = finishDatatime;
    }

    public String getSurplustime() {
        return surplustime;
    }

    public void setSurplustime(String surplustime) {
        this.surplustime = surplustime;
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

    public int getIsmytask() {
        return ismytask;
    }

    public void setIsmytask(int ismytask) {
        this.ismytask = ismytask;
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

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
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
