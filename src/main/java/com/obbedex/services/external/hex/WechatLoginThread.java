/*
 * Thread that hands an already received LoginResult to a new WechatLoginCallback through onFinish,
 * so the callback's handling of the result runs off the UI thread.
 */
package com.obbedex.services.external.hex;

class WechatLoginThread extends Thread {
    final BindMobileFragment fragment;
    final String nickName;
    final LoginResult loginResult;

    WechatLoginThread(BindMobileFragment bindMobileFragment, String nickName, LoginResult loginResult) {
        this.fragment = bindMobileFragment;
        this.nickName = nickName;
        this.loginResult = loginResult;
    }

    public void run() {
        new WechatLoginCallback(this, fragment.mAc).onFinish(loginResult);
    }
}
