/*
 * Main-thread half of BindPhoneCallback's onFinish for codes 0, 2001 and 3001. It logs the bind
 * event for type 4, then calls handleLoginResult with isBind true and shows the bind tips, without
 * caching the result.
 */
package com.obbedex.services.external.hex;

class BindSuccessRunnable implements Runnable {
    final BindPhoneCallback callback;
    final LoginResult loginRes;

    BindSuccessRunnable(BindPhoneCallback bindPhoneCallback, LoginResult loginResult) {
        this.callback = bindPhoneCallback;
        this.loginRes = loginResult;
    }

    public void run() {
        if (callback.fragment.bindType == 4) {
            Analytics.logEvent("login_wechat_bind_success");
        }

        callback.fragment.handleLoginResult(this.loginRes, true, callback.phone);
        callback.fragment.showBindResultTips(false, this.loginRes.setPsw);
    }
}
