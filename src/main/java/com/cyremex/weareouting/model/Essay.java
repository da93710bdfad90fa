/*
 * Holds one post's id, text, author, media references, counters and position behind plain getter
 * and setter pairs, with no checks or derived values. Most values are Strings, so callers parse
 * counts and coordinates themselves.
 */
package com.cyremex.weareouting.model;

/**
 * A friend-circle post (text, pictures or video).
 */
public class Essay {

    private long id;
    private String content;
    /**
     * contentType is a bare int; nothing here limits it to known values.
     */
    private int contentType;
    private String createdUser;
    private String userName;
    private String userAvatar;
    /**
     * essayImg and files are both plain Strings; this class does not split or resolve them.
     */
    private String essayImg;
    private String files;
    /**
     * farmId is a String even though Farm.getId returns a long, so matching the two needs a
     * conversion.
     */
    private String farmId;
    /**
     * likeCount and readCount are Strings, so raising a count means parsing, adding and writing
     * back, e.g. "7" becomes "8".
     */
    private String likeCount;
    private String readCount;
    /**
     * lon and lat stay Strings and are null until set.
     */
    private String lon;
    private String lat;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public String getCreatedUser() {
        return createdUser;
    }

    public void setCreatedUser(String createdUser) {
        this.createdUser = createdUser;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public String getEssayImg() {
        return essayImg;
    }

    public void setEssayImg(String essayImg) {
        this.essayImg = essayImg;
    }

    public String getFiles() {
        return files;
    }

    public void setFiles(String files) {
        this.files = files;
    }

    public String getFarmId() {
        return farmId;
    }

    public void setFarmId(String farmId) {
        this.farmId = farmId;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getReadCount() {
        return readCount;
    }

    public void setReadCount(String readCount) {
        this.readCount = readCount;
    }

    public String getLon() {
        return lon;
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }
}
