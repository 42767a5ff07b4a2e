/*
 * Compares the current process name with the package name. From API 28 it uses
 * Application.getProcessName; below that it searches the running app processes for this pid.
 */
package com.lorvetor.sdk.plugin;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;

import com.lorvetor.sdk.core.SdkManager;

/**
 * 判断是否在应用的主进程（进程名等于包名）。
 */
public class MainProcessUtil {
    /** context为null时用Application；两者都没有时算作主进程。 */
    public static boolean isMainProcess(Context context) {
        Context ctx = context != null ? context : SdkManager.getApplicationContext();
        // A secondary process, such as one named with the package plus ":remote", gives false. If
        // no name is found, processName returns null and the check is also false.
        return ctx == null || ctx.getPackageName().equals(processName(ctx));
    }

    private static String processName(Context ctx) {
        if (Build.VERSION.SDK_INT >= 28) {
            return Application.getProcessName();
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == Process.myPid()) {
                    return info.processName;
                }
            }
        }
        return null;
    }
}
