package com.obbedex.services.external;

/**
 * 登录结果回调：code 为 0 时带回 uid 和 token，1 表示用户取消，其他为失败。
 */
public interface MuMuLoginCallback {
    int CODE_SUCCESS = 0;
    int CODE_CANCEL = 1;

    void onLogin(int code, String msg, String uid, String token);
}
