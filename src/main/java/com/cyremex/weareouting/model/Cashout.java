/*
 * Holds one cash-out row through plain getter and setter pairs; the amount stays a String, so
 * callers must parse it before arithmetic, and status is an int that nothing here checks.
 */
package com.cyremex.weareouting.model;

/**
 * A cash-out record of the user's account.
 */
public class Cashout {

    private String createdTime;
    private String currentMoney;
    private int status;

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getCurrentMoney() {
        return currentMoney;
    }

    public void setCurrentMoney(String currentMoney) {
        this.currentMoney = currentMoney;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
