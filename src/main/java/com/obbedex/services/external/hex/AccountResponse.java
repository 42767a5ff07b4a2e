/*
 * Base of every account-service reply; SdkApiClient.post fills it through read, and subclasses
 * extend read.
 */
package com.obbedex.services.external.hex;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 账号服务的回复 {"code":..,"msg":..,"data":{..}}，code 0 为成功。
 */
public class AccountResponse implements Serializable {
    public int code;
    public String msg;
    /**
     * Transient, so serialization drops it; subclasses copy what they need in read.
     */
    public transient JSONObject data;

    public int getCode() {
        return code;
    }

    void read(JSONObject json) {
        // A missing code reads as -1, so such a reply never counts as success.
        code = json.optInt("code", -1);
        msg = json.optString("msg");
        data = json.optJSONObject("data");
    }
}
