package com.cyremex.weareouting.model;

/**
 * An id with a name, as shown in pick lists.
 */
public class ItemObject {

    private long id;
    private String name;

    public ItemObject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
