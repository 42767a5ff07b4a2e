/*
 * Read-only view over a JSON object parsed once from the config text. Each getter reads one key:
 * optString gives an empty string and optBoolean gives false when the key is missing.
 */
package com.lorvetor.sdk.bridge;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * SDK配置，读自assets中的xw_sdk_config.json。没有配置的类名为空串。
 */
public class SDKConfig {
    private final JSONObject json;

    /**
     * Throws JSONException when the text is not a JSON object, so a malformed config fails here
     * and never reaches the getters.
     */
    public SDKConfig(String text) throws JSONException {
        json = new JSONObject(text);
    }

    public String getSdkPluginClass() {
        return json.optString("sdkPlugin");
    }

    public String getAdPluginClass() {
        return json.optString("adPlugin");
    }

    public String getSplashPluginClass() {
        return json.optString("splashPlugin");
    }

    public String getProxyApplicationClass() {
        return json.optString("proxyApplication");
    }

    /** 闪屏结束后打开的游戏主Activity类名。 */
    public String getGameMainActivity() {
        return json.optString("gameMainActivity");
    }

    /** 渠道参数（JSON串），见AbsSDKPlugin.getSDKParams。 */
    public String getSdkParams() {
        return json.optString("sdkParams");
    }

    public boolean isLogPanelEnabled() {
        // Only a JSON true, or the string "true" in any case, enables the panel; a missing key
        // gives false.
        return json.optBoolean("logPanel");
    }

    /** 游戏对接时的SDK版本。 */
    public String getCpSdkVersion() {
        return json.optString("cpSdkVersion");
    }

    public String getServerUrl() {
        return json.optString("serverUrl");
    }
}
