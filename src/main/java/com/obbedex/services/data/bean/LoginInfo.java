/*
 * Holds the current login: a uid and token fixed at construction, plus a username, a mobile number
 * and a bind-mobile flag that LoginHelper fills in through the setters.
 */
package com.obbedex.services.data.bean;

/**
 * 当前登录：账号、token 和账号资料。
 */
public class LoginInfo {
    public final int uid;
    public final String token;
    private String username;
    private String mobile;
    private boolean bindMobile;

    public LoginInfo(int uid, String token) {
        this.uid = uid;
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setBindMobile(boolean bindMobile) {
        this.bindMobile = bindMobile;
    }
}
