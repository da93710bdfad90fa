/*
 * Single-field bean holding pval, with a plain getter and setter and no checks.
 */
package com.cyremex.weareouting.model;

/**
 * A search history entry.
 */
public class SeahParamter {

    private String pval;

    public String getPval() {
        return pval;
    }

    public void setPval(String pval) {
        this.pval = pval;
    }
}
