package com.cyremex.weareouting.model;

/**
 * IM request for a page of stored messages of a group.
 */
public class GroupRecordMsgBody {

    private int page;
    private String account;
    private String groupKey;

    public GroupRecordMsgBody(int page, String account, String groupKey) {
        this.page = page;
        this.account = account;
        this.groupKey = groupKey;
    }

    public int getPage() {
        return page;
    }

    public String getAccount() {
        return account;
    }

    public String getGroupKey() {
        return groupKey;
    }
}
