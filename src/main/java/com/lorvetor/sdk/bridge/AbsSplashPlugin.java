/*
 * Base type for a splash plugin: it keeps the construction context, and subclasses implement
 * showSplash for a given Activity.
 */
package com.lorvetor.sdk.bridge;

import android.app.Activity;
import android.content.Context;

/**
 * SplashActivity的闪屏插件，由PluginFactory按配置以(Context)构造。
 */
public abstract class AbsSplashPlugin {
    protected final Context mContext;

    public AbsSplashPlugin(Context context) {
        mContext = context;
    }

    public abstract void showSplash(Activity activity);
}
