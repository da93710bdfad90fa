package com.cyremex.weareouting.model;

/**
 * One stored chat message, as read back from the local chat database.
 */
public class ChatInfo {

    private String from;
    private int msgtype;
    private String content;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public int getMsgtype() {
        return msgtype;
    }

    public void setMsgtype(int msgtype) {
        this.msgtype = msgtype;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
