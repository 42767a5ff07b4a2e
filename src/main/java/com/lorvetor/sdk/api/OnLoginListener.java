/*
 * AbsSDKPlugin.notifyLogin calls it unless a switchAccount call is pending.
 */
package com.lorvetor.sdk.api;

import com.lorvetor.sdk.bridge.UserInfo;

/**
 * 登录结果的回调，在主线程中调用。
 */
public interface OnLoginListener {
    void onLoginSuccess(UserInfo userInfo);

    void onLoginFailed(String msg);
}
