/*
 * Stored in SdkManager, and plugins fetch it through AbsSDKPlugin.getOnSdkLogoutListener.
 */
package com.lorvetor.sdk.api;

/**
 * SDK注销的回调。
 */
public interface OnLogoutListener {
    void onLogout(String msg);
}
