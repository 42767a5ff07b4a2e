/*
 * Parses the JSON reply once, in the constructor. A missing code becomes -1, so success needs an
 * explicit code 0 and a data object, and the user getters read from that data object.
 */
package com.lorvetor.sdk.plugin;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK服务器user/verify的回复。
 */
public class TokenVerifyResponse {
    private final int code;
    private final String msg;
    private final JSONObject data;

    /**
     * Throws JSONException when body is not a JSON object.
     */
    public TokenVerifyResponse(String body) throws JSONException {
        JSONObject reply = new JSONObject(body);
        code = reply.optInt("code", -1);
        msg = reply.optString("msg");
        data = reply.optJSONObject("data");
    }

    public boolean isSuccess() {
        return code == 0 && data != null;
    }

    public String getRespMsg() {
        return msg;
    }

    /**
     * Call the user getters only after isSuccess() is true, because otherwise data can be null. A
     * missing key gives "".
     */
    public String getUserId() {
        return data.optString("user_id");
    }

    public String getToken() {
        return data.optString("token");
    }

    public String getUserName() {
        return data.optString("user_name");
    }
}
