/*
 * Set through setMuMuGlobalEventCallback; one method carries the showing flag.
 */
package com.obbedex.services.external;

/**
 * 全局事件回调：SDK 界面显示或隐藏。
 */
public interface MuMuGlobalEventCallback {
    void onSdkUiShowing(boolean isShowing);
}
