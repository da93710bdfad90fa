package com.cyremex.weareouting.model;

/**
 * An image file, by id, of an object (place, product or essay).
 */
public class ImgSource {

    private String id;
    private long object_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public long getObject_id() {
        return object_id;
    }

    public void setObject_id(long object_id) {
        this.object_id = object_id;
    }
}
