package com.obbedex.services.external;

/**
 * init 结果回调，code 为 0 表示成功。
 */
public interface MuMuInitCallback {
    void onInit(int code, String msg);
}
