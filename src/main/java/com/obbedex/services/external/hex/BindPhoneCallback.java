/*
 * Handles the answer to bindMobileByTicket for BindMobileFragment, keeping the typed phone for the
 * success path. onFinish treats codes 0, 2001 and 3001 as success and posts BindSuccessRunnable to
 * the main thread; other codes go to the base class. onSuccess also caches the result and saves
 * login state before calling the fragment, and onError stops the submit spinner and shows the
 * message.
 */
package com.obbedex.services.external.hex;

import android.app.Activity;

import com.obbedex.services.util.ResultCallback;

class BindPhoneCallback extends ResultCallback<LoginResult> {
    final BindMobileFragment fragment;
    final String phone;

    BindPhoneCallback(BindMobileFragment fragment, Activity activity, String phone) {
        super(activity);
        this.fragment = fragment;
        this.phone = phone;
    }

    /**
     * Passes null as the nickname, where WechatLoginCallback passes its thread's nickName.
     */
    protected String handleVerify(LoginResult loginRes) {
        return LoginHelper.verifyLogin(fragment.getActivity(), null, loginRes);
    }

    public void onFinish(LoginResult loginRes) {
        int code = loginRes.getCode();
        if (code == 0 || code == 2001 || code == 3001) {
            SdkApiClient.runOnMainThread(new BindSuccessRunnable(this, loginRes));
        } else {
            super.onFinish(loginRes);
        }
    }

    public void onSuccess(LoginResult loginRes) {
        if (fragment.bindType == 4) {
            Analytics.logEvent("login_wechat_bind_success");
        }

        LoginCache.store(loginRes);
        LoginHelper.saveLoginState(fragment.getActivity(), this.phone, loginRes);
        fragment.handleLoginResult(loginRes, true, this.phone);
        fragment.showBindResultTips(false, loginRes.setPsw);
    }

    public void onError(int errorCode, String msg) {
        fragment.submitButton.stopLoading();

        if (fragment.bindType == 4) {
            Analytics.logEvent("login_wechat_bind_fail");
        }

        ToastUtil.show(fragment.getActivity(), msg);
    }
}
