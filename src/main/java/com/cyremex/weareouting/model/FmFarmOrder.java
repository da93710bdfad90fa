/*
 * Holds one product line: the ids, name and image of the product, its unit, price, quantity and
 * amount, and a delete flag. Each is read and written through getter and setter pairs, with no
 * checks or computed totals.
 */
package com.cyremex.weareouting.model;

/**
 * One product line of a cart or order.
 */
public class FmFarmOrder {

    private long id;
    /**
     * proId and dgproId are separate ids; this class sets neither from the other.
     */
    private long proId;
    private long dgproId;
    private String proName;
    /**
     * proimg is a long, unlike Farm's farmImg, which is a String.
     */
    private long proimg;
    private String sellUnit;
    /**
     * unitPrice and sellMoney are Strings and sellQuan is an int. sellMoney is never recomputed
     * here when the quantity changes, so it must be set alongside it.
     */
    private String unitPrice;
    private int sellQuan;
    private String sellMoney;
    private String saleaccount;
    /**
     * delFlag is public, so it can be flipped directly as well as through setDelFlag.
     */
    public boolean delFlag;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getProId() {
        return proId;
    }

    public void setProId(long proId) {
        this.proId = proId;
    }

    public long getDgproId() {
        return dgproId;
    }

    public void setDgproId(long dgproId) {
        this.dgproId = dgproId;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public long getProimg() {
        return proimg;
    }

    public void setProimg(long proimg) {
        this.proimg = proimg;
    }

    public String getSellUnit() {
        return sellUnit;
    }

    public void setSellUnit(String sellUnit) {
        this.sellUnit = sellUnit;
    }

    public String getUnitPrice() {
        return unitPrice;
    }

    public void setUnitPrice(String unitPrice) {
        this.unitPrice = unitPrice;
    }

    public int getSellQuan() {
        return sellQuan;
    }

    public void setSellQuan(int sellQuan) {
        this.sellQuan = sellQuan;
    }

    public String getSellMoney() {
        return sellMoney;
    }

    public void setSellMoney(String sellMoney) {
        this.sellMoney = sellMoney;
    }

    public String getSaleaccount() {
        return saleaccount;
    }

    public void setSaleaccount(String saleaccount) {
        this.saleaccount = saleaccount;
    }

    public boolean isDelFlag() {
        return delFlag;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }
}
