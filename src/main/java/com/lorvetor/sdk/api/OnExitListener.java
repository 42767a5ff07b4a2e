/*
 * Passed through AbsSDKPlugin.exitInternal to the plugin's exit method.
 */
package com.lorvetor.sdk.api;

/**
 * 退出游戏的回调。
 */
public interface OnExitListener {
    void onSdkExit();
}
