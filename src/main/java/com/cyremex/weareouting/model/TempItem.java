/*
 * Bean with id, name and displaylable strings for a pick list entry. All three are plain get/set
 * fields with no checks, and id is a string rather than a number.
 */
package com.cyremex.weareouting.model;

/**
 * A teaching plan in the pick list.
 */
public class TempItem {

    private String id;
    private String name;
    private String displaylable;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplaylable() {
        return displaylable;
    }

    public void setDisplaylable(String displaylable) {
        this.displaylable = displaylable;
    }
}
