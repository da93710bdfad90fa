/*
 * Read-only account and password pair for the IM login request, fixed by the constructor with no
 * setters; neither value is checked for null.
 */
package com.cyremex.weareouting.model;

/**
 * IM login request body.
 */
public class MsgLoginReqBody {

    private String account;
    private String password;

    public MsgLoginReqBody(String account, String password) {
        this.account = account;
        this.password = password;
    }

    public String getAccount() {
        return account;
    }

    public String getPassword() {
        return password;
    }
}
