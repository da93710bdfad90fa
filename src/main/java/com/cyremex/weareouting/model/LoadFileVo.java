/*
 * Holds one picture of a publish form, built either from a local file with upload flag, pg and
 * bitmap, or from an image id alone. The fields the chosen constructor does not set stay null,
 * false or 0.
 */
package com.cyremex.weareouting.model;

import android.graphics.Bitmap;

import java.io.File;

/**
 * A picture in a publish form: the local file while it uploads, or the id of the uploaded image.
 */
public class LoadFileVo {

    /**
     * file has no setter and stays null unless the four-argument constructor set it.
     */
    private File file;
    private boolean upload;
    private int pg;
    private Bitmap bitmap;
    private String imgid;

    public LoadFileVo() {
    }

    public LoadFileVo(String imgid) {
        this.imgid = imgid;
    }

    public LoadFileVo(File file, boolean upload, int pg, Bitmap bitmap) {
        this.file = file;
        this.upload = upload;
        this.pg = pg;
        this.bitmap = bitmap;
    }

    public File getFile() {
        return file;
    }

    public boolean isUpload() {
        return upload;
    }

    public void setUpload(boolean upload) {
        this.upload = upload;
    }

    public int getPg() {
        return pg;
    }

    public void setPg(int pg) {
        this.pg = pg;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getImgid() {
        return imgid;
    }

    /**
     * Takes a long but stores its String form, e.g. setImgid(42) makes getImgid return "42".
     */
    public void setImgid(long imgid) {
        this.imgid = String.valueOf(imgid);
    }
}
