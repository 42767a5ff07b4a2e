/*
 * Sets up HttpHelper from the SDK config: the server URL plus common parameters holding the SDK
 * version, getCpSdkVersion and the package name. It counts as ready only after that. Without a
 * config it only logs and stays not ready.
 */
package com.lorvetor.sdk.util;

import android.content.Context;

import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.core.SdkManager;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础组件初始化：按SDK配置设置HTTP工具，之后算作就绪。
 */
public class ComponentInitializer {
    /**
     * False until an init finds a config; nothing resets it.
     */
    private static boolean sReady;

    public static void init(Context context) {
        SDKConfig config = SdkManager.getSDKConfig();
        if (config == null) {
            SdkLog.log("ComponentInitializer->没有SDK配置");
            return;
        }
        Map<String, Object> common = new HashMap<>();
        common.put("sdk_version", SdkManager.getSdkVersion());
        common.put("cp_sdk_version", config.getCpSdkVersion());
        common.put("package_name", context.getPackageName());
        HttpHelper.init(config.getServerUrl(), common);
        // Set last, so isReady is true only once HttpHelper has its base URL and common params.
        sReady = true;
    }

    public static boolean isReady() {
        return sReady;
    }
}
