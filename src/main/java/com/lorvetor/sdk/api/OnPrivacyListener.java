/*
 * PrivacyHelper.setPrivacyAgreed delivers the result, and the dialog's decline button passes
 * false.
 */
package com.lorvetor.sdk.api;

/**
 * 隐私政策弹框的结果回调。
 */
public interface OnPrivacyListener {
    void onResult(boolean agreed);
}
