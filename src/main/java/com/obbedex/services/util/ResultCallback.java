/*
 * Splits a finished request into success or error: onFinish works out the error first, then calls
 * one of the two abstract methods on the activity's UI thread. handleVerify lets a subclass reject
 * a reply whose code is 0.
 */
package com.obbedex.services.util;

import android.app.Activity;

import com.obbedex.services.external.hex.AccountResponse;

/**
 * 账号服务请求的结果回调。onFinish 在工作线程调用；onSuccess / onError 在 activity 的主线程调用。
 */
public abstract class ResultCallback<T extends AccountResponse> {
    private final Activity mActivity;

    public ResultCallback(Activity activity) {
        mActivity = activity;
    }

    /** 成功码时的校验：返回错误信息，通过时返回 null */
    protected String handleVerify(T result) {
        return null;
    }

    public void onFinish(final T result) {
        final int code = result.getCode();
        // handleVerify runs only for code 0 and on whatever thread calls onFinish, the request
        // thread for SdkApiClient, so it must not touch views.
        final String error = code == 0 ? handleVerify(result) : result.msg;
        mActivity.runOnUiThread(() -> {
            if (code == 0 && error == null) {
                onSuccess(result);
            } else {
                // Example: code 0 with a verify error becomes onError(-1, error); code 5 with
                // message m becomes onError(5, m); a failed request arrives as -1.
                onError(code == 0 ? -1 : code, error);
            }
        });
    }

    public abstract void onSuccess(T result);

    public abstract void onError(int code, String msg);
}
