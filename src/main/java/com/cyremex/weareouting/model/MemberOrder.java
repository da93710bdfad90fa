/*
 * Holds one order's id and number, amount, payment state, remark, buyer, delivery address and
 * phone, creator and time. Each is read and written through getter and setter pairs, with no
 * checks or derived values.
 */
package com.cyremex.weareouting.model;

/**
 * An order, as seen by its buyer or its seller.
 */
public class MemberOrder {

    private long id;
    /**
     * orderNum is a String kept apart from the numeric id; nothing here links them.
     */
    private String orderNum;
    /**
     * orderMoney is a String and is not recomputed from any product lines.
     */
    private String orderMoney;
    /**
     * payState is a bare int; nothing here limits it to known values.
     */
    private int payState;
    private String remark;
    /**
     * userName and buyaccount are separate Strings, set independently.
     */
    private String userName;
    private String buyaccount;
    /**
     * distributionAddress and distributionMobile are free Strings with no format check here.
     */
    private String distributionAddress;
    private String distributionMobile;
    /**
     * createdUser and createdTime are Strings stored as supplied.
     */
    private String createdUser;
    private String createdTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public String getOrderMoney() {
        return orderMoney;
    }

    public void setOrderMoney(String orderMoney) {
        this.orderMoney = orderMoney;
    }

    public int getPayState() {
        return payState;
    }

    public void setPayState(int payState) {
        this.payState = payState;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getBuyaccount() {
        return buyaccount;
    }

    public void setBuyaccount(String buyaccount) {
        this.buyaccount = buyaccount;
    }

    public String getDistributionAddress() {
        return distributionAddress;
    }

    public void setDistributionAddress(String distributionAddress) {
        this.distributionAddress = distributionAddress;
    }

    public String getDistributionMobile() {
        return distributionMobile;
    }

    public void setDistributionMobile(String distributionMobile) {
        this.distributionMobile = distributionMobile;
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
}
