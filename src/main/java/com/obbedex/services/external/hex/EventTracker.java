/*
 * Logs a category and action under the track tag, in debug mode only.
 */
package com.obbedex.services.external.hex;

/**
 * 页面埋点，写入调试日志。
 */
public class EventTracker {

    public static void track(String category, String action) {
        DebugLog.log("track", category, action);
    }
}
