package com.cyremex.weareouting.model;

/**
 * A like, shown by the liker's head portrait.
 */
public class LikeInfo {

    private String headPortrait;

    public String getHeadPortrait() {
        return headPortrait;
    }

    public void setHeadPortrait(String headPortrait) {
        this.headPortrait = headPortrait;
    }
}
