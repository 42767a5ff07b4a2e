/*
 * Static helpers for the SDK: process and main-thread checks, a permission log, a package info
 * lookup, notifying the SDK plugin that initialization finished, storing the last role info, and
 * formatting a Bundle for logs. Several of them read the application context from SdkManager and
 * depend on it being set.
 */
package com.lorvetor.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;

import com.lorvetor.sdk.api.RoleInfo;
import com.lorvetor.sdk.bridge.AbsSDKPlugin;
import com.lorvetor.sdk.core.SdkManager;
import com.lorvetor.sdk.plugin.MainProcessUtil;

/**
 * SDK的通用检查与工具方法。
 */
public class AppUtils {
    /** 与MainProcessUtil.isMainProcess相同；context为null时用Application判断。 */
    public static boolean isAppProcess(Context context) {
        return MainProcessUtil.isMainProcess(context);
    }

    /** 不在主线程时抛出IllegalStateException。 */
    public static void checkMainThread(String msg) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(msg);
        }
    }

    /**
     * Behaves exactly like checkMainThread under a second name.
     */
    public static void assertMainThread(String msg) {
        checkMainThread(msg);
    }

    /** 检查游戏的运行环境：缺少网络权限时记日志。 */
    public static void checkAppEnv() {
        Context context = SdkManager.getApplicationContext();
        // Only writes a log line; nothing stops or prompts. Skipped when there is no application
        // context.
        if (context != null && context.checkSelfPermission(Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            SdkLog.log("AppUtils.checkAppEnv->缺少网络权限android.permission.INTERNET");
        }
    }

    public static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException for the app's own package is rethrown unchecked, so callers
            // need no checked catch.
            throw new IllegalStateException(e);
        }
    }

    /** SDK初始化完成，通知插件。 */
    public static void onSdkInitialized() {
        AbsSDKPlugin plugin = SdkManager.getSdkPlugin();
        if (plugin != null) {
            // Skipped when no SDK plugin was created.
            plugin.onUSDKInit();
        }
    }

    /** 保存最近上报的角色信息。 */
    public static void saveRoleInfo(RoleInfo roleInfo) {
        Context context = SdkManager.getApplicationContext();
        // Each call overwrites the single "role_info" entry in the "xw_sdk" file with
        // RoleInfo.toString(). apply writes asynchronously. Needs a non-null application context.
        context.getSharedPreferences("xw_sdk", Context.MODE_PRIVATE).edit()
                .putString("role_info", roleInfo.toString()).apply();
    }

    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            // The separator is added only once sb is longer than "{", so the first entry gets
            // none. For example, keys a=1 and b=2 give "{a=1, b=2}", in keySet order.
            sb.append(sb.length() > 1 ? ", " : "").append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
