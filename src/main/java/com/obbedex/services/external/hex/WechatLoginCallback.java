/*
 * Completes a login after BindMobileFragment.handleLoginResult finds a uid mismatch, reading the
 * fragment and nickName through its WechatLoginThread. Success logs an event, caches the result
 * and calls LoginHelper.completeLogin. Errors log a failure and show the message without touching
 * the submit button.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.util.ResultCallback;

class WechatLoginCallback extends ResultCallback<LoginResult> {
    final WechatLoginThread thread;

    WechatLoginCallback(WechatLoginThread thread, Activity activity) {
        super(activity);
        this.thread = thread;
    }

    protected String handleVerify(LoginResult result) {
        return LoginHelper.verifyLogin(thread.fragment.getActivity(), thread.nickName, result);
    }

    public void onSuccess(LoginResult loginResult) {
        Analytics.logEvent("login_wechat_success");
        LoginCache.store(loginResult);
        LoginHelper.completeLogin(thread.fragment.mAc, thread.nickName, loginResult);
    }

    public void onError(int errorCode, String msg) {
        Analytics.logEvent("login_wechat_fail");
        ToastUtil.show(thread.fragment.getActivity(), msg);
    }
}
