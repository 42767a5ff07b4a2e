/*
 * init remembers the Application and loads the config. initialize can be called again later to
 * reread it, and does nothing before init. Any read or parse failure is logged and leaves the
 * previous config in SdkManager.
 */
package com.lorvetor.sdk.env;

import android.app.Application;

import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.core.SdkManager;
import com.lorvetor.sdk.util.SdkLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 把assets中的SDK配置读进SdkManager。
 */
public class SdkEnvironmentInitializer {
    private static final String CONFIG_FILE = "xw_sdk_config.json";
    private static Application sApp;

    public static void init(Application app) {
        sApp = app;
        initialize();
    }

    /** (重新)读取SDK配置；同意隐私后也会调用。 */
    public static void initialize() {
        if (sApp == null) {
            return;
        }
        try (InputStream in = sApp.getAssets().open(CONFIG_FILE)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; chunks of up to 4096 bytes
            // are appended in order.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            SdkManager.setSDKConfig(new SDKConfig(out.toString("UTF-8")));
        } catch (Exception e) {
            SdkLog.log("SdkEnvironmentInitializer->读取" + CONFIG_FILE + "失败: " + e);
        }
    }
}
