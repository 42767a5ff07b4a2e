/*
 * Wraps android.util.Log under one tag, joining arguments with spaces; both levels print nothing
 * unless setDebugMode(true) was called.
 */
package com.obbedex.services.external.hex;

import android.text.TextUtils;
import android.util.Log;

/**
 * 账号 SDK 的日志，只在调试模式下输出。
 */
public class DebugLog {
    private static final String TAG = "MuMuSDK";
    /**
     * Volatile so a change made on one thread is seen by logging on request threads.
     */
    private static volatile boolean sDebugMode;

    public static void setDebugMode(boolean debugMode) {
        sDebugMode = debugMode;
    }

    public static void log(Object... args) {
        if (sDebugMode) {
            // Example: log("request", url, body) prints "request", the URL and the body separated
            // by spaces.
            Log.d(TAG, TextUtils.join(" ", args));
        }
    }

    public static void error(Object... args) {
        if (sDebugMode) {
            Log.e(TAG, TextUtils.join(" ", args));
        }
    }
}
