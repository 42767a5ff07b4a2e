/*
 * Application base class that sets up the SDK, but only in a process that AppUtils.isAppProcess
 * accepts. It initializes the environment, privacy and preferences, builds the proxy application
 * and the SDK and ad plugins, registers them with SdkManager, and then runs their creation
 * callbacks. onCreate drives all of this through initXwApplication. onConfigurationChanged
 * forwards to the stored proxy, so it does nothing before onCreate has run or when the factory
 * returned no proxy.
 */
package com.lorvetor.sdk.api;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.netease.yofun.external.BaseApplication;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.ISDKApplication;
import com.lorvetor.sdk.core.PrivacyHelper;
import com.lorvetor.sdk.core.SdkManager;
import com.lorvetor.sdk.env.SdkEnvironmentInitializer;
import com.lorvetor.sdk.helper.FeatureSwitch;
import com.lorvetor.sdk.plugin.PluginFactory;
import com.lorvetor.sdk.util.AppUtils;
import com.lorvetor.sdk.util.ComponentInitializer;
import com.lorvetor.sdk.util.PreferencesInitializer;
import com.lorvetor.sdk.util.SdkLog;

/**
 * SDK中需要游戏Application调用的生命周期接口.
 */
public class XwApplication extends BaseApplication {
    private ISDKApplication mProxyApplication;

    public XwApplication() {
        super(0);
    }

    /**
     * 初始化usdk.
     */
    void initXwApplication(Application app){
        SdkLog.log("XwApplication.initXwApplication.");
        if (null == app){
            throw new IllegalArgumentException("app is null.");
        }
        SdkEnvironmentInitializer.init(app);
        Context appContext = app.getApplicationContext();
        PrivacyHelper.init(appContext);

        SdkLog.log("--当前的usdkVer=" + SdkManager.getSdkVersion() + ", cp对接时的usdkVer=" + SdkManager.getCpSdkVersion(appContext));
        PreferencesInitializer.init(appContext);

        // 初始代理application
        mProxyApplication = PluginFactory.createProxyApplication(appContext);

        //加载SDK
        AbsSDKPlugin sdkPlugin = PluginFactory.createSdkPlugin(appContext);
        SdkManager.setApplicationCreated(true);
        SdkManager.initContext(appContext);
        SdkManager.setSdkPlugin(sdkPlugin);
        //加载广告
        SdkManager.setAdPlugin(PluginFactory.createAdPlugin(appContext));

        // The proxy receives attachBaseContext before create, in Android's own order, and is
        // skipped when the factory returns null.
        if (null != mProxyApplication){
            mProxyApplication.onProxyAttachBaseContext(app);
            mProxyApplication.onProxyCreate();
        }
        if (null != sdkPlugin) {
            sdkPlugin.onApplicationCreate(app);
        }

        // This check only logs. Setup continues either way, so feature switches and base
        // components are initialized even after a failed SDK init.
        if (SdkManager.isInitSuccess()){
            SdkLog.log("XwSDK.initXwApplication->sdk初始化成功.");
        } else{
            SdkLog.log("XwSDK.initXwApplication->sdk初始化失败.");
        }
        FeatureSwitch.getInstance().init(app);

        //基础库初始化
        ComponentInitializer.init(appContext);
        AppUtils.onSdkInitialized();
    }

    //region : 生命周期代理
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Other processes still get the framework callback through super, but nothing is forwarded
        // to the proxy.
        if (!AppUtils.isAppProcess(this)) {
            SdkLog.log("XwApplication.onConfigurationChanged->notAppProcess.");
            return;
        }
        SdkLog.log("XwApplication.onConfigurationChanged");
        if (null != mProxyApplication){
            mProxyApplication.onProxyConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Other processes stop after super.onCreate and never initialize the SDK.
        if (!AppUtils.isAppProcess(this)) {
            SdkLog.log("XwApplication.onCreate->notAppProcess.");
            return;
        }
        SdkLog.log("XwApplication.onCreate");
        initXwApplication(this);
    }
    //endregion

}
