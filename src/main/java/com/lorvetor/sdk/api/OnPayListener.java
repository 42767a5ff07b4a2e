/*
 * Fed by AbsSDKPlugin.notifyPay, and by PayManager when creating the server order fails.
 */
package com.lorvetor.sdk.api;

/**
 * 支付结果的回调，在主线程中调用。
 */
public interface OnPayListener {
    void onPaySuccess();

    void onPayFailed(String msg);
}
