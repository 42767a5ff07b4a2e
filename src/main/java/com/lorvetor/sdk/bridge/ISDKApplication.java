/*
 * Three proxy hooks that mirror Application's attachBaseContext, onCreate and
 * onConfigurationChanged, each taking the same argument.
 */
package com.lorvetor.sdk.bridge;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 配置中指定的代理Application，由XwApplication转交生命周期。
 */
public interface ISDKApplication {
    void onProxyAttachBaseContext(Context base);

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration newConfig);
}
