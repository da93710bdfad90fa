package com.cyremex.weareouting.model;

/**
 * IM request for the users online in the account's groups.
 */
public class MsgOnLineUserBody {

    private int type;
    private String account;

    public MsgOnLineUserBody(int type, String account) {
        this.type = type;
        this.account = account;
    }

    public int getType() {
        return type;
    }

    public String getAccount() {
        return account;
    }
}
