/*
 * Holds one page number together with the list of Farm entries for that page, as a plain bean with
 * getters and setters.
 */
package com.cyremex.weareouting.fragment;

import com.cyremex.weareouting.model.Farm;

import java.util.List;

public class TjfarmPage {

    private int page;

    private List<Farm> pagedata;


    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public List<Farm> getPagedata() {
        return pagedata;
    }

    public void setPagedata(List<Farm> pagedata) {
        this.pagedata = pagedata;
    }

}
