/*
 * Callback reporting whether an account deletion succeeded, plus a message.
 */
package com.lorvetor.sdk.api;

/**
 * 账号注销的结果回调。
 */
public interface OnAccountDeleteListener {
    void onAccountDeleted(boolean success, String msg);
}
