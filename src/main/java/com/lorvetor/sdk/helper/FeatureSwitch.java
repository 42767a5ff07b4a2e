/*
 * Singleton whose init registers the log panel when the loaded config enables it. With no config
 * loaded nothing is registered, so init must run after the config is read.
 */
package com.lorvetor.sdk.helper;

import android.app.Application;

import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.core.SdkManager;

/**
 * 按SDK配置打开的功能。
 */
public class FeatureSwitch {
    private static final FeatureSwitch sInstance = new FeatureSwitch();

    public static FeatureSwitch getInstance() {
        return sInstance;
    }

    public void init(Application app) {
        SDKConfig config = SdkManager.getSDKConfig();
        if (config != null && config.isLogPanelEnabled()) {
            LogPanel.register(app);
        }
    }
}
