/*
 * Read-only holder for the account sent with an IM close request, set once by the constructor.
 */
package com.cyremex.weareouting.model;

/**
 * IM close request body.
 */
public class MsgDisConnectReqBody {

    private String account;

    public MsgDisConnectReqBody(String account) {
        this.account = account;
    }

    public String getAccount() {
        return account;
    }
}
