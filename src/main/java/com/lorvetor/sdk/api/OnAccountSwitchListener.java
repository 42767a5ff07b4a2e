/*
 * AbsSDKPlugin routes login results here instead of the login listener while a switchAccount call
 * is pending.
 */
package com.lorvetor.sdk.api;

import com.lorvetor.sdk.bridge.UserInfo;

/**
 * 账号切换的结果回调：切换后新的登录结果，在主线程中调用。
 */
public interface OnAccountSwitchListener {
    void onSwitchSuccess(UserInfo userInfo);

    void onSwitchFailed(String msg);
}
