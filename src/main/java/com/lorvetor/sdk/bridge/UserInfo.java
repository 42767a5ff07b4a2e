/*
 * Immutable holder for the SDK user id, token and name.
 */
package com.lorvetor.sdk.bridge;

/**
 * SDK服务器校验渠道token后给出的SDK用户。
 */
public class UserInfo {
    private final String uid;
    private final String token;
    private final String userName;

    public UserInfo(String uid, String token, String userName) {
        this.uid = uid;
        this.token = token;
        this.userName = userName;
    }

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public String getUserName() {
        return userName;
    }

    @Override
    public String toString() {
        // Leaves the token out of the text, so logging a UserInfo does not print it.
        return "UserInfo{uid=" + uid + ", userName=" + userName + "}";
    }
}
