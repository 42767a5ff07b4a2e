/*
 * Adds the login fields, read from data after the base fields; when data is absent they keep their
 * defaults: uid 0, null strings and false.
 */
package com.obbedex.services.external.hex;

import org.json.JSONObject;

/**
 * 登录结果（ticket 绑定或登录的回复）。
 */
public class LoginResult extends AccountResponse {
    /**
     * Plain fields, unlike the transient data, so they survive Serializable transfer.
     */
    int uid;
    String nickName;
    String token;
    String mobile;
    boolean setPsw;

    @Override
    void read(JSONObject json) {
        super.read(json);
        if (data != null) {
            uid = data.optInt("uid");
            nickName = data.optString("nick_name");
            token = data.optString("token");
            mobile = data.optString("mobile");
            setPsw = data.optBoolean("set_psw");
        }
    }
}
