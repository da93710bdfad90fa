/*
 * Immutable holder that hands a chat user's id, display name and avatar path to the chat UI
 * through IUser; each getter returns its constructor argument unchanged, including null.
 */
package com.cyremex.weareouting.util;

import cn.jiguang.imui.commons.models.IUser;

/**
 * 聊天界面显示的用户(id, 名称, 头像地址)
 */
public class DefaultUser implements IUser {

    private String id;
    private String displayName;
    private String avatar;

    public DefaultUser(String id, String displayName, String avatar) {
        this.id = id;
        this.displayName = displayName;
        this.avatar = avatar;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAvatarFilePath() {
        return avatar;
    }
}
