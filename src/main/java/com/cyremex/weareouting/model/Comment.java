/*
 * Holds one comment's id, author name and avatar, text and creation time behind plain getter and
 * setter pairs; no value is checked or derived.
 */
package com.cyremex.weareouting.model;

/**
 * A comment on an essay, place or task.
 */
public class Comment {

    private long id;
    private String userName;
    /**
     * userAvatar is a String here, while Friend and ImUser keep avatars as long values.
     */
    private String userAvatar;
    private String commentsContent;
    /**
     * createdTime is kept as the String supplied; nothing here parses or formats it.
     */
    private String createdTime;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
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

    public String getCommentsContent() {
        return commentsContent;
    }

    public void setCommentsContent(String commentsContent) {
        this.commentsContent = commentsContent;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }
}
