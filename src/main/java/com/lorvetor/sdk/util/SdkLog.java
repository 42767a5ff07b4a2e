/*
 * Writes each message to logcat at debug level and to LogPanel, under the tag "xwsdk" or a
 * caller's tag. Stack positions go to logcat only.
 */
package com.lorvetor.sdk.util;

import android.util.Log;

import com.lorvetor.sdk.helper.LogPanel;

/**
 * SDK日志：写到logcat和调试日志面板；调用栈只写logcat。
 */
public class SdkLog {
    private static final String TAG = "xwsdk";

    public static void log(String msg) {
        logWithTag(TAG, msg);
    }

    public static void logWithTag(String tag, String msg) {
        // String.valueOf turns a null message into "null" for Log.d; LogPanel receives msg
        // unchanged.
        Log.d(tag, String.valueOf(msg));
        LogPanel.log(tag, msg);
    }

    /** 记下调用者所在的方法。 */
    public static void logStackTrace() {
        // Index 0 is logStackTrace itself, so index 1 is the method that called it.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        Log.d("StackTrace", caller.getClassName() + "." + caller.getMethodName() + ":" + caller.getLineNumber());
    }
}
