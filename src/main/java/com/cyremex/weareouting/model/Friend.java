/*
 * Holds one row of the friend or stranger list; FriendRecyclerFragment builds these from the
 * server reply with JSON.parseArray and shows each in a FriendView. Every field is read and
 * written through a plain getter and setter with no checks.
 */
package com.cyremex.weareouting.model;

/**
 * A friend (or stranger) of the user, with the count of unread messages.
 */
public class Friend {

    /**
     * id and friendId are separate values; nothing here ties one to the other.
     */
    private long id;
    private long friendId;
    private String friendAccount;
    private String friendName;
    private long friendAvatar;
    private String sex;
    private String timeDes;
    /**
     * offlinemsgtotal is a boxed Integer that can be null, while offlinetotal is an int that
     * defaults to 0; unboxing a null offlinemsgtotal throws NullPointerException.
     */
    private Integer offlinemsgtotal;
    private int offlinetotal;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getFriendId() {
        return friendId;
    }

    public void setFriendId(long friendId) {
        this.friendId = friendId;
    }

    public String getFriendAccount() {
        return friendAccount;
    }

    public void setFriendAccount(String friendAccount) {
        this.friendAccount = friendAccount;
    }

    public String getFriendName() {
        return friendName;
    }

    public void setFriendName(String friendName) {
        this.friendName = friendName;
    }

    public long getFriendAvatar() {
        return friendAvatar;
    }

    public void setFriendAvatar(long friendAvatar) {
        this.friendAvatar = friendAvatar;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getTimeDes() {
        return timeDes;
    }

    public void setTimeDes(String timeDes) {
        this.timeDes = timeDes;
    }

    public Integer getOfflinemsgtotal() {
        return offlinemsgtotal;
    }

    public void setOfflinemsgtotal(Integer offlinemsgtotal) {
        this.offlinemsgtotal = offlinemsgtotal;
    }

    public int getOfflinetotal() {
        return offlinetotal;
    }

    public void setOfflinetotal(int offlinetotal) {
        this.offlinetotal = offlinetotal;
    }
}
