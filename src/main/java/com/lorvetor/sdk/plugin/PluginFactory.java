/*
 * Builds the SDK, ad and splash plugins and the proxy Application from class names in the SDK
 * config. Each public method reads the config from SdkManager and hands one class name to create.
 * create calls the class's public (Context) constructor by reflection and casts the result to the
 * expected type. These failures end in null, so callers must check for it: no config, an empty
 * name, a missing class or constructor, a wrong type, or a throwing constructor.
 */
package com.lorvetor.sdk.plugin;

import android.content.Context;
import android.text.TextUtils;

import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.AbsSplashPlugin;
import com.lorvetor.sdk.bridge.AdAbsSDKPlugin;
import com.lorvetor.sdk.bridge.ISDKApplication;
import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.core.SdkManager;
import com.lorvetor.sdk.util.SdkLog;

/**
 * 按SDK配置中的类名，以(Context)构造函数创建插件；没有配置的返回null。
 */
public class PluginFactory {
    public static AbsSDKPlugin createSdkPlugin(Context context) {
        SDKConfig config = SdkManager.getSDKConfig();
        return config == null ? null : create(config.getSdkPluginClass(), context, AbsSDKPlugin.class);
    }

    public static AdAbsSDKPlugin createAdPlugin(Context context) {
        SDKConfig config = SdkManager.getSDKConfig();
        return config == null ? null : create(config.getAdPluginClass(), context, AdAbsSDKPlugin.class);
    }

    public static AbsSplashPlugin createSplashPlugin(Context context) {
        SDKConfig config = SdkManager.getSDKConfig();
        return config == null ? null : create(config.getSplashPluginClass(), context, AbsSplashPlugin.class);
    }

    public static ISDKApplication createProxyApplication(Context context) {
        SDKConfig config = SdkManager.getSDKConfig();
        return config == null ? null : create(config.getProxyApplicationClass(), context, ISDKApplication.class);
    }

    /**
     * If the configured class is not a T, type.cast throws ClassCastException. The catch below
     * handles it like any other failure, so the method returns null.
     */
    private static <T> T create(String className, Context context, Class<T> type) {
        if (TextUtils.isEmpty(className)) {
            return null;
        }
        try {
            // getConstructor finds only a public constructor whose single parameter is exactly
            // Context.
            return type.cast(Class.forName(className).getConstructor(Context.class).newInstance(context));
        } catch (Exception e) {
            // Logs the class name with the exception, then reports failure as null.
            SdkLog.log("PluginFactory->创建" + className + "失败: " + e);
            return null;
        }
    }
}
