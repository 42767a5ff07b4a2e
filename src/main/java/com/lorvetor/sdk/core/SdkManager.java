/*
 * Process-wide static registry. Start-up code calls the setters, and plugins, PayManager and the
 * privacy helpers read the getters, so the last value set wins. Activity tracking begins in
 * initContext, which registers lifecycle callbacks that add each created Activity to an
 * insertion-ordered set and remove it on destroy. Readiness is derived rather than stored:
 * isInitSuccess needs a non-null SDK plugin, isInitialized also needs the application-created
 * flag, and isLoggedIn needs a non-null user.
 */
package com.lorvetor.sdk.core;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lorvetor.sdk.api.OnAccountDeleteListener;
import com.lorvetor.sdk.api.OnAccountSwitchListener;
import com.lorvetor.sdk.api.OnLoginListener;
import com.lorvetor.sdk.api.OnLogoutListener;
import com.lorvetor.sdk.api.OnPayListener;
import com.lorvetor.sdk.api.OnPrivacyListener;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.bridge.AdAbsSDKPlugin;
import com.lorvetor.sdk.bridge.SDKConfig;
import com.lorvetor.sdk.bridge.UserInfo;
import com.lorvetor.sdk.dialog.PrivacyDialog;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * SDK的全局状态：配置、插件、当前用户、当前Activity与游戏的监听。
 */
public class SdkManager {
    private static final int VERSION_CODE = 100;
    private static final String VERSION_NAME = "1.0.0";

    /**
     * Null until SdkEnvironmentInitializer reads the config; a later failed read keeps the
     * previous value.
     */
    private static SDKConfig sSdkConfig;
    private static boolean sApplicationCreated;
    private static Context sAppContext;
    private static AbsSDKPlugin sSdkPlugin;
    private static AdAbsSDKPlugin sAdPlugin;
    private static UserInfo sUserInfo;
    private static Activity sCurrentActivity;
    /**
     * Fallback for getCurrentActivity when no current Activity is set.
     */
    private static Activity sMainActivity;
    /** SDK记录的未销毁的Activity，供退出时结束。 */
    private static final Set<Activity> sActivities = new LinkedHashSet<>();
    private static OnLoginListener sLoginListener;
    private static OnLogoutListener sLogoutListener;
    private static OnPayListener sPayListener;
    private static OnPrivacyListener sPrivacyListener;
    private static OnAccountSwitchListener sAccountSwitchListener;
    private static OnAccountDeleteListener sAccountDeleteListener;

    public static int getVersionCode() {
        return VERSION_CODE;
    }

    public static String getVersionName() {
        return VERSION_NAME;
    }

    /**
     * Returns the same value as getVersionName.
     */
    public static String getSdkVersion() {
        return VERSION_NAME;
    }

    public static String getCpSdkVersion(Context context) {
        // Null when no config is loaded, and an empty string when the key is missing.
        return sSdkConfig != null ? sSdkConfig.getCpSdkVersion() : null;
    }

    public static SDKConfig getSDKConfig() {
        return sSdkConfig;
    }

    public static void setSDKConfig(SDKConfig config) {
        sSdkConfig = config;
    }

    public static boolean isApplicationCreated() {
        return sApplicationCreated;
    }

    public static void setApplicationCreated(boolean created) {
        sApplicationCreated = created;
    }

    /** 保存Application并开始记录Activity。 */
    public static void initContext(Context context) {
        // The context is stored even when it is not an Application, but then no Activity is
        // tracked and getActivities stays empty.
        sAppContext = context;
        if (context instanceof Application) {
            ((Application) context).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    // The set holds each Activity from onCreate until onDestroy, and adding the
                    // same Activity again changes nothing.
                    sActivities.add(activity);
                }

                public void onActivityDestroyed(Activity activity) {
                    sActivities.remove(activity);
                }

                public void onActivityStarted(Activity activity) {
                }

                public void onActivityResumed(Activity activity) {
                }

                public void onActivityPaused(Activity activity) {
                }

                public void onActivityStopped(Activity activity) {
                }

                public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                }
            });
        }
    }

    public static Context getApplicationContext() {
        return sAppContext;
    }

    public static Set<Activity> getActivities() {
        // Returns the live set, not a copy, so callers that finish activities while iterating must
        // copy it first, as finishAllActivitys does.
        return sActivities;
    }

    public static AbsSDKPlugin getSdkPlugin() {
        return sSdkPlugin;
    }

    /** 与getSdkPlugin相同：XwSDK的调用都交给SDK插件。 */
    public static AbsSDKPlugin getSdkDelegate() {
        return sSdkPlugin;
    }

    public static void setSdkPlugin(AbsSDKPlugin plugin) {
        sSdkPlugin = plugin;
    }

    public static void setAdPlugin(AdAbsSDKPlugin plugin) {
        sAdPlugin = plugin;
    }

    public static boolean isInitSuccess() {
        // Only the SDK plugin counts here; the ad plugin may still be null.
        return sSdkPlugin != null;
    }

    public static boolean isInitialized() {
        // Both parts are needed; for example, a plugin that is set while
        // setApplicationCreated(true) has never been called still gives false.
        return sApplicationCreated && isInitSuccess();
    }

    public static boolean isLoggedIn() {
        return sUserInfo != null;
    }

    public static void setUserInfo(UserInfo userInfo) {
        sUserInfo = userInfo;
    }

    public static UserInfo getUserInfo() {
        return sUserInfo;
    }

    /** 当前Activity，没有时为游戏主Activity。 */
    public static Activity getCurrentActivity() {
        return sCurrentActivity != null ? sCurrentActivity : sMainActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        // Only this setter changes the value; the lifecycle callbacks do not touch it.
        sCurrentActivity = activity;
    }

    public static void setMainActivity(Activity activity) {
        sMainActivity = activity;
    }

    /** 隐私框还开着时，同意前要先关掉它。 */
    public static boolean needsPrivacyReset() {
        // Reads the dialog's static flag, which show sets and the dismiss listener clears.
        return PrivacyDialog.sPrivacyShowing;
    }

    public static OnLoginListener getLoginListener() {
        return sLoginListener;
    }

    /**
     * Each listener setter replaces the previous one: there is one listener per kind, and passing
     * null removes it.
     */
    public static void setLoginListener(OnLoginListener listener) {
        sLoginListener = listener;
    }

    public static OnLogoutListener getLogoutListener() {
        return sLogoutListener;
    }

    public static void setLogoutListener(OnLogoutListener listener) {
        sLogoutListener = listener;
    }

    public static OnPayListener getPayListener() {
        return sPayListener;
    }

    public static void setPayListener(OnPayListener listener) {
        sPayListener = listener;
    }

    public static OnPrivacyListener getPrivacyListener() {
        return sPrivacyListener;
    }

    public static void setPrivacyListener(OnPrivacyListener listener) {
        sPrivacyListener = listener;
    }

    public static OnAccountSwitchListener getAccountSwitchListener() {
        return sAccountSwitchListener;
    }

    public static void setAccountSwitchListener(OnAccountSwitchListener listener) {
        sAccountSwitchListener = listener;
    }

    public static void setAccountDeleteListener(OnAccountDeleteListener listener) {
        sAccountDeleteListener = listener;
    }
}
