/*
 * Holds one live-room line, the sender's name and the text, as two Strings behind getter and
 * setter pairs with no checks.
 */
package com.cyremex.weareouting.model;

/**
 * A message shown in a live room.
 */
public class LivevideoMsg {

    private String sendusername;
    private String sendContent;

    public String getSendusername() {
        return sendusername;
    }

    public void setSendusername(String sendusername) {
        this.sendusername = sendusername;
    }

    public String getSendContent() {
        return sendContent;
    }

    public void setSendContent(String sendContent) {
        this.sendContent = sendContent;
    }
}
