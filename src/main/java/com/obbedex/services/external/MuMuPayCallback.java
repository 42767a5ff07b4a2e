package com.obbedex.services.external;

/**
 * 支付结果回调，code 为 0 表示支付成功。
 */
public interface MuMuPayCallback {
    void onPay(int code, String msg);
}
