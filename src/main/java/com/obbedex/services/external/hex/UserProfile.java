/*
 * Reads profile fields from data on each call; both need a reply that carried data, and missing
 * keys give empty text or false.
 */
package com.obbedex.services.external.hex;

/**
 * 账号资料（user/profile 的回复）。
 */
public class UserProfile extends AccountResponse {

    public String getNickName() {
        return data.optString("nick_name");
    }

    public boolean isBindMobile() {
        return data.optBoolean("bind_mobile");
    }
}
