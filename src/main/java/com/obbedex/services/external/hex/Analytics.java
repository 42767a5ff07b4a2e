/*
 * Sends login event names to DebugLog under the analytics tag.
 */
package com.obbedex.services.external.hex;

/**
 * 登录过程的统计事件，写入调试日志。
 */
public class Analytics {

    public static void logEvent(String event) {
        DebugLog.log("analytics", event);
    }
}
