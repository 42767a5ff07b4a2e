// Stand-in for the hub SDK's UserInfo (outside code that cannot be had): the login result handed to onLogin.
package com.netease.yofun.external.data;

public class UserInfo {
    private final String mUid;
    private final String mToken;

    public UserInfo(String uid, String token) {
        mUid = uid;
        mToken = token;
    }

    public String getUid() {
        return mUid;
    }

    public String getToken() {
        return mToken;
    }

    @Override
    public String toString() {
        return "UserInfo{uid=" + mUid + ", token=" + mToken + "}";
    }
}
