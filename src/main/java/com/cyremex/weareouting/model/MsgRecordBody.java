package com.cyremex.weareouting.model;

/**
 * IM request for a page of stored messages between account and friendAccount.
 */
public class MsgRecordBody {

    private int page;
    private String account;
    private String friendAccount;

    public MsgRecordBody(int page, String account, String friendAccount) {
        this.page = page;
        this.account = account;
        this.friendAccount = friendAccount;
    }

    public int getPage() {
        return page;
    }

    public String getAccount() {
        return account;
    }

    public String getFriendAccount() {
        return friendAccount;
    }
}
