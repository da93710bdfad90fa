/*
 * Holds one history row, its id, amount, remark and time, behind getter and setter pairs with no
 * checks.
 */
package com.cyremex.weareouting.model;

/**
 * A record of the user's account history.
 */
public class MemberAccount {

    private long id;
    /**
     * currentMoney is a String, so totals over several rows need each value parsed, e.g. "5.00"
     * and "2.50" give 7.50.
     */
    private String currentMoney;
    private String remark;
    private String createdTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getCurrentMoney() {
        return currentMoney;
    }

    public void setCurrentMoney(String currentMoney) {
        this.currentMoney = currentMoney;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
