/*
 * Static wrapper around one Handler bound to the main looper and created when the class loads, so
 * any thread can schedule work on the UI thread.
 */
package com.lorvetor.sdk.core;

import android.os.Handler;
import android.os.Looper;

/**
 * 把任务交给主线程。post总是排队执行，即使已在主线程中调用。
 */
public class MainThreadRunner {
    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        sHandler.post(runnable);
    }

    public static void postDelayed(Runnable runnable, long delayMillis) {
        sHandler.postDelayed(runnable, delayMillis);
    }
}
