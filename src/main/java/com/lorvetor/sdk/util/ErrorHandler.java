/*
 * Reports a game-call error: always logs the message, then, when an application context exists,
 * posts a short Toast through MainThreadRunner.
 */
package com.lorvetor.sdk.util;

import android.content.Context;
import android.widget.Toast;

import com.lorvetor.sdk.core.MainThreadRunner;
import com.lorvetor.sdk.core.SdkManager;

/**
 * 游戏调用出错时：记日志，并在主线程中提示。
 */
public class ErrorHandler {
    public static void handle(final String msg) {
        SdkLog.log("ErrorHandler->" + msg);
        final Context context = SdkManager.getApplicationContext();
        // Without an application context only the log line is written.
        if (context == null) {
            return;
        }
        MainThreadRunner.post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
